/*
 * Rotary knob view that draws one of two shared bitmaps, rotated by a degree value, and lets the
 * user turn it by dragging around a pivot point. onSizeChanged and setBmp feed updateSize, which
 * takes the active bitmap's size and derives the radius and pivot. onTouchEvent turns each move
 * into an angle change through angleBetween, adds it to degree, clamps the result to 50–310 and
 * notifies the listener. onDraw rebuilds the rotation matrix from degree on every frame, and draws
 * nothing until setBmp selects TYPE_FIRST or TYPE_SECOND.
 */
package com.music.hero.eq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.supportp.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleBarIn extends View {
    public static int TYPE_SECOND = 2;

    public static int TYPE_FIRST = 1;

    /**
     * Decoded once and shared by every instance, because the constructor decodes only while the
     * field is still null.
     */
    private static Bitmap firstBitmap;
    private static Bitmap secondBitmap;
    private Paint    paint;
    /**
     * Rotation in degrees applied in onDraw. Touch and setDegree keep it within 50 to 310,
     * although it starts at 0.
     */
    private float    degree;
    private boolean  enabled;
    private float    viewWidth,    viewHeight;
    private float    bitmapWidth,  bitmapHeight;
    private float    touchX,       touchY;
    private float    centerX,      centerY;
    /**
     * Angle of the previous touch point, so each move adds only the change since the last event.
     */
    private float    touchStartAngle;
    private double    radius;
    /**
     * Stays 0 until setBmp is called. That value matches neither type, so onDraw draws nothing and
     * updateSize leaves the bitmap size as it was.
     */
    private int          bitmapType;
    private OnChangeListener changeListener;

    public CircleBarIn(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        degree = 0;
        enabled = true;

        if (firstBitmap == null) {
            firstBitmap = BitmapFactory.decodeResource(getResources(), R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        }
        if (secondBitmap == null) {
            secondBitmap = BitmapFactory.decodeResource(getResources(), R.style.Base_Theme_AppCompat_Light_Dialog_FixedSize);
        }
    }

    /**
     * Returns the angle in degrees of the target as seen from the center, measured from the
     * positive x axis. Screen y grows downward, so the angle grows clockwise on screen. Example:
     * dx=10, dy=10 gives atan(1)=45; dx=-10, dy=-10 gives 180+45=225.
     */
    private static float angleBetween(float centerX, float centerY, float targetX, float targetY) {
        float dx = targetX - centerX;
        float dy = targetY - centerY;
        double angle;
        // atan of |dy/dx| only spans 0 to 90, so the signs of dx and dy choose the quadrant; a
        // zero dx is handled separately below.
        if (dx != 0) {
            float tanAngle = Math.abs(dy / dx);
            if (dx > 0) {
                if (dy >= 0) {
                    angle = Math.atan(tanAngle);
                } else {
                    angle = Math.PI * 2 - Math.atan(tanAngle);
                }
            } else {
                if (dy >= 0) {
                    angle = Math.PI - Math.atan(tanAngle);
                } else {
                    angle = Math.PI + Math.atan(tanAngle);
                }
            }
        } else {
            if (dy > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }
        return (float) ((angle * 180) / Math.PI);
    }

    /**
     * Takes the active bitmap's size. It then sets radius to the view's diagonal when the bitmap
     * is larger than the view, and to the bitmap's diagonal otherwise; the pivot is half that
     * diagonal on both axes. Example: a 300x400 bitmap in a larger view gives radius 500 and pivot
     * (250, 250).
     */
    private void updateSize() {
        if (this.bitmapType == TYPE_FIRST) {
            this.bitmapWidth = firstBitmap.getWidth();
            this.bitmapHeight = firstBitmap.getHeight();
        } else if (this.bitmapType == TYPE_SECOND) {
            this.bitmapWidth = secondBitmap.getWidth();
            this.bitmapHeight = secondBitmap.getHeight();
        }

        if (this.viewWidth < this.bitmapWidth || this.viewHeight < this.bitmapHeight) {
            this.radius = Math.sqrt(this.viewWidth * this.viewWidth + this.viewHeight * this.viewHeight);
        } else {
            this.radius = Math.sqrt(this.bitmapWidth * this.bitmapWidth + this.bitmapHeight * this.bitmapHeight);
        }

        this.centerX = (float) (this.radius / 2);
        this.centerY = (float) (this.radius / 2);
    }

    /**
     * 返回当前刻度, 50-310
     */
    public float getDegree() {
        return degree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap larger than the view in either dimension is scaled to fit the view; otherwise
        // it keeps its size. In both cases it is moved so its center sits at the origin, rotated
        // by degree and moved back, so it turns about its own center.
        float bitmapWidth = this.bitmapWidth;
        float bitmapHeight = this.bitmapHeight;
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
        if (viewWidth < bitmapWidth || viewHeight < bitmapHeight) {
            matrix.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
            matrix.postTranslate(-viewWidth / 2, -viewHeight / 2);
            matrix.postRotate(degree);
            matrix.postTranslate(viewWidth / 2, viewHeight / 2);
        } else {
            matrix.setRectToRect(src, new RectF(0, 0, bitmapWidth, bitmapHeight),
                    Matrix.ScaleToFit.CENTER);
            matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            matrix.postRotate(degree);
            matrix.postTranslate(bitmapWidth / 2, bitmapHeight / 2);

            // Centers the unscaled bitmap in the view; for example, a 200-wide bitmap in a
            // 300-wide view shifts 50 to the right.
            matrix.postTranslate((viewWidth - bitmapWidth) / 2,
                    (viewHeight - bitmapHeight) / 2);
        }
        // Turns on anti-aliasing and bitmap filtering so the rotated edges are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (this.bitmapType == TYPE_FIRST) {
            canvas.drawBitmap(this.firstBitmap, matrix, paint);
        } else if (this.bitmapType == TYPE_SECOND) {
            canvas.drawBitmap(this.secondBitmap, matrix, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares the raw measure spec values and passes the smaller one for both dimensions, so
        // the view is measured square.
        if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Pivot and radius depend on the view size, so they are recomputed on every resize.
        updateSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // Returning false while disabled leaves the gesture to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取TouchDown点坐标
                touchX = event.getX();
                touchY = event.getY();
                // Records only the starting angle; the knob turns on moves, not on the press.
                touchStartAngle = angleBetween(centerX, centerY, touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                //获取TouchMove点坐标
                touchX = event.getX();
                touchY = event.getY();
                //算X-Y相对于定点(centerX, centerY)之间的角度
                float touchAngle = angleBetween(centerX, centerY, touchX, touchY);
                // Keeps the step short across the 0/360 seam: going from 355 to 5, the raw
                // difference of -350 becomes +10.
                float angleTemp = touchAngle - touchStartAngle;
                if (angleTemp < -270f) {
                    angleTemp += 360;
                }
                if (angleTemp > 270f) {
                    angleTemp -= 360;
                }

                degree += angleTemp;

                if (degree > 310) {
                    degree = 310;
                }

                if (degree < 50) {
                    degree = 50;
                }

                // The listener is told on every move, even when the clamp leaves degree unchanged.
                // onChanged carries no value, so getDegree is the way to read the new position.
                if (changeListener != null) {
                    changeListener.onChanged();
                }

                // Becomes the base for the next move event.
                touchStartAngle = touchAngle;
                // postInvalidate can be called from any thread and schedules onDraw with the new
                // degree.
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Consuming every event, the press included, keeps the move events coming to this view.
        return true;
    }

    /**
     * 设置背景样式
     */
    public void setBmp(int bitmap) {
        // The size depends on which bitmap is shown, so it is recomputed before redrawing.
        this.bitmapType = bitmap;
        updateSize();
        postInvalidate();
    }

    /**
     * 设置初始化刻度, 50-310
     */
    public void setDegree(float degree) {
        // Clamped to 50–310 like a drag, but the listener is not notified.
        this.degree = degree;

        if (this.degree > 310) {
            this.degree = 310;
        }

        if (this.degree < 50) {
            this.degree = 50;
        }

        postInvalidate();
    }

    /**
     * 设置控件的有效性
     */
    public void setEnable(boolean enable) {
        // Gates only onTouchEvent; setDegree still works while the view is disabled.
        this.enabled = enable;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    public interface OnChangeListener {
        public void onChanged();
    }
}

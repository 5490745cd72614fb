/*
 * Arc indicator that reveals a wedge of one shared bitmap, sized by a degree value. onSizeChanged
 * calls updateShader, which maps the bitmap into the view through a shader matrix and stores the
 * mapped rectangle in bounds. onDraw then fills a pie slice of bounds with that shader. Until the
 * first size change bounds is empty, and until setDegree is called the sweep is 0, so nothing
 * shows.
 */
package com.music.hero.eq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.supportp.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.View;

public class CircleBarOut extends View {
    private static Bitmap bitmap;
    private RectF         bounds;
    private Paint         paint;
    private float         viewWidth, viewHeight;
    private float         degree;

    public CircleBarOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        degree = 0;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.style.Base_Theme_AppCompat_Light_Dialog_MinWidth);
        }
    }

    /**
     * Fits the bitmap to the view when it is larger in either dimension; otherwise it keeps its
     * size and is centered. The same matrix places the shader and produces bounds, so the slice
     * lines up with the image.
     */
    public final void updateShader() {
        Matrix matrix = new Matrix();

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);

        if (viewWidth < bitmapWidth || viewHeight < bitmapHeight) {
            matrix.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        } else {
            matrix.setRectToRect(src, new RectF(0, 0, bitmapWidth, bitmapHeight),
                    Matrix.ScaleToFit.CENTER);
            matrix.postTranslate((viewWidth - bitmapWidth) / 2,
                    (viewHeight - bitmapHeight) / 2);
        }


        // CLAMP repeats the edge pixels beyond the bitmap, but the arc is drawn only inside
        // bounds.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        matrix.mapRect(bounds, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Start angle 90 is the six o'clock position. The sweep runs clockwise by degree, and
        // useCenter true makes the arc a filled pie wedge.
        canvas.drawArc(bounds, 90, degree, true, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateShader();
    }

    /**
     * 设置刻度
     */
    public void setDegree(float degree) {
        // Clamped to 50–310. invalidate, unlike postInvalidate, must be called on the UI thread.
        this.degree = degree;

        if (this.degree > 310) {
            this.degree = 310;
        }

        if (this.degree < 50) {
            this.degree = 50;
        }

        invalidate();
    }

}

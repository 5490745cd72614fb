/*
 * Vertical seek bar built by drawing a standard SeekBar rotated a quarter turn. Width and height
 * are swapped during measuring and sizing, so the base class keeps working in its usual horizontal
 * terms. Touch input is handled here instead: a press starts dragging only when it lands near the
 * thumb. Each move then maps the touch height to progress, with the top as max.
 */
package com.music.hero.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * definition SeekBar of Vertical
 */
public class EqVerticalSeekBar extends SeekBar {
    private boolean dragging = false;

    public EqVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EqVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqVerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height puts the bar's start at the bottom and its
        // end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back so the view takes the
        // rotated size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Example: max 100, height 400, density 2 (so 50 px) and y 200 give a window of
                // 100-62=38 to 100-37=63, so dragging starts only when progress is between 38 and
                // 63.
                float progress = getProgress();
                float density = getResources().getDisplayMetrics().density;
                float height = getHeight();
                float y = event.getY();
                float max = getMax();
                // start dragging only when the touch is within 25dp of the thumb
                if (progress >= max - (int) ((25F * density + y) * max / height)
                        && progress <= max - (int) ((y - density * 25F) * max / height)) {
                    // Stops a scrolling parent from taking over the gesture while dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    break;
                }
                // Not consuming the press means this view receives no further events of that
                // gesture.
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float posY;
                if (dragging) {
                    posY = event.getY();
                    int max = getMax();
                    // The top gives max and the bottom gives 0; y 100 of a height of 400 with max
                    // 100 gives 75.
                    setProgress(max - (int) (max * posY / getHeight()));
                    break;
                } else {
                    return false;
                }
            default:
                return false;
        }
        return true;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size handling so the base class places the thumb for the new
        // progress in rotated terms.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}

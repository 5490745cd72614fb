/*
 * Draws a theme-supplied divider drawable between RecyclerView children. getItemOffsets reserves
 * the drawable's intrinsic height below each child, or its intrinsic width to the right of each
 * child. onDraw then paints the drawable into that reserved gap. The orientation field picks which
 * of the two applies, and the constructor sets it to 1.
 */
package com.music.hero;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single attribute id is resolved against the context's theme in the constructor, so the
     * drawable sits at index 0 of the TypedArray.
     */
    private static final int[] ATTRS = {16843284};
    private Drawable divider;
    private int orientation;

    /**
     * Paints one vertical strip per visible child across the list's padded height. The strip
     * starts at the child's right edge plus its right margin and is as wide as the drawable's
     * intrinsic width.
     */
    protected void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
        int paddingTop = recyclerView.getPaddingTop();
        int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            int right = childAt.getRight();
            int rightMargin = right + layoutParams.rightMargin;
            this.divider.setBounds(rightMargin, paddingTop, this.divider.getIntrinsicWidth() + rightMargin, height);
            this.divider.draw(canvas);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Only orientation 1 draws below each child; any other value draws to the right, which
        // matches the offsets reserved in getItemOffsets.
        if (this.orientation == 1) {
            drawVertical(canvas, recyclerView);
        } else {
            drawHorizontal(canvas, recyclerView);
        }
    }

    protected void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        int paddingLeft = recyclerView.getPaddingLeft();
        int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // Example: a child with bottom 200, bottomMargin 8 and a drawable of intrinsic height
            // 2 gets its divider from y=208 to y=210, spanning from the left padding to the width
            // minus the right padding.
            int bottom = childAt.getBottom() + layoutParams.bottomMargin;
            this.divider.setBounds(paddingLeft, bottom, width, this.divider.getIntrinsicHeight() + bottom);
            this.divider.draw(canvas);
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (this.orientation == 1) {
            // Only a trailing offset is set, so the first child gets no leading gap and the last
            // child still gets a gap after it.
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    public DividerItemDecoration(Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = obtainStyledAttributes.getDrawable(0);
        // The drawable is taken before recycle hands the TypedArray back, and nothing is read from
        // the array after this.
        obtainStyledAttributes.recycle();
        this.orientation = 1;
    }
}

/*
 * Extends ListView with three gestures: drag to reorder, swipe to remove, and a long-press context
 * menu that carries the row's info. onTouchEvent decides at ACTION_DOWN whether a touch is a drag
 * from where it lands, swallows a drag's move events, and acts only at ACTION_UP. A swipe is
 * judged from the down and up points alone. Listeners receive positions in the adapter's order and
 * change the data themselves.
 */
package org.videolan.vlc.gui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The play queue list. A row is dragged by its right-hand strip (the last fifth of the width) and
 * dropped on another row; a row swiped sideways by more than a third of the width is removed.
 */
public class AudioPlaylistView extends ListView {

    public interface OnItemDraggedListener {
        void onItemDragged(int from, int to);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);

        void removeItem(int position);
    }

    private OnItemDraggedListener draggedListener;
    private OnItemRemovedListener removedListener;
    private float downX;
    private float downY;
    /**
     * The row under the last ACTION_DOWN, shared by the drag and swipe checks at ACTION_UP.
     */
    private int downPosition = INVALID_POSITION;
    private boolean dragging;
    /**
     * Built in showContextMenuForChild and returned by getContextMenuInfo for the menu being
     * opened.
     */
    private ContextMenu.ContextMenuInfo contextMenuInfo;

    public AudioPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemDraggedListener(OnItemDraggedListener listener) {
        draggedListener = listener;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        removedListener = listener;
    }

    /**
     * The item long-click listener opens the row's context menu through this; unlike ListView's, it
     * does not call that listener again, and gives the menu the row's AdapterContextMenuInfo.
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getPositionForView(originalView);
        if (position == INVALID_POSITION || getParent() == null) return false;
        contextMenuInfo = new AdapterContextMenuInfo(originalView, position, getItemIdAtPosition(position));
        return getParent().showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                // Example: on a view 1000 pixels wide, a drag starts only on a row and only for x
                // > 800.
                dragging = downPosition != INVALID_POSITION && downX > getWidth() * 4 / 5f;
                // Consuming the down event keeps ListView from starting a press, scroll or long
                // press while dragging.
                if (dragging) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) return true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int over = pointToPosition((int) event.getX(), (int) event.getY());
                    // A release outside any row counts as row 0 when it is above the list and as
                    // the last row otherwise; dropping below the items of a 10-row list gives 9.
                    if (over == INVALID_POSITION) over = event.getY() < 0 ? 0 : getCount() - 1;
                    // The target is the index the item is put before, counted in the old order.
                    if (over != downPosition && draggedListener != null) {
                        // Example: dragging row 2 onto row 5 reports (2, 6), and dragging it onto
                        // row 0 reports (2, 0).
                        draggedListener.onItemDragged(downPosition, over > downPosition ? over + 1 : over);
                    }
                    return true;
                }
                float dx = Math.abs(event.getX() - downX);
                // A swipe needs more than a third of the width sideways and more than twice as
                // much sideways travel as vertical travel. On a 900-pixel view, 320 across and 100
                // down counts, while 320 across and 200 down does not.
                if (downPosition != INVALID_POSITION && dx > getWidth() / 3f && dx > 2 * Math.abs(event.getY() - downY)) {
                    // ListView gets a cancel copy so its pending press or click ends without
                    // firing; the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (removedListener != null) removedListener.onItemRemoved(downPosition);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}

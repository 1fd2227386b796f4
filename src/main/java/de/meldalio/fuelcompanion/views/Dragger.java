/*
 * Extends the drag-sort list controller with fling and tap handling for profile rows. Horizontal
 * flings on a row open or close its garbage area through the adapter. Taps on a row's content
 * report the row position to the listener, and taps elsewhere in the row are only logged. Rows are
 * found by mapping a touch point to a list position and then to the visible child, whose first
 * child's tag holds the adapter's ViewHolder.
 */
package de.meldalio.fuelcompanion.views;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import de.meldalio.fuelcompanion.adapter.ProfileAdapter;

public class Dragger extends DragSortController {
    private static final String TAG = Dragger.class.getName();
    private DragSortListView listView;
    private ProfileAdapter adapter;
    private boolean flingDisabled = false;
    private OnProfileClickListener listener;
    // DragSortController.onFling is final in the served library: flings reach onRowFling through this detector.
    private GestureDetector flingDetector;

    public Dragger(DragSortListView lv, int handleId, int dragInitMode, int removeMode,
                   int clickRemoveId, int flingHandleId, ProfileAdapter adapter, OnProfileClickListener listener) {
        super(lv, handleId, dragInitMode, removeMode, clickRemoveId, flingHandleId);
        listView = lv;
        this.adapter = adapter;
        this.listener = listener;
        flingDetector = new GestureDetector(lv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onRowFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Every event goes to the fling detector first and is then passed on unchanged, so
        // dragging and sorting keep working.
        flingDetector.onTouchEvent(ev);
        return super.onTouch(v, ev);
    }

    public void disableFling() {
        this.flingDisabled = true;
    }

    public void enableFling() {
        this.flingDisabled = false;
    }

    /**
     * A right fling (positive x velocity) opens the garbage area of the row under the down event
     * and a left fling closes it; zero velocity does nothing, and disableFling blocks both.
     * Returning false leaves the gesture unconsumed.
     */
    public boolean onRowFling(MotionEvent downEvent, MotionEvent currentMoveEvent, float xVelocity,
                           float yVelocity) {

        ProfileAdapter.ViewHolder item = getItem((int) downEvent.getX(),
                (int) downEvent.getY());
        if (item != null && !flingDisabled) {
            if (xVelocity > 0)
                // To the right
                adapter.setOpenedGarbage(item);
            else if (xVelocity < 0)
                // To the left
                adapter.setClosedGarbage(item);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        int pos = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        // Besides points outside any row, positions at or past the adapter count are rejected.
        if (pos != ListView.INVALID_POSITION && pos < adapter.getCount()) {

            if (checkIfNotGarbageClicked((int) ev.getX(), pos)) {
                listener.onProfileClicked(pos);
            } else {
                DebugingUtils.d(TAG, "Garbage clicked.");
            }
        } else {
            DebugingUtils.e(TAG, "Invalid click: " + pos);
        }
        return super.onSingleTapUp(ev);
    }

    /**
     * Checks whether the click hit the item's content rather than the garbage area.
     *
     * @param x         x value of touch event
     * @param positionY position of the touched item in the list
     * @return true if the content was clicked, false otherwise.
     */
    private boolean checkIfNotGarbageClicked(int x, int positionY) {

        // List children are only the visible rows, so the position is offset by the first visible
        // position: with rows from 5 visible, position 7 is child 2. Each child is a
        // DragSortItemView wrapping the row at index 0, whose tag is the ViewHolder.
        ProfileAdapter.ViewHolder holder = (ProfileAdapter.ViewHolder) ((DragSortItemView) listView
                .getChildAt(positionY - listView.getFirstVisiblePosition())).getChildAt(0).getTag();


        Rect r = new Rect();
        holder.content.getHitRect(r);
        // y is fixed at 0, so the x coordinate against the content's horizontal extent decides.
        return r.contains(x, 0);
    }

    private ProfileAdapter.ViewHolder getItem(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == ListView.INVALID_POSITION) {
            return null;
        } else {
            // The wrapped row is read from child index 0 of the DragSortItemView.
            int headerViews = 0;
            DragSortItemView item = ((DragSortItemView) listView.getChildAt(position - listView.getFirstVisiblePosition()));
            return (ProfileAdapter.ViewHolder) item
                    .getChildAt(headerViews).getTag();
        }
    }


    public interface OnProfileClickListener {
        void onProfileClicked(int position);
    }
}

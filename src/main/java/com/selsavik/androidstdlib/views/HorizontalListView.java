/*
 * Lays out adapter items side by side in a horizontally scrolling strip and attaches only the
 * views that overlap the visible width. Touches go to a GestureDetector whose scroll and fling
 * callbacks change scrollXOffset and request a layout; flings run through a Scroller that
 * computeScroll drains. Each onLayout clamps the offset at both ends, removes children that have
 * left the view into a small recycle queue, and fills new children on the right and then on the
 * left. It then places the children starting at -scrollXOffset and reports index changes to
 * listeners. leftChildIndex, rightChildIndex, rightX and scrollXOffset together describe which
 * adapter positions are attached and where they sit, and the methods that add or remove children
 * keep them in step.
 */
package com.selsavik.androidstdlib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.LinkedList;
import java.util.Queue;

@Deprecated
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The fling always starts at x = 1000 with bounds 1 to 2000, so a single fling moves at most
     * 999 px one way or 1000 px the other. Only the change in the Scroller's x since lastScrollerX
     * is applied to scrollXOffset.
     */
    private static final int SCROLL_MAX_X = 2000;
    private static final int SCROLL_MIN_X = 1;
    private static final int SCROLL_START_X = 1000;
    private static final int SCROLL_START_Y = 0;
    private ListAdapter adapter;
    /**
     * Set by the data observer and consumed by the next onLayout, which rebuilds all children. It
     * is guarded by the view's monitor, the same lock the synchronized onLayout holds.
     */
    private boolean dataChanged;
    /**
     * A content change triggers a full rebuild on the next layout, while invalidation only
     * re-measures the attached children at the current size.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i));
            }
        }
    };
    private final GestureDetector gestureDetector;

    /**
     * Turns gestures into scroll state. Returning scrollEnabled from onDown makes the detector
     * report the down event as unhandled when scrolling is off.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return scrollEnabled;
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX, float velocityY) {
            if (!scrollEnabled) {
                return false;
            }
            // When enabled, a fling whose total vertical travel exceeds its horizontal travel is
            // left unhandled; for example, a fling from (0,0) to (30,80).
            if (ignoreTopDownFling) {
                float xDIFF = Math.abs(e1.getX() - e2.getX());
                float yDIFF = Math.abs(e1.getY() - e2.getY());
                if (yDIFF > xDIFF) {
                    return false;
                }
            }
            synchronized (HorizontalListView.this) {
                // Velocity is negated so a leftward swipe, which has negative velocity, raises
                // scrollXOffset and reveals items to the right. lastScrollerX is reset so
                // computeScroll measures movement from the start point.
                scroller.fling(SCROLL_START_X, SCROLL_START_Y, (int) -velocityX, 0, SCROLL_MIN_X, SCROLL_MAX_X, 0, 0);
                lastScrollerX = scroller.getStartX();
            }
            // Each layout calls computeScroll, which posts another layout while the Scroller runs,
            // so this first post starts that chain.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                }
            }, 1);
            if (onFlingListener != null) {
                onFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
            // Lets onLayout fire onFlingFinished once the Scroller stops.
            isFlinging = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (!scrollEnabled) {
                return false;
            }
            // Drag steps that are mostly vertical leave the offset unchanged and are reported as
            // unhandled.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return false;
            }
            synchronized (HorizontalListView.this) {
                // distanceX is the previous x minus the current x, so dragging left by 10 px adds
                // 10 to the offset and moves the content left.
                scrollXOffset += (int) distanceX;
                if (scrollListener != null) {
                    scrollListener.onScrolled();
                }
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests in screen coordinates, and every child containing the point gets a
            // callback. Children are kept in adapter order starting at leftChildIndex, so the
            // position is leftChildIndex plus the child index.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(
                                HorizontalListView.this, child, leftChildIndex + i,
                                adapter.getItemId(leftChildIndex + i));
                    }
                }
            }
            return true;
        }

        // Both the raw event point and the child's bounds are in screen coordinates, so this
        // view's scroll offset does not enter the test.
        private boolean isEventWithinView(MotionEvent e, View child) {
            if (e == null || child == null) {
                return false;
            }
            Rect viewRect = new Rect();
            int childPosition[] = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };
    /**
     * Scroller x already applied to scrollXOffset; computeScroll adds only the difference from it.
     */
    private int lastScrollerX;
    /**
     * Adapter position of child 0.
     */
    private int leftChildIndex;
    private boolean ignoreTopDownFling = true;

    private OnFlingListener onFlingListener;
    private OnItemClickListener onItemClickListener;
    private OnListFillFinishedListener onListFillFinishedListener;
    private OnScrollListener scrollListener;
    private OnIndexChangedListener onIndexChangedListener;
    /**
     * Right edge of the last attached child, in content coordinates whose origin is the left edge
     * of child 0. rightX - scrollXOffset is where that edge falls on screen.
     */
    private int rightX;

    /**
     * Adapter position of the last child, or leftChildIndex - 1 when no children are attached, as
     * removeAllViewsInLayout sets it.
     */
    private int rightChildIndex = -1;
    private boolean scrollEnabled = true;
    private boolean isFlinging = false;

    private final Scroller scroller;

    /**
     * How far the left edge of child 0 lies left of this view's left edge, in pixels. fillLeft and
     * removeNonVisibleItems adjust it as children come and go on the left, so the visible items do
     * not jump.
     */
    private int scrollXOffset;

    /**
     * Placeholder attached when the adapter returns null for a position; pushView never queues it.
     */
    private final View emptyDefaultView;

    /**
     * Pool of detached children handed back to adapter.getView as convertView.
     */
    private final Queue<View> viewQueue = new LinkedList<View>();

    /**
     * Half the display width, read once, used by getCenterChildIndex as the center line; it is the
     * screen's middle, not this view's.
     */
    private final int screenMiddle;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        emptyDefaultView = createEmptyView();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        screenMiddle = displayMetrics.widthPixels / 2;
    }

    /**
     * Moves the child by removing it and re-adding it at the index from getPositionForView,
     * without a layout request.
     */
    @Override
    public void bringChildToFront(View child) {
        int p = getPositionForView(child);
        removeViewInLayout(child);
        addViewInLayout(child, p, child.getLayoutParams());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Applies only the Scroller's movement since the last call; for example, currX 1040 after
        // 1000 adds 40 to the offset.
        if (scroller.computeScrollOffset()) {
            int difference = scroller.getCurrX() - lastScrollerX;
            scrollXOffset += difference;
            lastScrollerX = scroller.getCurrX();
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                }
            }, 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return false;
        }
        // Children see the event first and the gesture detector sees every event too; the event
        // counts as handled if either consumed it.
        boolean handled = super.dispatchTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * Needs a non-null adapter. Detaches the observer from the previous adapter, stops any fling,
     * and restarts at position 0.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        scroller.forceFinished(true);
        leftChildIndex = 0;
        scrollXOffset = 0;
        // Must come after leftChildIndex is reset, because it derives rightChildIndex as
        // leftChildIndex - 1. The queue is cleared afterwards because removal pushes the old
        // adapter's views into it.
        removeAllViewsInLayout();
        viewQueue.clear();
        requestLayout();
    }

    private int middleChildIndex = -1;

    /**
     * Sums child widths from the right edge of child 0 until the edge passes screenMiddle, then
     * returns that child's adapter position, or -1 with no children. Example: screenMiddle 540,
     * offset 100 and widths of 300 give edges 200, 500 and 800, so the result is leftChildIndex +
     * 2.
     */
    public int getCenterChildIndex() {
        if (getChildCount() > 0) {
            int centerIndex = getLeftChildIndex();
            int middleX = getChildAt(0).getWidth() - scrollXOffset;

            if (middleX >= screenMiddle) {
                return centerIndex;
            }

            int offset = 1;
            while (middleX <= screenMiddle && offset < getChildCount()) {
                middleX += getChildAt(offset).getWidth();
                offset++;
            }

            return centerIndex + offset - 1;
        }

        return -1;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    public int getLeftChildIndex() {
        return leftChildIndex;
    }

    public int getRightChildIndex() {
        return rightChildIndex;
    }

    public int getRightX() {
        return rightX;
    }

    public int getScrollXOffset() {
        return scrollXOffset;
    }

    public void invalidateDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 5);
    }

    /**
     * Reads the Scroller rather than the isFlinging field, so it turns false as soon as the
     * animation ends, even before onLayout clears the field.
     */
    public boolean isFlinging() {
        return !scroller.isFinished();
    }

    public boolean isScrollingEnabled() {
        return scrollEnabled;
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = super.onInterceptTouchEvent(event);
        // Because && short-circuits, the detector sees the event here only when the superclass
        // already chose to intercept.
        handled = handled && gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * Detached children go to the recycle queue first. The attached range is then empty, so rightX
     * is 0 and rightChildIndex sits one below leftChildIndex, which makes fillRight start at
     * leftChildIndex.
     */
    @Override
    public void removeAllViewsInLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            pushView(getChildAt(i));
        }
        super.removeAllViewsInLayout();
        rightX = 0;
        rightChildIndex = leftChildIndex - 1;
    }

    public void requestLayoutDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 5);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Example: scrollBy(20, 0) lowers scrollXOffset by 20, shifting the items 20 px right.
        scrollXOffset += -x;
        requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        DebugingUtils.e(getClass().getSimpleName(),"scrollTo not implemented");

    }

    /**
     * Clamps the index into 0..count-1, with an empty adapter giving 0. It then detaches
     * everything and lays out again with that item at the left edge.
     */
    public void scrollToItemIndex(int index) {
        if (getAdapter() == null) {
            return;
        }

        if (index < 0) {
            index = 0;
        }

        if (index >= getAdapter().getCount()) {
            index = getAdapter().getCount() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        removeAllViewsInLayout();
        scrollXOffset = 0;
        leftChildIndex = index;
        // removeAllViewsInLayout derived this from the old left index, so it is set again for the
        // new one.
        rightChildIndex = index - 1;
        requestLayout();
        invalidate();
    }

    public void setIgnoreTopBottomFling(boolean ignoreTopBottomFling) {
        this.ignoreTopDownFling = ignoreTopBottomFling;
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        this.onIndexChangedListener = onIndexChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnListFillFinishedListener(OnListFillFinishedListener onListFillFinishedListener) {
        this.onListFillFinishedListener = onListFillFinishedListener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setSelection(int position) {
        scrollToItemIndex(position);
    }

    /**
     * Runs under the view's lock, which is shared with the gesture callbacks and the data
     * observer. The steps run in order: rebuild after a data change, clamp the offset, apply the
     * Scroller, drop off-screen children, fill gaps, then place children. Listeners compare the
     * indices from before and after the pass.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        final int prevLeftChildIndex = leftChildIndex;
        final int prevRightChildIndex = rightChildIndex;
        final int prevMiddleChildIndex = middleChildIndex;
        // The current left position is kept unless it is now past the end, in which case the last
        // item becomes the left child at offset 0.
        if (dataChanged) {
            scroller.forceFinished(true);
            if (leftChildIndex >= adapter.getCount()) {
                leftChildIndex = Math.max(adapter.getCount() - 1, 0);
                scrollXOffset = 0;
            }
            removeAllViewsInLayout();
            viewQueue.clear();
            dataChanged = false;
            invalidateDelayed();
        }
        // The right end is clamped only once the last adapter item is attached; for example,
        // rightX 1500 with width 1080 caps the offset at 420.
        if (scrollXOffset + getWidth() > rightX && rightChildIndex >= adapter.getCount() - 1) {
            scroller.forceFinished(true);
            scrollXOffset = rightX - getWidth();
        }
        // The left clamp applies only at position 0; elsewhere a negative offset is absorbed by
        // fillLeft adding earlier items.
        if (scrollXOffset < 0 && leftChildIndex <= 0) {
            scroller.forceFinished(true);
            scrollXOffset = 0;
        }
        computeScroll();
        // Removal tests child bounds from the previous layout, before the new offset has been
        // applied to them.
        removeNonVisibleItems();
        fillList();

        if (prevLeftChildIndex != leftChildIndex) {
            if (onIndexChangedListener != null) {
                onIndexChangedListener.onLeftIndexChanged(leftChildIndex);
            }
        }

        if (prevRightChildIndex != rightChildIndex) {
            if (onIndexChangedListener != null) {
                onIndexChangedListener.onRightIndexChanged(rightChildIndex);
            }
        }

        // Children are placed edge to edge from -scrollXOffset at their measured sizes, with their
        // tops at 0.
        int childLeft = -scrollXOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childRight = childLeft + child.getMeasuredWidth();
            child.layout(childLeft, 0, childRight, child.getMeasuredHeight());
            childLeft = childRight;
        }

        this.middleChildIndex = getCenterChildIndex();

        if (this.middleChildIndex != prevMiddleChildIndex) {
            if (onIndexChangedListener != null) {
                onIndexChangedListener.onMiddleIndexChanged(this.middleChildIndex);
            }
        }

        // Fires onFlingFinished on the first layout after the Scroller stops.
        if (scroller.isFinished() && isFlinging) {
            isFlinging = false;
            if (onFlingListener != null) {
                onFlingListener.onFlingFinished();
            }
        }
    }

    /**
     * getWidth and getHeight here still hold the size from the previous layout. A change in them
     * schedules another layout so filling uses the new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }

        if (this.lastWidth != getWidth()) {
            lastWidth = getWidth();
            requestLayoutDelayed();
        }

        if (this.lastHeight != getHeight()) {
            lastHeight = getHeight();
            requestLayoutDelayed();
        }
    }

    /**
     * Children without params get width 0 and full height. Passing true to addViewInLayout
     * suppresses a layout request for each addition.
     */
    private void addAndMeasureChild(final View child, final int viewPos) {
        if (child == null) {
            return;
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, LayoutParams.FILL_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        measureChild(child);
    }

    private View createEmptyView() {
        View empty = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, LayoutParams.FILL_PARENT);
        empty.setLayoutParams(params);
        return empty;
    }

    /**
     * Prepends earlier adapter items while no children exist or the first child's left edge is
     * right of 0, stopping at position 0. Each added width goes into scrollXOffset so the items
     * already shown stay put, and into rightX because content coordinates now start at the new
     * child; a 200 px child with offset -50 makes the offset 150.
     */
    private void fillLeft() {
        while (getChildCount() == 0 || getChildAt(0).getLeft() > 0) {

            if (leftChildIndex <= 0) {
                break;
            }
            leftChildIndex--;
            View newLeftChild = getViewFromAdapter(leftChildIndex);
            if (newLeftChild == null) {
                newLeftChild = emptyDefaultView;
            }

            addAndMeasureChild(newLeftChild, 0);
            int childWidth = newLeftChild.getMeasuredWidth();
            scrollXOffset += childWidth;
            rightX += childWidth;
            requestLayoutDelayed();
        }
        if (onListFillFinishedListener != null) {
            onListFillFinishedListener.onLeftFillFinished(leftChildIndex);
        }
    }

    /**
     * Right is filled first, so after a rebuild or scrollToItemIndex the items start at
     * leftChildIndex; fillLeft then covers space exposed on the left.
     */
    private void fillList() {
        if(adapter.getCount() == 0){
            return;
        }
        fillRight();
        fillLeft();
    }

    /**
     * Appends the next position while the on-screen right edge, rightX - scrollXOffset, is short
     * of the width. Example: width 1080, rightX 900 and offset 0 add another item.
     */
    private void fillRight() {
        while (rightX - scrollXOffset < getWidth() && rightChildIndex < adapter.getCount() - 1) {
            View newRightChild = getViewFromAdapter(rightChildIndex + 1);
            if (newRightChild == null) {
                newRightChild = emptyDefaultView;
            }

            addAndMeasureChild(newRightChild, getChildCount());
            rightX += newRightChild.getMeasuredWidth();
            rightChildIndex++;
            requestLayoutDelayed();
        }
        if (onListFillFinishedListener != null) {
            onListFillFinishedListener.onRightFillFinished(rightChildIndex);
        }
    }

    private View getViewFromAdapter(int position) {
        // Gives the adapter a queued view to reuse, or null when the queue is empty.
        View recycleView = popView();
        return adapter.getView(position, recycleView, HorizontalListView.this);
    }

    private void measureChild(View child) {
        // Each child may take at most this view's current width and height.
        child.measure(MeasureSpec.makeMeasureSpec(
                getWidth(), MeasureSpec.AT_MOST), MeasureSpec
                .makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    private View popView() {
        return viewQueue.poll();
    }

    private void pushView(View viewToPush) {
        if (viewToPush == emptyDefaultView) {
            return;
        }
        // Checked before adding, so the queue holds at most six views; any further views are not
        // kept.
        if (viewQueue.size() > 5) {
            return;
        }
        viewQueue.offer(viewToPush);
    }

    /**
     * Scans from the last child so removals do not shift indices still to be visited. A child
     * wholly left of 0 advances leftChildIndex and lowers the offset by its width, so the
     * remaining children keep their screen position. A child past the right edge lowers
     * rightChildIndex, and both cases shrink rightX.
     */
    private void removeNonVisibleItems() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getRight() < 0 || child.getLeft() > getWidth()) {
                pushView(child);
                removeViewInLayout(child);
                if (child.getRight() < 0) {
                    leftChildIndex++;
                    scrollXOffset -= child.getMeasuredWidth();
                } else {
                    rightChildIndex--;
                }
                rightX -= child.getMeasuredWidth();
            }
        }
    }

    /**
     * onFling is called after the Scroller starts; onFlingFinished comes from the first layout
     * after it stops.
     */
    public static interface OnFlingListener {
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        public void onFlingFinished();
    }

    /**
     * Called at the end of each fill on every layout with a non-empty adapter, with the index
     * reached even if nothing was added.
     */
    public static interface OnListFillFinishedListener {
        public void onLeftFillFinished(int leftChildIndex);

        public void onRightFillFinished(int rightChildIndex);
    }

    /**
     * Listener implemented by the applying class.
     */
    public static interface OnScrollListener {
        /**
         * The list has been scrolled.
         */
        public void onScrolled();
    }

    /**
     * Each method fires from onLayout only when its index differs from its value at the start of
     * the pass; the middle index comes from getCenterChildIndex.
     */
    public static interface OnIndexChangedListener {
        public void onLeftIndexChanged(int newIndex);

        public void onMiddleIndexChanged(int newIndex);

        public void onRightIndexChanged(int newIndex);
    }

}

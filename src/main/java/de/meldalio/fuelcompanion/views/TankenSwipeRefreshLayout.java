/*
 * Swipe-to-refresh container that decides whether a pull may start by looking at where the finger
 * went down. On each down event it checks whether an edit-profile or settings view is visible,
 * which blocks refresh. Otherwise it finds which configured scroll container lies under the touch,
 * and canChildScrollUp reports whether that container can still scroll up. This behaviour is
 * active only when a child scroll container id is given in the layout attributes.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import de.meldalio.tanken.R;

/**
 * Custom SwipeRefreshLayout for setting a scrollable child view to detect
 * scroll up by swipe
 *
 */
public class TankenSwipeRefreshLayout extends SwipeRefreshLayout {

	private static final String TAG = "de.meldalio.fuelcompanion.views.TankenSwipeRefreshLayout";
	
	/**
	 * Negative, so canScrollVertically checks whether content can scroll upward.
	 */
	private static final int DIRECTION_UP = -2;
	public static final int UNKNOWN_CHILD_SCROLLCONTAINER_ID = -1;
    public static final int DIRECTION_DOWN = 2;
	
	/**
	 * Stays unknown when no attributes are given or in edit mode, and then touch handling and
	 * canChildScrollUp fall back to SwipeRefreshLayout behaviour.
	 */
	private int childScrollContainerId = UNKNOWN_CHILD_SCROLLCONTAINER_ID;
    private ViewGroup childScrollContainer;
    private ViewGroup editProfileScrollView;
    private ViewGroup settingsWrapper;
    private ViewGroup focusedScrollContainer;

    private boolean anyScrollContainerFocused = false;
    private boolean ignoreTouchEvent = false;
    private MotionEvent downEvent = null;

    /**
     * Constructs a TankenSwipeRefreshLayout with the given Context.
     * @param context - context which this is running in
     */
    public TankenSwipeRefreshLayout(Context context) {
        super(context);
        init(null);
    }

    /**
     * Constructs a TankenSwipeRefreshLayout with the given Context and Attributes.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     */
    public TankenSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
    	// The rest of this code is for runtime only
        if (isInEditMode()) {
            return;
        }

        // Gets the attributes' values
        if (attrs != null) {
            obtainStyledAttributes(getContext(), attrs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasValidChildScrollContainer()) {
            childScrollContainer = (ViewGroup) findViewById(childScrollContainerId);
            editProfileScrollView = (ViewGroup) findViewById(R.id.view_profile_edit_container);
            settingsWrapper = (ViewGroup) findViewById(R.id.location_settings_box);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A new gesture clears the block flag and finds the container under the finger. It also
        // keeps a copy of the down event, because the system reuses the event object it passes in.
        if (event.getAction() == MotionEvent.ACTION_DOWN && hasValidChildScrollContainer()) {
            ignoreTouchEvent = false;
            determineFocusedView(event);
            downEvent = MotionEvent.obtain(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            anyScrollContainerFocused = false;
            focusedScrollContainer = null;
            ignoreTouchEvent = false;
        }

        // On the first move after the focused container can no longer scroll up, the saved down
        // event is fed to onTouchEvent once, so the refresh handling sees the gesture's start. It
        // is then cleared so it is not replayed.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !canChildScrollUp() && downEvent != null) {
           onTouchEvent(downEvent);
            downEvent = null;
        }

        return super.onInterceptTouchEvent(event);
    }

    private void determineFocusedView(MotionEvent event) {
        // A visible custom view sets ignoreTouchEvent, which makes canChildScrollUp return true
        // and keeps refresh from starting. Otherwise the edit-profile container takes precedence
        // over the child container.
        if (isAnyCustomViewVisible()) {
            ignoreTouchEvent = true;
        } else {
            anyScrollContainerFocused = scrollContainerFocused(event, editProfileScrollView);
            if (!anyScrollContainerFocused)  {
                anyScrollContainerFocused = scrollContainerFocused(event, childScrollContainer);
                focusedScrollContainer = anyScrollContainerFocused ? childScrollContainer : null;
            } else {
                focusedScrollContainer = editProfileScrollView;
            }

        }
    }

    private boolean isAnyCustomViewVisible() {
        // Fresh lookups on every down event overwrite the fields set on attach. A visible
        // edit-profile container wins; otherwise the settings box's visibility decides. If neither
        // view exists, the method returns false.
        settingsWrapper = (ViewGroup) findViewById(R.id.location_settings_box);
        editProfileScrollView = (ViewGroup) findViewById(R.id.view_profile_edit_container);

        if (editProfileScrollView != null && editProfileScrollView.getVisibility() == VISIBLE) {
            return true;
        } else if (settingsWrapper != null) {
            return settingsWrapper.getVisibility() == VISIBLE;
        }

        return false;
    }

    private boolean scrollContainerFocused(MotionEvent event, ViewGroup scrollContainer) {
        if (scrollContainer == null) {
            return false;
        } else {
            int[] coordinates = new int[2];
            scrollContainer.getLocationOnScreen(coordinates);

            float lx = coordinates[0];
            float ly = coordinates[1];
            float rx = lx + scrollContainer.getWidth();
            float ry = ly + scrollContainer.getHeight();

            // Compares raw screen coordinates with the container's on-screen bounds. Example: a
            // container at (0, 200) sized 1080 by 800 gives the rect (0, 200, 1080, 1000), so a
            // touch at raw y 1000 is outside, because the bottom edge is exclusive.
            return (new Rect((int) lx, (int) ly, (int) rx, (int) ry))
                    .contains((int) event.getRawX(), (int) event.getRawY());
        }
    }
    
    @Override 
    public boolean canChildScrollUp() {
        if (!hasValidChildScrollContainer()) {
            return super.canChildScrollUp();
        } else {
            // True blocks refresh. With no focused container this is false, so a touch outside
            // both containers can start a refresh.
            return ignoreTouchEvent || (anyScrollContainerFocused && ViewCompat.canScrollVertically(focusedScrollContainer, DIRECTION_UP));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the view references; onAttachedToWindow looks them up again on the next attach.
        anyScrollContainerFocused = false;
        childScrollContainer = null;
        editProfileScrollView = null;
        settingsWrapper = null;
    }

    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TankenSwipeRefreshLayout);

        childScrollContainerId = a.getResourceId(0, UNKNOWN_CHILD_SCROLLCONTAINER_ID);

        a.recycle(); // Don't forget to recycle
    }

    private boolean hasValidChildScrollContainer() {
        return childScrollContainerId != UNKNOWN_CHILD_SCROLLCONTAINER_ID;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // While refreshing, the running animation and drawing cache are cleared before the state
        // is saved.
        if (isRefreshing()) {
            clearAnimation();
            destroyDrawingCache();
        }
        return super.onSaveInstanceState();
    }
}

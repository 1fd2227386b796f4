package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.meldalio.tanken.R;

/**
 * Switcher view which consists of two views that you can interchange by swiping and tapping on a
 * switcher button
 *
 */
public class SwitcherView extends RelativeLayout implements GestureDetector.OnGestureListener {

    private static final String BUNDLE_IS_HIDDENVIEW_SHOWN = "switcherview_ishidden";

    /**
     * container and detector are set only in init(int). hide, show, isHiddenViewShown and
     * setOnHiddenViewShownListener need it to have run first.
     */
    private GestureDetector detector;
    private HiddenLinearLayout container;
    private HiddenLinearLayout.OnHiddenViewShownListener listener;

    /**
     * Constructs a SwitcherView with the given Context
     * @param context - context which this is running in
     */
    public SwitcherView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructs a SwitcherView with the given Context and Attributes.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     */
    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Hide second view
     */
    public void hide() {
        hide(false);
    }

    /**
     * Hide second view without an animation
     * @param animate if true the listener is not attached again afterwards
     */
    public void hide(boolean animate) {
        // The listener is detached while the container changes state, so this programmatic change
        // does not report to it. It is attached again only when animate is false.
        container.setOnHiddenViewShownListener(null);
        container.hide(false);

        if (!animate) {
            container.setOnHiddenViewShownListener(listener);
        }
    }

    /**
     * Initializes the control's resources
     * @param imageRes resource of the image which will be placed on the switcher button
     */
    public void init(int imageRes) {
        // The constructors only inflate the layout; this method must be called afterwards to find
        // the views.
        Drawable drawable = getContext().getResources().getDrawable(imageRes);
        ImageView switchButton = (ImageView) findViewById(R.id.view_switcher_switch);
        container = (HiddenLinearLayout) findViewById(R.id.view_switcher_container);

        switchButton.setImageDrawable(drawable);

        detector = new GestureDetector(getContext(), this);
        // Returning true takes every touch on the container, so the detector sees the full gesture
        // from down to up.
        container.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Is second view shown
     * @return is second view shown
     */
    public boolean isHiddenViewShown() {
        return container.isHiddenViewShown();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // A fling to the right (positive velocityX) shows the second view and a fling to the left
        // hides it. A velocity of exactly 0 changes nothing.
        if (velocityX > 0) {
            container.show(true);
        } else if (velocityX < 0) {
            container.hide(true);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent whatEver) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent whatEver) {
        // A tap toggles between the two views.
        if (isHiddenViewShown()) {
            container.hide(true);
        } else {
            container.show(true);
        }

        return true;
    }

    /**
     * Set listener which will be invoked if user choose to see second view
     * @param listener listener
     */
    public void setOnHiddenViewShownListener(HiddenLinearLayout.OnHiddenViewShownListener listener) {
        // The listener is stored so that show and hide can attach it again after detaching it.
        this.listener = listener;
        container.setOnHiddenViewShownListener(listener);
    }

    /**
     * Show second view
     */
    public void show() {
        show(false);
    }

    /**
     * Show second view without an animation
     * @param animate if true the listener is not attached again afterwards
     */
    public void show(boolean animate) {
        // The listener is detached while the container changes state, as in hide. It is attached
        // again only when animate is false.
        container.setOnHiddenViewShownListener(null);
        container.show(false);

        if (!animate) {
            container.setOnHiddenViewShownListener(listener);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent whatEver) {
    }

    /**
     * Hidden is the default state, so only a saved shown state is applied. The call uses
     * container, so init(int) must already have run.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The super state is stored under "def" by onSaveInstanceState.
            super.onRestoreInstanceState(bundle.getParcelable("def"));
            if (bundle.getBoolean(BUNDLE_IS_HIDDENVIEW_SHOWN, false)) {
                show();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("def", super.onSaveInstanceState());
        bundle.putBoolean(BUNDLE_IS_HIDDENVIEW_SHOWN, isHiddenViewShown());
        return bundle;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_switcher, this);
    }
}

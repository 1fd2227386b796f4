/*
 * A linear layout that slides horizontally between a shown and a hidden position by swapping its
 * left and right margins: shown uses left 0 and right offsetX, hidden uses left offsetX and right
 * 0. show and hide can jump straight to the new margins or first run a TranslateAnimation, whose
 * end callback applies the margins and clears isAnimating. Requests made while an animation runs,
 * or that would not change the state, are refused with false. The listener is told about each
 * applied change, but not about the initial state set in the constructor, because no listener is
 * attached yet at that point.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsavik.androidstdlib.utils.SimpleAnimationListener;

import de.meldalio.tanken.R;

public class HiddenLinearLayout extends LinearLayout
{
    private static final int ANIMATION_DURATION_IN_MS = 300;
    /**
     * Set by startAnimation and cleared only by the two animation listeners.
     */
    private boolean isAnimating = false;
    private Animation hideAnimation;
    private boolean isHidden = false;
    private OnHiddenViewShownListener listener;
    private int offsetX;
    private Animation showAnimation;

    public HiddenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HiddenLinearLayout(Context context, boolean isShown, int offsetX) {
        super(context);
        init(offsetX, isShown);
    }

    /**
     * The parent is assumed to be a RelativeLayout, because other params types make this cast
     * throw ClassCastException. Before any params exist, as during construction, match-parent
     * params are supplied so the margins can still be set.
     */
    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) super.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                     RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        return params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Params set after construction (e.g. by the inflater) replace the margins, so they are
        // applied again from the current state.
        if (isHidden) {
            setLayoutParams(offsetX, 0);
        } else {
            setLayoutParams(0, offsetX);
        }
    }

    /**
     * Returns false when an animation is running or the view is already hidden, and true once the
     * change or animation has started.
     */
    public boolean hide(boolean animated) {
        if (isAnimating || isHidden) {
            return false;
        }

        if (animated) {
            // When animated, the margins stay unchanged until HideListener runs at the end of the
            // animation.
            startAnimation(hideAnimation);
        } else {
            hide();
        }
        return true;
    }

    public boolean isHiddenViewShown() {
        return !isHidden;
    }

    public void setOnHiddenViewShownListener(OnHiddenViewShownListener listener) {
        this.listener = listener;
    }

    public boolean show(boolean animated) {
        if (isAnimating || !isHidden) {
            return false;
        }

        if (animated) {
            startAnimation(showAnimation);
        } else {
            show();
        }

        return true;
    }

    @Override
    public void startAnimation(Animation animation) {
        isAnimating = true;

        super.startAnimation(animation);
    }

    private void hide() {
        setLayoutParams(offsetX, 0);
        isHidden = true;

        if (listener != null) {
            listener.onHiddenViewShown(false);
        }
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HiddenLinearLayout);
        // The dimension is read in pixels and truncated to int; a missing attribute gives offset 0
        // and the hidden state.
        int offsetX = (int) a.getDimension(R.styleable.HiddenLinearLayout_offsetX, 0);
        boolean shown = a.getBoolean(R.styleable.HiddenLinearLayout_shown, false);
        // Releases the TypedArray, which must not be used after this point.
        a.recycle();

        init(offsetX, shown);
    }

    private void init(int offsetX, boolean shown) {
        this.offsetX = offsetX;

        initAnimations();
        // The initial state is applied without animation.
        if (shown) {
            show();
        } else {
            hide();
        }
    }

    private void initAnimations() {
        // Example with offsetX 200: the hidden view sits 200px to the right, so the show animation
        // moves it 200px left before ShowListener switches the margins to left 0 and right 200.
        showAnimation = new TranslateAnimation(0, -offsetX, 0, 0);
        showAnimation.setDuration(ANIMATION_DURATION_IN_MS);
        showAnimation.setAnimationListener(new ShowListener());

        hideAnimation = new TranslateAnimation(0, offsetX, 0, 0);
        hideAnimation.setDuration(ANIMATION_DURATION_IN_MS);
        hideAnimation.setAnimationListener(new HideListener());
    }

    private void setLayoutParams(int left, int right) {
        RelativeLayout.LayoutParams params = getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        setLayoutParams(params);
    }

    private void show() {
        setLayoutParams(0, offsetX);
        isHidden = false;

        if (listener != null) {
            listener.onHiddenViewShown(true);
        }
    }

    private class HideListener extends SimpleAnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Removes the finished translation so the view is drawn at the margins set next.
            clearAnimation();
            hide();
            // Cleared only after hide has notified the listener, so a show request made from
            // inside that callback still returns false.
            isAnimating = false;
        }
    }

    public interface OnHiddenViewShownListener
    {
        public void onHiddenViewShown(boolean isShown);
    }

    private class ShowListener extends SimpleAnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            clearAnimation();
            show();
            isAnimating = false;
        }
    }

}

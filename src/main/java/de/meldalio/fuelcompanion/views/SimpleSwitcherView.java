/*
 * Two-option toggle whose left and right wrappers, taken from an inflated layout, act as buttons.
 * Every change goes through select, which marks one wrapper selected at full opacity, dims the
 * other, stores the choice in leftSelected and can notify the listener. initialize skips the
 * listener, while taps and state restore notify it. The choice is saved in a Bundle next to the
 * superclass state so it survives recreation.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

/**
 * Custom switcher view with a left and a right toggle
 */
public class SimpleSwitcherView extends FrameLayout {

    /**
     * Bundle key that onSaveInstanceState writes the selection under and onRestoreInstanceState
     * reads it back from.
     */
    public static final String LEFT_SELECTED = "left_selected";

    /**
     * Set in init and used as the clickable toggles; select expects both to be non-null.
     */
    private LinearLayout toggleLeftWrapper;
    private LinearLayout toggleRightWrapper;

    private OnItemSelectedListener onItemSelectedListener;

    /** State flag */
    private boolean leftSelected;

    /**
     * Listener interface to communicate selection
     */
    public interface OnItemSelectedListener {
        /**
         * Callback method on selection action
         * @param leftSelected is left selected
         */
        void onItemSelected(boolean leftSelected);
    }

    /**
     * Constructs a SimpleSwitcherView with the given Context and Attributes.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     */
    public SimpleSwitcherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Constructs a SimpleSwitcherView with the given Context, Attributes and default style.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     * @param defStyleAttr - default style attribute
     */
    public SimpleSwitcherView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void initialize(boolean leftSelected) {
        select(leftSelected, false);
    }

    private void clickSelectLeft() {
        select(true, true);
    }

    private void clicksSelectRight() {
        select(false, true);
    }

    /**
     * Example: select(false, true) marks the right wrapper selected at alpha 1 and the left at
     * 0.4, stores false, then calls the listener with false if one is set. The listener is called
     * even when the selection does not change, so repeats are filtered by the callers, as the
     * click handlers do.
     */
    private void select(boolean leftSelected, boolean notifyListeners) {
        toggleLeftWrapper.setSelected(leftSelected);
        toggleRightWrapper.setSelected(!leftSelected);

        toggleLeftWrapper.setAlpha(leftSelected ? 1f : 0.4f);
        toggleRightWrapper.setAlpha(leftSelected ? 0.4f : 1f);

        this.leftSelected = leftSelected;

        if (notifyListeners && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(leftSelected);
        }

    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The superclass state was nested under "def", so it is unwrapped before being passed up;
        // any other Parcelable is passed on unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("def"));
            // A missing key reads as false and selects the right toggle. Restoring goes through
            // the click paths, so a listener that is already set is notified with the restored
            // choice.
            if (bundle.getBoolean(LEFT_SELECTED, false)) {
                clickSelectLeft();
            } else {
                clicksSelectRight();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("def", super.onSaveInstanceState());
        bundle.putBoolean(LEFT_SELECTED, leftSelected);

        return bundle;
    }

    private void init(@Nullable AttributeSet attrs) {
        // Inflation must run first, because the lookups below expect the layout's ids to be
        // children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_switcher, this);

        toggleLeftWrapper = (LinearLayout) findViewById(R.id.toggle_left_wrapper);
        ImageView toggleLeftIcon = (ImageView) findViewById(R.id.toggle_left_icon);
        TextView toggleLeftText = (TextView) findViewById(R.id.toggle_left_text);

        toggleRightWrapper = (LinearLayout) findViewById(R.id.toggle_right_wrapper);
        ImageView toggleRightIcon = (ImageView) findViewById(R.id.toggle_right_icon);
        TextView toggleRightText = (TextView) findViewById(R.id.toggle_right_text);

        toggleLeftWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only acts when it changes the selection. Until initialize or a restore
                // runs, leftSelected is false, so a tap on the right wrapper is ignored while a
                // tap on the left wrapper selects it.
                if (!leftSelected) {
                    clickSelectLeft();
                }
            }
        });

        toggleRightWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftSelected) {
                    clicksSelectRight();
                }
            }
        });

        if(attrs != null) {
            // Indexes 0 to 3 are read as the left icon, right icon, left text and right text
            // resources, each defaulting to 0. The array is recycled once the ids have been copied
            // out.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleSwitcherView);
            int leftIconRes    = a.getResourceId(0, 0);
            int rightIconRes   = a.getResourceId(1, 0);
            int leftTextRes    = a.getResourceId(2, 0);
            int rightTextRes   = a.getResourceId(3, 0);
            a.recycle();

            toggleLeftIcon.setImageResource(leftIconRes);
            toggleRightIcon.setImageResource(rightIconRes);
            toggleLeftText.setText(leftTextRes);
            toggleRightText.setText(rightTextRes);
        }
    }

}

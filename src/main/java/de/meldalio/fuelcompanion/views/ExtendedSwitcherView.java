package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

/**
 * A SwitcherView extended by two labels left and right the switch
 *
 */
public class ExtendedSwitcherView extends FrameLayout implements HiddenLinearLayout.OnHiddenViewShownListener {
    /**
     * The Switcher itself
     */
    private SwitcherView switcher;
    /**
     * the left label
     */
    private TextView toggleLeft;
    /**
     * the right label
     */
    private TextView toggleRight;
    /**
     * the external listener to notify if switch state changed
     */
    private HiddenLinearLayout.OnHiddenViewShownListener listener;


    /**
     * public constructor called by inflater
     * @param context the context to use inside the view
     * @param attrs attributes to initialize the view
     */
    public ExtendedSwitcherView(Context context, final AttributeSet attrs) {
        // The view's layout is inflated inside init, so it must run before any other method here
        // is used.
        super(context, attrs);
        init(attrs);
    }


    /**
     * hides the switch view
     */
    public void hide() {
        hide(false);
    }

    /**
     * hides the switch view
     * @param animate unused
     */
    public void hide(final boolean animate) {
        // The labels are set here directly instead of waiting for the switcher's callback, so they
        // match the new state right away.
        switcher.hide();
        selectToggles(false);
    }

    /**
     * returns the current state of the switch.
     * @return true, if the hidden view is shown
     */
    public boolean isHiddenViewShown() {
        return switcher.isHiddenViewShown();
    }

    /**
     * Interface method called if switch state changed. Notifies registered listener.
     * @param show new state of switch
     */
    @Override
    public void onHiddenViewShown(boolean show) {
        // The labels are updated before the external listener runs, so the listener sees labels
        // that match the new state.
        selectToggles(show);
        if (listener != null) listener.onHiddenViewShown(show);
    }


    /**
     * Registers the listener to notify if switch state changed.
     * @param listener the listener to notify
     */
    public void setOnHiddenViewShownListener(HiddenLinearLayout.OnHiddenViewShownListener listener) {
        this.listener = listener;
    }


    /**
     * shows the switch view
     */
    public void show() {
        show(false);
    }

    /**
     * hsows the switch view
     * @param animate unused
     */
    public void show(final boolean animate) {
        // The right label is selected whenever the hidden view is shown; see selectToggles.
        switcher.show();
        selectToggles(true);
    }

    /**
     * initializes this view
     * @param attrs the attributes to be used
     */
    private void init(AttributeSet attrs) {
        // The layout must be inflated into this view before the second init looks up its children
        // by id.
        LayoutInflater.from(getContext()).inflate(R.layout.view_extended_switcher, this);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExtendedSwitcherView);
        // The indices address the ExtendedSwitcherView styleable entries by position, so they must
        // match its declared attribute order. A missing attribute yields 0.
        int externalView = ta.getResourceId(2, 0);
        int leftImage = ta.getResourceId(0, 0);
        int rightImage = ta.getResourceId(1, 0);
        int leftText = ta.getResourceId(3, 0);
        int rightText = ta.getResourceId(4, 0);
        ta.recycle();
        // The attribute array is recycled before this call, so only the plain resource ids are
        // passed on.
        init(externalView, leftImage, rightImage, leftText, rightText);
    }

    /**
     * initializes this view
     * @param externalView the id of the external view
     * @param leftImage the drawable id of the image on the left label
     * @param rightImage the drawable id of the image on the right label
     * @param leftText the text id in the left label
     * @param rightText the text id in the right label
     */
    private void init(int externalView, int leftImage, int rightImage, int leftText, int rightText) {
        toggleLeft = (TextView) findViewById(R.id.extended_switch_toggleleft);
        toggleRight = (TextView) findViewById(R.id.extended_switch_toggleright);
        switcher = (SwitcherView) findViewById(R.id.extended_switch_switcher);

        // A text id of 0 hides the label completely. Its image is then ignored as well.
        if (leftText == 0) toggleLeft.setVisibility(View.GONE);
        else {
            toggleLeft.setText(leftText);
            // An image id of 0 means no drawable is shown next to the text.
            toggleLeft.setCompoundDrawablesWithIntrinsicBounds(leftImage, 0, 0, 0);
        }
        if (rightText == 0) toggleRight.setVisibility(View.GONE);
        else {
            toggleRight.setText(rightText);
            toggleRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImage, 0);
        }

        // The view starts with the hidden view not shown, so the left label is selected first.
        toggleLeft.setSelected(true);
        switcher.init(externalView);
        switcher.setOnHiddenViewShownListener(this);
        // consumes clicks on the container
        findViewById(R.id.switch_container).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

            }
        });
    }


    /**
     * Select the correct labels
     * @param showExternal true, if the external view should be activated
     */
    private void selectToggles(boolean showExternal) {
        // Exactly one of the two labels is selected at any time.
        toggleLeft.setSelected(!showExternal);
        toggleRight.setSelected(showExternal);
    }
}

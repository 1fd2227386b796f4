package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

/**
 * Top bar view, located on top of activities
 */
public class TopBarView extends RelativeLayout {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageView logo;
    private TextView title;
    private ImageButton adButton;
    private View fadeOverlay;

    /**
     * Constructs a TopBarView with the given Context and Attributes.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     */
    public TopBarView(Context context, AttributeSet attrs) {
        // The views must be found before the attributes are applied, because applying them uses
        // those views.
        super(context, attrs);
        init();
        obtainStyledAttributes(context, attrs);
    }

    /**
     * Gets right button
     * @return right button
     */
    public View getRightButton() {
        return rightButton;
    }

    /**
     * Gets left button
     * @return left button
     */
    public View getLeftButton() {
        return leftButton;
    }

    /**
     * Sets left button
     * @param buttonImage button image
     * @param listener listener
     */
    public void setLeftButton(Integer buttonImage, OnClickListener listener) {
        setButtonImage(true, buttonImage);
        setOnButtonClickListener(true, listener);
    }

    /**
     * Sets listener [left, right] button
     * @param isLeftButton is left button
     * @param listener listener
     */
    public void setOnButtonClickListener(boolean isLeftButton, OnClickListener listener) {
        // A null listener is ignored, so an existing listener cannot be removed through this
        // method.
        if (listener == null) {
            return;
        }
        if (isLeftButton) {
            leftButton.setOnClickListener(listener);
        } else {
            rightButton.setOnClickListener(listener);
        }
    }

    /**
     * Sets right button
     * @param buttonImage button image
     * @param listener listener
     */
    public void setRightButton(Integer buttonImage, OnClickListener listener) {
        setButtonImage(false, buttonImage);
        setOnButtonClickListener(false, listener);
    }

    /**
     * Sets title
     * @param stringRes title res id
     */
    public void setTitle(int stringRes) {
        // Passing 0 as the colour keeps the current title colour.
        showTitle(stringRes, 0);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_top_bar, this, true);

        leftButton = (ImageButton) findViewById(R.id.left_button);
        rightButton = (ImageButton) findViewById(R.id.right_button);
        logo = (ImageView) findViewById(R.id.logo);
        title = (TextView) findViewById(de.infonline.lib.R.id.title);
        adButton = (ImageButton) findViewById(R.id.ad_button);
        fadeOverlay = findViewById(R.id.fade_overlay);
    }

    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        // Attributes are read by index in the order of the TopBarView styleable: 0 and 1 are the
        // images, 2 and 3 the visibility, 4 the title colour and 5 the title text.
        showButton(true, a.getBoolean(2, false));
        showButton(false, a.getBoolean(3, false));
        if (a.getResourceId(0, 0) != 0) {
            setButtonImage(true, a.getResourceId(0, 0));
        }
        if (a.getResourceId(1, 0) != 0) {
            setButtonImage(false, a.getResourceId(1, 0));
        }
        showTitle(a.getResourceId(5, 0),
                a.getResourceId(4, 0));
        a.recycle();
    }

    /**
     * A null imageRes hides the button; any other value shows it and sets that image.
     */
    private void setButtonImage(boolean isLeft, Integer imageRes) {
        ImageView button = isLeft ? leftButton : rightButton;

        if (imageRes != null) {
            showButton(isLeft, true);
            button.setImageResource(imageRes);
        } else {
            showButton(isLeft, false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not shift.
     */
    private void showButton(boolean isLeft, boolean visible) {
        View button = isLeft ? leftButton : rightButton;
        if (visible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A title text of 0 leaves the logo showing. The colour is applied separately, and a colour of
     * 0 keeps the current one.
     */
    private void showTitle(int stringRes, int colorRes) {
        if (stringRes != 0) {
            logo.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            title.setText(stringRes);
        }
        if (colorRes != 0) {
            title.setTextColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Shows ad button
     */
    public void showAdButton() {
        adButton.setVisibility(VISIBLE);
        adButton.setEnabled(true);
    }

    /**
     * Hides ad button
     */
    public void hideAdButton() {
        // The hidden ad button is also disabled, so it cannot receive clicks while gone.
        adButton.setVisibility(GONE);
        adButton.setEnabled(false);
    }

    /**
     * Activates [shows / hides] ad button
     * @param isActivated is activated
     */
    public void activateAdButton(boolean isActivated) {
        if (isActivated) {
            showAdButton();
        } else {
            hideAdButton();
        }
    }

    /**
     * Sets is fade overlay visible
     * @param show is fade overlay visible
     */
    public void setFadeOverlayVisible(boolean show) {
        fadeOverlay.setVisibility(show ? VISIBLE : GONE);
    }
}

/*
 * Wraps an inflated layout holding a survey button. A tap on the button is passed to the
 * registered SurveyListener, and disableSurvey turns the button off.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

public class SurveyWheelItemView extends LinearLayout implements View.OnClickListener {

    private SurveyListener surveyListener;

    private TextView openSurveyButton;

    public SurveyWheelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_survey_wheel_item, this);
        // Centers the inflated content horizontally inside this LinearLayout.
        setGravity(Gravity.CENTER_HORIZONTAL);

        initControls();
        initListeners();
    }

    private void initControls() {
        openSurveyButton = (TextView) findViewById(R.id.view_wheel_item_survey);
    }

    private void initListeners() {
        openSurveyButton.setOnClickListener(this);
    }

    public void setSurveyListener(SurveyListener surveyListener) {
        this.surveyListener = surveyListener;
    }

    /**
     * Taps on a disabled button do not reach onClick, so the listener stops being called.
     */
    public void disableSurvey() {
        if (openSurveyButton != null) {
            openSurveyButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The view argument is not checked because the survey button is the only view registered
        // here. Without a listener, the tap is dropped.
        if (surveyListener != null) {
            surveyListener.onSurveyStartClick();
        }
    }

    public interface SurveyListener {
        void onSurveyStartClick();
    }

}

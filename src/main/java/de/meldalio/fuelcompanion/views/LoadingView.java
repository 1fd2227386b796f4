/*
 * A RelativeLayout overlay, inflated in init, that switches between three states: loading
 * (progress bar and loading text), error (message and retry button) and empty (message only).
 * Every state change goes through the overridden setVisibility, which records the requested value
 * in desiredVisibility and applies it only while overrideVisibility is off. The loading and error
 * states install a touch listener that consumes touches on the overlay, and the empty state
 * removes it again.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.tanken.R;

public class LoadingView extends RelativeLayout implements Loading {

    private TextView        retryButton;
    private TextView        errorText;
    private ProgressBar     progress;
    private TextView        loadingText;

    /**
     * Last visibility passed to setVisibility, recorded even while the override suppresses it, so
     * it can be applied once the override is lifted.
     */
    private int     desiredVisibility   = INVISIBLE;

    /**
     * While true, setVisibility only records the requested value and the view keeps whatever
     * visibility it had.
     */
    private boolean overrideVisibility  = false;

    private String  defaultEmptyText;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Turning the override off applies the latest recorded request, e.g. setLoading(true) during
     * the override only records VISIBLE, and overrideVisibility(false) then shows the overlay.
     */
    public void overrideVisibility(boolean override) {
        this.overrideVisibility = override;

        if (!this.overrideVisibility) {
            setVisibility(desiredVisibility);
        }
    }

    /**
     * Unlike the loading and error states, this clears the touch listener so touches on the
     * overlay are no longer consumed; the stored empty text is parsed as HTML.
     */
    public void setEmptyMessage() {

        enableClicks();

        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        loadingText.setVisibility(GONE);
        errorText.setText(Html.fromHtml(defaultEmptyText));
    }

    /**
     * Only changes the text; whether loadingText is shown is decided by setLoading and the other
     * state methods.
     */
    public void setMessage(String message) {
        if (loadingText != null) {
            loadingText.setText(message);
        }
    }

    @Override
    public void setError(OnClickListener listener) {
        setError(Html.fromHtml(getResources().getString(R.string.loadingview_defaulterror)), listener);
    }

    /**
     * The listener goes on the retry button, while catchClicks makes the overlay swallow every
     * other touch.
     */
    public void setError(Spanned message, OnClickListener listener) {

        catchClicks();

        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        retryButton.setOnClickListener(listener);
        errorText.setVisibility(VISIBLE);
        loadingText.setVisibility(GONE);

        errorText.setText(message);
    }

    @Override
    public void setLoading(boolean loading) {
        catchClicks();

        if (loading) {
            setVisibility(VISIBLE);
            retryButton.setVisibility(GONE);
            errorText.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
            loadingText.setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (!overrideVisibility) {
            super.setVisibility(visibility);
        }
        // Written after the check, so the request is kept even when it was not applied.
        desiredVisibility = visibility;
    }

    private void catchClicks() {
        // Returning true reports each touch as handled, so it is not passed on as unhandled from
        // this view.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void enableClicks() {
        setOnTouchListener(null);
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this, true);

        retryButton = (TextView) findViewById(R.id.loadingview_retrybutton);
        errorText = (TextView) findViewById(R.id.loadingview_errortextview);
        progress = (ProgressBar) findViewById(R.id.loadingview_progressbar);
        loadingText = (TextView) findViewById(R.id.loadingview_loading);

        // Goes through the overridden setVisibility, which also records INVISIBLE as the desired
        // state; overrideVisibility is still false here.
        setVisibility(INVISIBLE);

        // Kept as a raw string and parsed as HTML each time setEmptyMessage runs.
        defaultEmptyText = getResources().getString(R.string.loadingview_emptymessage);
    }
}

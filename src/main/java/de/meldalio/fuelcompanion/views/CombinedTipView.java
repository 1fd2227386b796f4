/*
 * Shows three tip panels inflated from one layout: cheapest station, nearest station and a
 * forecast. Taps on the two station panels become a single listener callback. setTips must be
 * called before taps report anything, because onClick only forwards stations stored by it; the
 * forecast panel gets no click handling.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.meldalio.fuelcompanion.model.Forecast;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.tanken.R;

public class CombinedTipView extends LinearLayout implements View.OnClickListener {

    private SingleTipView tipCheapest;
    private SingleTipView tipNearest;
    private ProjectedSingleTipView tipProjected;
    private OnTipClickListener listener;
    private GasStation cheapestStation;
    private GasStation nearestStation;

    public CombinedTipView(Context context) {
        this(context, null);
    }

    public CombinedTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the layout's children directly to this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_combined_tip, this, true);

        tipCheapest = (SingleTipView) findViewById(R.id.tip_cheapest);
        tipCheapest.setOnClickListener(this);
        tipNearest = (SingleTipView) findViewById(R.id.tip_nearest);
        tipNearest.setOnClickListener(this);

        tipProjected = (ProjectedSingleTipView) findViewById(R.id.tip_projected);
    }

    @Override
    public void onClick(View v) {

        if(listener == null) return;

        // Identity comparison picks the panel. A tap before setTips, or after setTips with a null
        // station, is dropped silently; the string passed along is fixed per panel.
        if (v == tipCheapest && cheapestStation != null) {
            listener.onTipClick(cheapestStation, "CheapestStation");
        } else if (v == tipNearest && nearestStation != null) {
            listener.onTipClick(nearestStation, "NearestStation");
        }
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;

    }

    public void setTips(GasStation cheapestStation, GasStation nearestStation, Forecast forecast) {

        this.cheapestStation = cheapestStation;
        this.nearestStation = nearestStation;

        tipCheapest.setTip(cheapestStation, 0);
        tipNearest.setTip(nearestStation, 1);
        tipProjected.setForecast(forecast);
    }

    public interface OnTipClickListener {

        void onTipClick(GasStation station, String analyticsLabel);
    }
}

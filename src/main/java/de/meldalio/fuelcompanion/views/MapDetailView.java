/*
 * Detail card for one gas station that shows its name, primary fuel price, address and distance,
 * plus a tip badge picked by the station type constants defined in MapMarkerView. init inflates
 * the layout and looks up the child views once, and setGasStation then fills them in on each call.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.tanken.R;

public class MapDetailView extends LinearLayout {

    private DigitView price;
    private TextView  tip;
    private TextView  name;
    private TextView  address;
    private TextView  distance;

    public MapDetailView(Context context) {
        this(context, null);
    }

    public MapDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A null station returns at once and leaves the previous contents in place.
     */
    public void setGasStation(GasStation station, int tipType) {
        if (station == null) {
            return;
        }

        name.setText(station.getName());

        // With no primary fuel the price is not set, so the DigitView keeps whatever it showed
        // before.
        if (station.getPrimaryFuel() != null) {
            price.setPrice(station.getPrimaryFuel().getPrice());
        }

        // closed or obsolete
        if (tipType == MapMarkerView.STATION_TYPE_CLOSED || tipType == MapMarkerView.STATION_TYPE_OBSOLETE) {
            price.setPrice(-1.0F);
        }

        address.setText(station.getAddress());

        distance.setText(station.getReadableDistance());

        setupTip(tipType);

    }

    private void init() {
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_map_detail_fc, this);
        setOrientation(VERTICAL);

        setBackgroundResource(R.drawable.bg_map_detail);

        name = (TextView) findViewById(R.id.detail_name);
        tip = (TextView) findViewById(R.id.detail_tip);
        price = (DigitView) findViewById(R.id.detail_price);
        address = (TextView) findViewById(R.id.detail_address);
        distance = (TextView) findViewById(R.id.detail_distance);
    }

    private void setupTip(int station_type) {
        // Each of the four known types shows the tip; STATION_TYPE_NONE (-1) and any other value
        // hide it, e.g. tipType 1 shows the nearest label with its badge and icon.
        switch (station_type) {
        case MapMarkerView.STATION_TYPE_CHEAPEST:
            setupTipTitle(R.string.marker_label_cheapest, R.drawable.tipp1_badge_small, R.drawable.icon_tipp1);
            break;
        case MapMarkerView.STATION_TYPE_NEAREST:
            setupTipTitle(R.string.marker_label_nearest, R.drawable.tipp2_badge_small, R.drawable.icon_tipp3);
            break;
        case MapMarkerView.STATION_TYPE_CLOSED:
            setupTipTitle(R.string.marker_label_closed, R.drawable.tipp4_badge_map, R.drawable.icon_tipp5);
            break;
        case MapMarkerView.STATION_TYPE_OBSOLETE:
            setupTipTitle(R.string.marker_label_obsolete, R.drawable.tipp4_badge_map, R.drawable.icon_tipp4);
            break;
        default:
            tip.setVisibility(GONE);
        }
    }

    /**
     * Makes the tip visible again after a previous call may have hidden it; the icon is set as the
     * left drawable at its intrinsic size.
     */
    private void setupTipTitle(int title, int background, int icon) {
        tip.setVisibility(VISIBLE);
        tip.setText(title);
        tip.setBackgroundResource(background);
        tip.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

}

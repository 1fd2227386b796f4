/*
 * Map marker layout that shows a station's price on a coloured background, its brand logo, and a
 * label badge for the cheapest or nearest station. It also defines the station type constants that
 * MapDetailView uses to pick its tip.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.tanken.R;

public class MapMarkerView extends RelativeLayout {

    /**
     * STATION_TYPE_NONE is not handled by name in setStationType and takes its default branch,
     * giving a grey marker with no label.
     */
    public static final int STATION_TYPE_NONE     = -1;
    public static final int STATION_TYPE_CHEAPEST = 0;
    public static final int STATION_TYPE_NEAREST  = 1;
    public static final int STATION_TYPE_CLOSED   = 2;
    public static final int STATION_TYPE_OBSOLETE = 3;

    private TextView        label;
    private DigitView       price;
    private ImageView       brand;

    /**
     * The views are inflated and looked up here, so setGasStation can use them straight away.
     */
    public MapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_map_marker_fc, this, true);

        label = (TextView) findViewById(R.id.marker_label);
        brand = (ImageView) findViewById(R.id.marker_brand);
        price = (DigitView) findViewById(R.id.marker_price);
    }

    /**
     * A null station returns at once and leaves the marker as it was.
     */
    public void setGasStation(GasStation station, Bitmap brandImage, int stationType) {
        if (station == null) {
            return;
        }

        // Without a primary fuel the price shows the placeholder of a closed station.
        if (station.getPrimaryFuel() != null) {
            price.setPrice(station.getPrimaryFuel().getPrice());
        } else {
            price.setPrice(-1.0F);
        }

        // Sets grey first as the base background; setStationType then replaces it for cheapest,
        // nearest, closed and obsolete stations.
        price.setBackgroundResource(R.drawable.map_marker_grey);
        setStationType(stationType);
        // With no brand bitmap, the station_default drawable is shown instead.
        if (brandImage != null) {
            brand.setImageBitmap(brandImage);
        } else {
            brand.setImageResource(R.drawable.station_default);
        }
    }

    private void setStationType(int stationType) {

        // Every branch sets both the price background and the label visibility, so no styling is
        // carried over from an earlier call.
        switch (stationType) {
        case STATION_TYPE_CHEAPEST:
            price.setBackgroundResource(R.drawable.map_marker_green);
            label.setText(R.string.marker_label_cheapest);
            label.setBackgroundResource(R.drawable.map_marker_badge_green);
            label.setVisibility(View.VISIBLE);
            break;
        case STATION_TYPE_NEAREST:
            price.setBackgroundResource(R.drawable.map_marker_orange);
            label.setText(R.string.marker_label_nearest);
            label.setBackgroundResource(R.drawable.map_marker_badge_orange);
            label.setVisibility(View.VISIBLE);
            break;
        case STATION_TYPE_CLOSED:
        case STATION_TYPE_OBSOLETE:
            // Closed and obsolete share this branch and override any real price with -1.0F, e.g.
            // an obsolete station with a primary fuel still shows the placeholder.
            price.setPrice(-1.0F);
            price.setBackgroundResource(R.drawable.map_red);
            label.setVisibility(View.GONE);
            break;
        default:
            price.setBackgroundResource(R.drawable.map_marker_grey);
            label.setVisibility(View.GONE);
        }
    }
}

/*
 * Card for one recommended gas station. setTip sets a heading and icon for the tip kind, then
 * fills in the brand, the readable distance and the primary fuel's price, or blanks them when no
 * station is given.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.tanken.R;

public class SingleTipView extends RelativeLayout {

    /**
     * Tip kinds accepted by setTip; any other value makes setTipType throw.
     */
    public static final int TIP_TYPE_CHEAPEST = 0;
    public static final int TIP_TYPE_NEAREST = 1;

    private TextView title;
    private TextView brand;
    private TextView distance;
    private DigitView price;

    public SingleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with attach set to true, so the layout's views become children of this view and
        // the lookups below find them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_tip, this, true);

        title = (TextView) findViewById(R.id.tip_title);
        brand = (TextView) findViewById(R.id.tip_brand);
        distance = (TextView) findViewById(R.id.tip_distance);
        price = (DigitView) findViewById(R.id.tip_price);
    }

    public void setTip(GasStation gasStation, int tipType) {
        // The heading is set before the fields, so an invalid tip type throws before any field
        // changes.
        setTipType(tipType);

        // A null station blanks the brand and distance and shows a price of 0.
        if (gasStation == null) {
            brand.setText("");
            distance.setText("");
            price.setPrice(0.0f);
        } else {
            String brandName = gasStation.getBrand();
            Fuel primaryFuel = gasStation.getPrimaryFuel();
            brand.setText(brandName);
            distance.setText(gasStation.getReadableDistance());
            // A station without a primary fuel shows a price of 0.
            if (primaryFuel != null) {
                price.setPrice(primaryFuel.getPrice());
            } else {
                price.setPrice(0.0f);
            }
        }
    }

    private void setTipType(int tipType) {
        switch (tipType) {
            case TIP_TYPE_CHEAPEST:
                title.setText(R.string.location_tip_title_cheapest);
                title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tipp1, 0, 0);
                break;
            case TIP_TYPE_NEAREST:
                title.setText(R.string.location_tip_title_nearest);
                title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tipp3, 0, 0);
                break;
            default:
                // Reached for any value other than the two tip constants.
                throw new IllegalStateException("Illegal tip type");
        }
    }
}

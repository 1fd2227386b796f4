/*
 * One editable row for a fuel type: it shows the type's name and current price and offers a text
 * field for a new price. Data passed to the four-argument constructor is shown right after
 * inflation. The other constructors leave name and price null and isLast false, so the row shows
 * the no-price text and a visible bottom line. Callers read the entered value back with
 * getNewFuelPrice.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

import java.util.Locale;

public class EditFuelPriceView extends FrameLayout {

    private EditText fuelPriceEdited;
    private String name;
    private Float price;
    private boolean isLast;

    public EditFuelPriceView(@NonNull Context context, String name, Float price, boolean isLast) {
        super(context);
        this.name = name;
        // The fields must be assigned before init, since setData reads them right away.
        this.price = price;
        this.isLast = isLast;
        init();
    }

    public EditFuelPriceView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditFuelPriceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditFuelPriceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_fuel_price,this,true);
        setData();
    }

    private void setData() {
        fuelPriceEdited = (EditText) findViewById(R.id.fuel_price_edited);
        TextView fuelName = (TextView) findViewById(R.id.fuel_name);
        TextView fuelPrice = (TextView) findViewById(R.id.fuel_price);

        fuelName.setText(name);
        if(price != null) {
            // A price of 1.5 is shown as "1.5", a space, and the currency symbol string.
            fuelPrice.setText(String.format(Locale.getDefault(), "%s %s", String.valueOf(price),
                    getContext().getString(R.string.fuel_price_currency_symbol)));
        }
        else {
            fuelPrice.setText(getContext().getString(R.string.fuel_price_none));
        }

        // The last row hides its separator but keeps its space, because INVISIBLE views still take
        // part in layout.
        findViewById(R.id.item_price_bottom_line).setVisibility(isLast?INVISIBLE:VISIBLE);
    }

    @Nullable
    public Float getNewFuelPrice() {
        if(fuelPriceEdited != null) {
            String newPrice = fuelPriceEdited.getText().toString();
            // The unbraced if covers the whole try block, so empty text skips parsing and returns
            // null. Float.parseFloat expects a dot, so "1,5" fails and also yields null instead of
            // an error.
            if(!TextUtils.isEmpty(newPrice))
            try {
                return Float.parseFloat(newPrice);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public String getFuelName() {
        return name;
    }

    @Nullable
    public Float getFuelPrice() {
        return price;
    }

}

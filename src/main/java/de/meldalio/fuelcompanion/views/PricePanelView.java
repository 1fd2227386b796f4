/*
 * Shows a gas station's fuel prices in one of two fixed layouts, chosen by a boolean styled
 * attribute that selects both the inflated layout and which fuel kinds are wired up. After
 * inflation, three maps keyed by the fuel kind string link each kind to its headline view, its
 * price DigitView and its last-update TextView. setFuels walks the station's fuels and fills the
 * views for each kind present in those maps. The attribute must be read before inflation, because
 * init and createMappings both branch on isPrimary.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Maps;

import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.Date;
import java.util.HashMap;

public class PricePanelView extends RelativeLayout {

	private static final String FUEL_TYPE_SUPER = "Super";

	private static final String FUEL_TYPE_SUPER_E10 = "Super E10";

	private static final String FUEL_TYPE_LKW_DIESEL = "Lkw-Diesel";

	private static final String FUEL_TYPE_DIESEL = "Diesel";

	private static final String FUEL_TYPE_SUPER_PLUS = "SuperPlus";

	private static final String FUEL_TYPE_ERDGAS = "Erdgas";

	private static final String FUEL_TYPE_AUTO_GAS = "Autogas";

	private static final String FUEL_TYPE_BIO_DIESEL = "Biodiesel";

	private static final String FUEL_TYPE_DIESEL_PLUS = "DieselPlus";

	/**
	 * Keys must equal Fuel.getKind() exactly (for example "Super E10"), or the fuel is never
	 * displayed; the same key set is used in all three maps.
	 */
	private HashMap<String, View> fuelMap;

	private HashMap<String, DigitView> priceMap;

	private HashMap<String, TextView> updatedMap;
	
	/**
	 * Set from the first styleable attribute; stays true when the attribute is absent.
	 */
	private boolean isPrimary;

	public PricePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before init(); otherwise isPrimary would still hold its field default false and
		// the secondary layout would be inflated.
		obtainStyledAttributes(context, attrs);
		init();
	}

	/**
	 * A null station leaves every view untouched. Views for kinds the station does not list keep
	 * whatever they showed before, since nothing here resets them.
	 */
	public void setFuels(@Nullable GasStation station) {
		
		if (station == null) {
			return;
		}

		for (Fuel fuel : station.getFuels()) {
			updatePriceOfFuel(station, fuel);
		}

	}

	private void updatePriceOfFuel(@Nullable final GasStation station, final Fuel fuel) {
		String fuelType = fuel.getKind();
		View headlineView = fuelMap.get(fuelType);
		DigitView priceView = priceMap.get(fuelType);
		TextView headlineUpdateTime = updatedMap.get(fuelType);

		// Kinds that belong to the other panel variant, or that are unknown, have no entry and are
		// skipped here.
		if (headlineView == null || priceView == null || headlineUpdateTime == null) {
			return;
		}

		// The headline is enabled even when the price below ends up hidden, so the kind still
		// shows as offered by this station.
		headlineView.setEnabled(true);
		// For example, price 0 at an open station, or any price at a closed one, passes -1 to the
		// DigitView and blanks the update time.
		if (isPriceIrrelevant(station, fuel) || !Utils.isFuelSupported(fuel.getKind())) {
			priceView.setPrice(-1);
			headlineUpdateTime.setText("");
			return;
		}

		priceView.setPrice(fuel.getPrice());
		// The timestamp is taken as epoch milliseconds, as the Date(long) constructor expects.
		headlineUpdateTime.setText(TimeUtils.getReadableTimeDate(getResources(), new Date(fuel.getTimestamp()), null));

	}

	/**
	 * Must run after inflation, because findViewById only searches the inflated children. An id
	 * missing from the layout stores null, which updatePriceOfFuel treats as unmapped.
	 */
	private void createMappings() {
		fuelMap = Maps.newHashMap();
		priceMap = Maps.newHashMap();
		updatedMap = Maps.newHashMap();
		
		if(isPrimary) {
			fillPrimaryFuelMap();
			fillPrimaryPriceMap();
			fillPrimaryUpdateMap();
		} else {
			fillSecondaryFuelMap();
			fillSecondaryPriceMap();
			fillSecondaryUpdateMap();
		}

	}

	private void fillPrimaryFuelMap() {
		fuelMap.put(FUEL_TYPE_SUPER_PLUS, findViewById(R.id.headline_super_plus));
		fuelMap.put(FUEL_TYPE_DIESEL, findViewById(R.id.headline_diesel));
		fuelMap.put(FUEL_TYPE_SUPER, findViewById(R.id.headline_super));
		fuelMap.put(FUEL_TYPE_LKW_DIESEL, findViewById(R.id.headline_lkw_diesel));
		fuelMap.put(FUEL_TYPE_SUPER_E10, findViewById(R.id.headline_super_e10));
	}

	private void fillPrimaryPriceMap() {
		priceMap.put(FUEL_TYPE_DIESEL, (DigitView) findViewById(R.id.price_diesel));
		priceMap.put(FUEL_TYPE_SUPER, (DigitView) findViewById(R.id.price_super));
		priceMap.put(FUEL_TYPE_LKW_DIESEL, (DigitView) findViewById(R.id.price_lkw_diesel));
		priceMap.put(FUEL_TYPE_SUPER_E10, (DigitView) findViewById(R.id.price_super_e10));
		priceMap.put(FUEL_TYPE_SUPER_PLUS, (DigitView) findViewById(R.id.price_super_plus));
	}

	private void fillPrimaryUpdateMap() {
		updatedMap.put(FUEL_TYPE_SUPER_PLUS, (TextView) findViewById(R.id.last_update_super_plus));
		updatedMap.put(FUEL_TYPE_DIESEL, (TextView) findViewById(R.id.last_update_diesel));
		updatedMap.put(FUEL_TYPE_SUPER, (TextView) findViewById(R.id.last_update_super));
		updatedMap.put(FUEL_TYPE_LKW_DIESEL, (TextView) findViewById(R.id.last_update_lkw_diesel));
		updatedMap.put(FUEL_TYPE_SUPER_E10, (TextView) findViewById(R.id.last_update_super_e10));
	}
	
	private void fillSecondaryFuelMap() {
		fuelMap.put(FUEL_TYPE_DIESEL_PLUS, findViewById(R.id.headline_diesel_plus));
		fuelMap.put(FUEL_TYPE_BIO_DIESEL, findViewById(R.id.headline_bio_diesel));
		fuelMap.put(FUEL_TYPE_AUTO_GAS, findViewById(R.id.headline_auto_gas));
		fuelMap.put(FUEL_TYPE_ERDGAS, findViewById(R.id.headline_erdgas));
	}

	private void fillSecondaryPriceMap() {
		priceMap.put(FUEL_TYPE_DIESEL_PLUS, (DigitView) findViewById(R.id.price_diesel_plus));
		priceMap.put(FUEL_TYPE_BIO_DIESEL, (DigitView) findViewById(R.id.price_bio_diesel));
		priceMap.put(FUEL_TYPE_AUTO_GAS, (DigitView) findViewById(R.id.price_auto_gas));
		priceMap.put(FUEL_TYPE_ERDGAS, (DigitView) findViewById(R.id.price_erdgas));
	}

	private void fillSecondaryUpdateMap() {
		updatedMap.put(FUEL_TYPE_DIESEL_PLUS, (TextView) findViewById(R.id.last_update_diesel_plus));
		updatedMap.put(FUEL_TYPE_BIO_DIESEL, (TextView) findViewById(R.id.last_update_bio_diesel));
		updatedMap.put(FUEL_TYPE_AUTO_GAS, (TextView) findViewById(R.id.last_update_auto_gas));
		updatedMap.put(FUEL_TYPE_ERDGAS, (TextView) findViewById(R.id.last_update_erdgas));
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if(isPrimary) {
			inflater.inflate(R.layout.view_price_panel_primary, this);
		} else {
			inflater.inflate(R.layout.view_price_panel_secondary, this);
		}

		createMappings();
	}

	/**
	 * Caller must pass a non-null station. The result is true when the price is zero or negative,
	 * the fuel is marked obsolete, or the station is closed.
	 */
	private boolean isPriceIrrelevant(final GasStation station, final Fuel fuel) {
		return fuel.getPrice() <= 0 || fuel.isObsolete() || !station.isOpen();
	}
	
	private void obtainStyledAttributes(Context context, AttributeSet attrs) {
	    final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.PricePanelView);
	    // Index 0 is the first attribute declared in the PricePanelView styleable.
	    isPrimary = styledAttributes.getBoolean(0, true);
	    
	    // The TypedArray is returned to the pool once the value has been read, so it must not be
	    // used after this.
	    styledAttributes.recycle();
	}

}

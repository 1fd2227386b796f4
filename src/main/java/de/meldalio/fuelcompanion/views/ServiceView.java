/*
 * Table of service icons that turns on the icons for the services named in a comma-separated
 * string. init inflates the table, maps each service key to its icon view, and builds the Splitter
 * that setServices uses.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import de.meldalio.tanken.R;

import java.util.HashMap;

public class ServiceView extends TableLayout {

	private static final String SERVICE_CELL_PHONE = "cell_phone";

	private static final String SERVICE_TRAILER_BAY = "trailer_parking";

	private static final String SERVICE_TIRE_AIR = "tire_air";

	private static final String SERVICE_CAR_REPAIR = "car_repair";

	private static final String CAR_WASH_WITH_BOOKING = "car_wash_with_booking";

	private static final String SERVICE_CAR_WASH = "car_wash";

	private static final String SERVICE_WC = "wc";

	private static final String SERVICE_FOOD = "food";

	private static final String SERVICE_FOOD_TO_GO = "food_to_go";

	private static final String SERVICE_CONVENIENCE_STORE = "convenience_store";

	private static final String SERVICE_SHOWER = "shower";

	private static final String SERVICE_BABY_CHANGING = "baby_changing";

	private static final int SERVICE_MAPPING_COUNT = 13;

	private Splitter splitter;

	private HashMap<String, View> serviceMap;

	String COMMA_DELIMITER = ",";

	public ServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Icons are only ever enabled, never disabled, so a second call adds to the first. Guava's
	 * Splitter does not trim, so "wc, food" yields " food", which matches nothing; unknown keys
	 * are ignored.
	 */
	public void setServices(String services) {

		for (String service : splitter.split(services)) {
			View serviceIcon = serviceMap.get(service);
			if (serviceIcon != null) {
				serviceIcon.setEnabled(true);
			}
		}
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_service, this);
		// Stretches every column so the icons share the table width evenly.
		setStretchAllColumns(true);

		serviceMap = Maps.newHashMapWithExpectedSize(SERVICE_MAPPING_COUNT);
		serviceMap.put(SERVICE_CONVENIENCE_STORE, findViewById(R.id.service_icon_store));
		serviceMap.put(SERVICE_FOOD_TO_GO, findViewById(R.id.service_icon_food_to_go));
		serviceMap.put(SERVICE_FOOD, findViewById(R.id.service_icon_food));
		serviceMap.put(SERVICE_WC, findViewById(R.id.service_icon_wc));
		serviceMap.put(SERVICE_CAR_WASH, findViewById(R.id.service_icon_car_wash));
		// The booking car-wash key enables the icon with the id service_icon_laundry.
		serviceMap.put(CAR_WASH_WITH_BOOKING, findViewById(R.id.service_icon_laundry));
		serviceMap.put(SERVICE_CAR_REPAIR, findViewById(R.id.service_icon_car_repair));
		serviceMap.put(SERVICE_TIRE_AIR, findViewById(R.id.service_icon_tire_air));
		serviceMap.put(SERVICE_TRAILER_BAY, findViewById(R.id.service_icon_trailer_bay));
		serviceMap.put(SERVICE_CELL_PHONE, findViewById(R.id.service_icon_cell_phone));
		serviceMap.put(SERVICE_SHOWER, findViewById(R.id.service_icon_shower));
		serviceMap.put(SERVICE_BABY_CHANGING, findViewById(R.id.service_icon_baby_changing));

		// Built last, so setServices must not be called before the constructor finishes.
		splitter = Splitter.on(COMMA_DELIMITER);
	}
}

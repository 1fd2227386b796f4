package de.meldalio.fuelcompanion.model;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class represents a search object.
 * 
 */
@Root(name = "search", strict = false)
public class Search implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Gas stations
	 */
	@ElementList(required = false)
	private ArrayList<GasStation> gasStations;
	@Element(required = false)
	private Forecast forecast;

	public Search() {
		// Starts empty so that getValidGasStations iterates nothing when no stations are set.
		gasStations = new ArrayList<GasStation>();
	}

	public Forecast getForecast() {
		return forecast;
	}

	public ArrayList<GasStation> getGasStations() {
		return gasStations;
	}

	public void setGasStations(ArrayList<GasStation> gasStations) {
		this.gasStations = gasStations;
	}

	/**
	 * Returns list of valid gas stations. Removes all gas stations without
	 * valid fuel types.
	 * 
	 * @return valid gas stations
	 */
	public ArrayList<GasStation> getValidGasStations() {
		long currentTimeMillis = new Date().getTime();

		ArrayList<GasStation> validGasStations = new ArrayList<GasStation>();

		long diffTimestamp = 0;
		boolean isValidType = false;
		long validTimeout = 0;
		// Check all gas stations to be valid, i.e. having at least one valid
		// fuel type of current search
		for (GasStation gasStation : gasStations) {
			ArrayList<Fuel> validFuels = new ArrayList<Fuel>();
			for (Fuel fuel : gasStation.getFuels()) {
				// autogas and erdgas have a valid timeout of 12 weeks, all others of 1 week
				isValidType = !TextUtils.isEmpty(fuel.getKind())
						&& (fuel.getKind().equalsIgnoreCase("Autogas") || fuel.getKind()
								.equalsIgnoreCase("Erdgas"));

				diffTimestamp = currentTimeMillis - fuel.getTimestamp();
				// 7257600000 ms is 12 weeks, for Autogas and Erdgas. 604800000 ms is 7 days, for
				// all other kinds, including an empty kind.
				validTimeout = isValidType ? 7257600000L
						: 604800000L;

				// A fuel exactly as old as its timeout is dropped. A timestamp in the future gives
				// a negative age and is kept.
				if (validTimeout > diffTimestamp) {
					validFuels.add(fuel);
				} else {
					DebugingUtils.d(this, "Removed fuel because of age, difference = "
							+ diffTimestamp);
				}
			}
			// Changes the station in place, so stations left out of the result also lose their
			// outdated fuels.
			gasStation.setFuels(validFuels);

			// A station is kept only if fuels remain and its primary fuel exists and is not
			// obsolete.
			if (gasStation.getFuels() != null && !gasStation.getFuels().isEmpty()
					&& gasStation.getPrimaryFuel() != null
					&& !gasStation.getPrimaryFuel().isObsolete()) {
				validGasStations.add(gasStation);
			} else {
				DebugingUtils.d(this,
						"Removed gas station because it had no valid fuels, gas station = "
								+ gasStation.getName());
			}
		}
		return validGasStations;
	}
}

package de.meldalio.fuelcompanion.model;

import de.meldalio.fuelcompanion.tools.TimeUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This class represents the opening time for a gas station. Only one day and
 * starting and ending time will be stored in one object.
 * 
 */
@Root(name = "openingTime", strict = false)
public class OpeningTime implements Serializable {

	public static final String DAY_START = "00:00";
	/**
	 * Non-stop means exactly 00:00 to 24:00. Any other pair, or a null value, is not non-stop.
	 */
	public static final String DAY_END = "24:00";

	private static final long serialVersionUID = 1L;

	/**
	 * Day of the week
	 */
	@Attribute(required = false)
	private int day;
	/**
	 * Format HH:MM
	 */
	@Attribute(required = false)
	private String from;
	/**
	 * Format HH:MM
	 */
	@Attribute(required = false)
	private String till;

	public int getDay() {
		return day;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from){
		this.from = from;
	}
	
	public String getReadableDay() {
		return TimeUtils.getReadableDay(day);
	}

	/**
	 * 
	 * @return e.g. 07:00-19:00
	 */
	public String getReadableOpeningTime() {
		// A null from or till shows as the text "null".
		return from + "-" + till;
	}

	public String getTill() {
		return till;
	}


	
	/**
	 * Just compares time values
	 * 
	 * @param openingTime
	 */
	public boolean hasSameOpeningTime(OpeningTime openingTime) {
		if (openingTime == null)
			return false;

		// The day is ignored. This object's from and till must be non-null; the argument's may be
		// null and then compare unequal.
		if (from.equals(openingTime.getFrom()) && till.equals(openingTime.getTill()))
			return true;
		else
			return false;
	}

	public boolean isNonStop() {
		return DAY_START.equals(from) && DAY_END.equals(till);
	}

}

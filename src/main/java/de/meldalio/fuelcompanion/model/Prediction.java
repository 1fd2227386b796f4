/*
 * A price prediction for one day, read from XML through Simple framework attributes; predictions
 * sort by price alone.
 */
package de.meldalio.fuelcompanion.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This class represents a prediction object, used to predict fuel prices
 */
@Root(name = "prediction", strict = false)
public class Prediction implements Serializable, Comparable<Prediction> {
	public static final int PRIME = 31;

	private static final long serialVersionUID = 1L;

	/**
	 * Day for prediction
	 */
	@Attribute(required = false)
	private int day;
	/**
	 * Price for prediction
	 */
	@Attribute(required = false)
	private float price;

	@Override
	public int compareTo(Prediction another) {
		// Ordering ignores the day, so two predictions with equal price compare as 0 while equals
		// may still report them as different.
		return Float.compare(price, another.price);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Prediction))
			return false;
		Prediction that = (Prediction) o;
		if (this.day != that.day || this.price != that.price)
			return false;
		return true;
	}

	public int getDay() {
		return day;
	}


	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	@Override
	public int hashCode() {
		int result = day * PRIME;
		// Price 0 maps to 0 rather than to its bits, so 0.0f and -0.0f, which equals treats as the
		// same, hash alike; day 2 with price 0 gives 62.
		result = result + ((price != 0) ? (Float.floatToIntBits(price)) : (0));
		return result;
	}

}

/*
 * Holds the settings shared by every kind of search profile and converts them to and from database
 * rows. createProfile reads the type column of a Cursor row and hands the row to the matching
 * subclass constructor, which first calls the Cursor constructor here for the shared columns.
 * toContentValues writes those same columns plus the type code, and subclasses append their own.
 * flattenAddress and parseAddress turn an Address into a semicolon-separated string and back.
 * Subclasses use these two methods both for storage and for serialization.
 */
package de.meldalio.fuelcompanion.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class represents a profile, containing all user specific preferences.
 */
public abstract class Profile implements Serializable {

	private static final long serialVersionUID = -5009068963806928124L;

	/**
	 * Type codes stored in the I_TYPE column; createProfile and toContentValues must agree on
	 * them.
	 */
	public static final int TYPE_LOCATION = 0;
	public static final int TYPE_ROUTE = 1;
	public static final int TYPE_FAVORITE = 2;

	public static final String I_ID = "id";
	public static final String I_INDEX = "profileindex";
	public static final String I_TYPE = "profiletype";
	public static final String S_FUELTYPE = "fueltype";
	public static final String I_SORT_BY = "sortby";
		public static final int SORT_BY_PRICE = 0;
		public static final int SORT_BY_DISTANCE = 1;
	public static final String F_RANGE = "range";
	public static final String I_PRICEAGE = "priceage";
	public static final String S_PROFILENAME = "profilename";

	/**
	 * Id of profile
	 */
	private long id;
	/**
	 * Fuel type
	 */
	private String fuelType;
	/**
	 * Index
	 */
	private int index;
	/**
	 * Sort by: price or distance
	 */
	private int sortBy;
	/**
	 * Range of search
	 */
	private float range;
	/**
	 * Price age, how old the prices may be
	 */
	private int priceAge;
	/**
	 * Profile name, e.g. 'home'
	 */
	private String profileName;

	/**
	 * A new profile gets the current time in milliseconds as its id, so two created in the same
	 * millisecond share one id.
	 */
	public Profile() {
		id = System.currentTimeMillis();
	}

	public Profile(Cursor c) throws ProfileCreationException {
		this.id = c.getLong(c.getColumnIndex(I_ID));
		this.index = c.getInt(c.getColumnIndex(I_INDEX));
		this.profileName = c.getString(c.getColumnIndex(S_PROFILENAME));
		this.fuelType = c.getString(c.getColumnIndex(S_FUELTYPE));
		this.sortBy = c.getInt(c.getColumnIndex(I_SORT_BY));
		this.range = c.getFloat(c.getColumnIndex(F_RANGE));
		this.priceAge = c.getInt(c.getColumnIndex(I_PRICEAGE));

		// A row without a name or fuel type is rejected after all columns have been read.
		if (TextUtils.isEmpty(this.profileName) == true || TextUtils.isEmpty(this.fuelType) == true)
			throw new ProfileCreationException();
	}

	public static Profile createProfile(Cursor c) throws ProfileCreationException {
		int type = c.getInt(c.getColumnIndex(I_TYPE));
		// Any type code other than the three known ones raises an unchecked
		// IllegalArgumentException rather than ProfileCreationException, so callers catching only
		// the latter will not catch it.
		if (type == TYPE_ROUTE)
			return new RouteProfile(c);
		else if(type == TYPE_LOCATION)
			return new LocationProfile(c);
		else if (type == TYPE_FAVORITE)
			return new FavoriteProfile(c);
		else
			throw new IllegalArgumentException(String.format("Unknown ProfileType: %d", type));
	}

	protected static String flattenAddress(Address address) {
		if (address == null)
			return null;
		// Layout is latitude;longitude;locality followed by one field per address line, e.g.
		// 52.5;13.4;Berlin;Main St 1. A null locality leaves the third field empty. An address
		// with no lines (max index -1) ends right after the locality field.
		final String separator = ";";
		StringBuilder s = new StringBuilder();
		s.append(address.getLatitude());
		s.append(separator);
		s.append(address.getLongitude());
		s.append(separator);
		if (address.getLocality() != null)
			s.append(address.getLocality());
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			s.append(separator);
			s.append(address.getAddressLine(i));
		}
		return s.toString();
	}

	protected static Address parseAddress(String string) {
		final String separator = ";";
		if (string == null) {
			return null;
		}
		// The Address is built for the default locale, not for the locale it was created with.
		Address address = new Address(Locale.getDefault());
		String[] strings = string.split(separator);
		address.setLatitude(Double.parseDouble(strings[0]));
		address.setLongitude(Double.parseDouble(strings[1]));
		// String.split drops trailing empty fields, so 52.5;13.4; yields two parts and the
		// locality becomes null, as does an empty third field in 52.5;13.4;;Main St 1.
		if (strings.length >= 3 && TextUtils.isEmpty(strings[2]) == false) {
			address.setLocality(strings[2]);
		} else {
			address.setLocality(null);
		}

		// Fields from index 3 onward become address lines starting at 0, restoring the order
		// flattenAddress wrote.
		if(strings.length > 3){
			for (int i = 3; i < strings.length; i++) {
				address.setAddressLine(i - 3, strings[i]);
			}
		}

		return address;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Profile other = (Profile) obj;
		if (fuelType == null) {
			if (other.fuelType != null)
				return false;
		} else if (!fuelType.equals(other.fuelType))
			return false;
		if (id != other.id)
			return false;
		if (index != other.index)
			return false;
		if (priceAge != other.priceAge)
			return false;
		if (profileName == null) {
			if (other.profileName != null)
				return false;
		} else if (!profileName.equals(other.profileName))
			return false;
		// Range is compared by bit pattern, matching hashCode, so NaN equals NaN but 0.0f and
		// -0.0f differ.
		if (Float.floatToIntBits(range) != Float.floatToIntBits(other.range))
			return false;
		if (sortBy != other.sortBy)
			return false;
		return true;
	}

	/**
	 * @return the fuelType
	 */
	public String getFuelType() {
		return fuelType;
	}

	/**
	 * @param fuelType
	 *            the fuelType to set
	 */
	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the priceAge
	 */
	public int getPriceAge() {
		return priceAge;
	}

	/**
	 * @param priceAge
	 *            the priceAge to set
	 */
	public void setPriceAge(int priceAge) {
		this.priceAge = priceAge;
	}

	/**
	 * @return the profileName
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * @param profileName
	 *            the profileName to set
	 */
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * @return the range
	 */
	public float getRange() {
		return range;
	}

	/**
	 * @param range
	 *            the range to set
	 */
	public void setRange(float range) {
		this.range = range;
	}

	/**
	 * @return the sortBy
	 */
	public int getSortBy() {
		return sortBy;
	}

	/**
	 * @param sortBy
	 *            the sortBy to set
	 */
	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fuelType == null) ? 0 : fuelType.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + index;
		result = prime * result + priceAge;
		result = prime * result + ((profileName == null) ? 0 : profileName.hashCode());
		result = prime * result + Float.floatToIntBits(range);
		result = prime * result + sortBy;
		return result;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(I_ID, id);
		cv.put(S_PROFILENAME, profileName);
		cv.put(S_FUELTYPE, fuelType);
		cv.put(I_INDEX, index);
		// The first matching instanceof decides the code, so the order of these tests matters for
		// any class matching several; no type column is written for other subclasses.
		if (this instanceof RouteProfile)
			cv.put(I_TYPE, TYPE_ROUTE);
		else if (this instanceof FavoriteProfile)
			cv.put(I_TYPE, TYPE_FAVORITE);
		else if (this instanceof LocationProfile)
			cv.put(I_TYPE, TYPE_LOCATION);
		cv.put(I_SORT_BY, sortBy);
		cv.put(F_RANGE, range);
		cv.put(I_PRICEAGE, priceAge);
		return cv;
	}
	
	@Override
	public abstract Profile clone();
}

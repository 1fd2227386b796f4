/*
 * A profile that searches around one stored address, adding that address to the fields kept by
 * Profile. Address sits in a transient field, so it is persisted as the flattened string from
 * Profile.flattenAddress. That string is used both in database rows (toContentValues and the
 * Cursor constructor) and in Java serialization (writeObject and readObject). Equality and hashing
 * add only the latitude and longitude to the inherited fields. The class also serves as a
 * SubscribableProfile, using its id as both profile id and subscription id.
 */
package de.meldalio.fuelcompanion.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;

import de.meldalio.tanken.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a profile for searching fuel station at a certain
 * location
 */
public class LocationProfile extends Profile implements Serializable, SubscribableProfile {
	private static final long serialVersionUID = 4043455568366760314L;

	private static final String ALARM_TYPE_LOCATION = "ALARM_LOCATION";
	static final String S_ADDRESS = "address";
	
	/**
	 * Address of this location profile
	 */
	private transient Address address;

	public LocationProfile() {

	}

	/**
	 * Reads the shared columns through Profile, then the address column; a null column gives a
	 * null address, which rejects the row.
	 */
	public LocationProfile(Cursor c) throws ProfileCreationException {
		super(c);
		this.address = parseAddress(c.getString(c.getColumnIndex(S_ADDRESS)));
		if (this.address == null)
			throw new ProfileCreationException();
	}

	/*
	 * (non-Javadoc)
	 * @see de.meldalio.fuelcompanion.model.Profile#clone()
	 */
	@Override
	public LocationProfile clone() {
		// Copies every field, the id included; the Address object is shared, not duplicated, so
		// changing it through either profile affects both.
		LocationProfile p = new LocationProfile();
		p.setId(this.getSubscribeId());
		p.setAddress(this.getAddress());
		p.setFuelType(this.getFuelType());
		p.setIndex(this.getIndex());
		p.setSortBy(this.getSortBy());
		p.setRange(this.getRange());
		p.setPriceAge(this.getPriceAge());
		p.setProfileName(this.getProfileName());
		return p;

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (super.equals(o)==false)
			return false;
		if (getClass() != o.getClass())
			return false;
		LocationProfile other = (LocationProfile) o;
		Address oAddress = other.getAddress();
		// A null address equals only another null address; locality and address lines are never
		// compared.
		if (this.address == null || oAddress == null)
			return this.address == oAddress;
		if (this.address.getLongitude() != oAddress.getLongitude() || this.address.getLatitude() != oAddress.getLatitude())
			return false;
		return true;
	}

	@Override
	public long getProfileId() {
		return getId();
	}
	
	@Override
	public long getSubscribeId() {
		return getId();
	}

	@Override
	public Address getAddress() {
		return address;
	}

	/**
	 * Sets the address of this profile
	 * 
	 * @param address
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

	/*
	 * (non-Javadoc)
	 * @see de.meldalio.fuelcompanion.model.Profile#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hash only the coordinates that equals compares; adding 0.0 maps -0.0 to 0.0.
		result = prime * result + ((address == null) ? 0 : Double.valueOf(address.getLatitude() + 0.0).hashCode());
		result = prime * result + ((address == null) ? 0 : Double.valueOf(address.getLongitude() + 0.0).hashCode());
		return result;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues cv = super.toContentValues();
		cv.put(S_ADDRESS, flattenAddress(this.address));
		return cv;
	}

	/**
	 * Reads the flattened address from the same position writeObject wrote it, right after the
	 * default fields.
	 */
	private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
		is.defaultReadObject();
		this.address = parseAddress((String)is.readObject());
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
		os.defaultWriteObject();
		os.writeObject(flattenAddress(this.address));
	}

	@Override
	public String getAlarmType() {
		return ALARM_TYPE_LOCATION;
	}
	
	@Override
	public int getIcon() {
		return R.drawable.ic_location;
	}
}

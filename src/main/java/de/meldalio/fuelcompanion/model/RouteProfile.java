/*
 * A profile for a route between two addresses, carrying the route polyline alongside the shared
 * Profile fields. Both addresses sit in transient fields and are stored as flattened strings, in
 * the order from then to, in database rows and in the serialized stream. The polyline string is
 * stored as is. Equality compares the addresses by their flattened strings, so coordinates,
 * locality and every address line must match.
 */
package de.meldalio.fuelcompanion.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a profile for calculating a search area for a route
 */
public class RouteProfile extends Profile implements Serializable {
	private static final long serialVersionUID = -1704980411121462873L;
	
	public static final String S_FROM_ADDRESS = "fromaddress";
	public static final String S_TO_ADDRESS = "toaddress";
	public static final String S_ROUTE = "route";

	/**
	 * Origin address of given route
	 */
	private transient Address fromAddress;
	/**
	 * Destination address of given route
	 */
	private transient Address toAddress;
	/**
	 * Polyline of the route
	 */
	private String polyLine;

	public RouteProfile() {

	}
	
	/**
	 * Both address columns are required; a null in either rejects the row, while a null route
	 * column is accepted.
	 */
	public RouteProfile(Cursor c) throws ProfileCreationException {
		super(c);
		fromAddress = parseAddress(c.getString(c.getColumnIndex(S_FROM_ADDRESS)));
		toAddress = parseAddress(c.getString(c.getColumnIndex(S_TO_ADDRESS)));
		polyLine = c.getString(c.getColumnIndex(S_ROUTE));
		if (fromAddress == null || toAddress == null)
			throw new ProfileCreationException();
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.meldalio.fuelcompanion.model.Profile#clone()
	 */
	@Override
	public RouteProfile clone() {
		// Copies all fields, including the id; the two Address objects are shared with the
		// original rather than duplicated.
		RouteProfile p = new RouteProfile();
		p.setId(this.getId());
		p.setFromAddress(this.getFromAddress());
		p.setToAddress(this.getToAddress());
		p.setFuelType(this.getFuelType());
		p.setIndex(this.getIndex());
		p.setSortBy(this.getSortBy());
		p.setRange(this.getRange());
		p.setProfileName(this.getProfileName());
		p.setPolyLine(this.getPolyLine());
		p.setPriceAge(this.getPriceAge());
		return p;

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (super.equals(obj)==false)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RouteProfile other = (RouteProfile) obj;
		if (fromAddress == null) {
			if (other.fromAddress != null)
				return false;
		} else if (!flattenAddress(fromAddress).equals(flattenAddress(other.fromAddress)))
			return false;
		if (toAddress == null) {
			if (other.toAddress != null)
				return false;
		} else if (!flattenAddress(toAddress).equals(flattenAddress(other.toAddress)))
			return false;
		if (polyLine == null) {
			if (other.polyLine != null)
				return false;
		} else if (!polyLine.equals(other.polyLine))
			return false;
		return true;
	}
	
	/**
	 * @return the fromAddress
	 */
	public Address getFromAddress() {
		return fromAddress;
	}

	/**
	 * @param fromAddress
	 *            the fromAddress to set
	 */
	public void setFromAddress(Address fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * @return the polyLine
	 */
	public String getPolyLine() {
		return polyLine;
	}

	/**
	 * @param polyLine
	 *            the polyLine to set
	 */
	public void setPolyLine(String polyLine) {
		this.polyLine = polyLine;
	}

	/**
	 * @return the toAddress
	 */
	public Address getToAddress() {
		return toAddress;
	}

	/**
	 * @param toAddress
	 *            the toAddress to set
	 */
	public void setToAddress(Address toAddress) {
		this.toAddress = toAddress;
	}

	/*
	 * (non-Javadoc)
	 * @see de.meldalio.fuelcompanion.model.Profile#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Each address contributes the hash of its flattened string, consistent with equals; the
		// polyline is left out, which equals allows, since equal objects still hash alike.
		result = prime * result + ((fromAddress == null) ? 0 : flattenAddress(fromAddress).hashCode());
		result = prime * result + ((toAddress == null) ? 0 : flattenAddress(toAddress).hashCode() + prime * result);
		return result;
	}
	
	public ContentValues toContentValues(){
		ContentValues cv = super.toContentValues();
		// A null address is stored as a null column, which the Cursor constructor later rejects.
		cv.put(S_FROM_ADDRESS, flattenAddress(fromAddress));
		cv.put(S_TO_ADDRESS, flattenAddress(toAddress));
		cv.put(S_ROUTE, polyLine);
		return cv;
	}
	
	/**
	 * Reads the two strings in the order writeObject wrote them, origin before destination;
	 * swapping either side would swap the addresses.
	 */
	private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
		is.defaultReadObject();
		fromAddress = parseAddress((String)is.readObject());
		toAddress = parseAddress((String)is.readObject());
	}
	
	private void writeObject(ObjectOutputStream os) throws IOException{
		os.defaultWriteObject();
		os.writeObject(flattenAddress(fromAddress));
		os.writeObject(flattenAddress(toAddress));
	}
	
}

/*
 * Each LegacyProfile holds the values of one row of the profiles table, copied out of a cursor
 * when it is built. After that it only exposes them through getters. The column-name constants are
 * shared with LegacyDatabase, which uses them both to create the table and to read it back. The
 * constructor is package-private, so profiles are built only inside this package.
 */
package de.meldalio.tanken.service.db.legacy;

import android.database.Cursor;

public class LegacyProfile {
	/**
	 * These names are both the schema's column names and the keys the constructor reads, so
	 * renaming one changes both the table and the reads.
	 */
	static final String F_RANGE = "range";
	static final String I_ID = "id";
	static final String I_INDEX = "profileindex";
	static final String I_PRICEAGE = "priceage";
	static final String I_SORT_BY = "sortby";
	static final String I_TYPE = "profiletype";
	static final String S_ADDRESS = "address";
	static final String S_FROM_ADDRESS = "fromaddress";
	static final String S_FUELTYPE = "fueltype";
	static final String S_PROFILENAME = "profilename";
	static final String S_ROUTE = "route";
	static final String S_TO_ADDRESS = "toaddress";
	/**
	 * None of these fields is written after the constructor.
	 */
	private int priceAge;
	private float range;
	private String fuelType;
	private int sortBy;
	private String profileName;
	private String gasStationId;
	private String address;
	private String toAddress;
	private String fromAddress;
	private String polyLine;
	private int profileType;

	/**
	 * The cursor must already sit on a row and must include every named column; LegacyDatabase
	 * meets this by selecting all columns and calling moveToNext before each construction. The
	 * cursor is not moved or closed here.
	 */
	LegacyProfile(Cursor cursor) {
		profileName = cursor.getString(cursor.getColumnIndex(S_PROFILENAME));
		fuelType = cursor.getString(cursor.getColumnIndex(S_FUELTYPE));
		sortBy = cursor.getInt(cursor.getColumnIndex(I_SORT_BY));
		// The range column is declared as real and read as a float.
		range = cursor.getFloat(cursor.getColumnIndex(F_RANGE));
		priceAge = cursor.getInt(cursor.getColumnIndex(I_PRICEAGE));
		gasStationId = cursor.getString(cursor.getColumnIndex(I_SORT_BY));
		address = cursor.getString(cursor.getColumnIndex(S_ADDRESS));
		
		fromAddress = cursor.getString(cursor.getColumnIndex(S_FROM_ADDRESS));
		toAddress = cursor.getString(cursor.getColumnIndex(S_TO_ADDRESS));
		polyLine = cursor.getString(cursor.getColumnIndex(S_ROUTE));
		profileType = cursor.getInt(cursor.getColumnIndex(I_TYPE));
	}
	
	
	public String getFuelType() {
		return fuelType;
	}

	public int getPriceAge() {
		return priceAge;
	}

	public String getProfileName() {
		return profileName;
	}

	public float getRange() {
		return range;
	}

	public int getSortBy() {
		return sortBy;
	}

	public String getGasStationId() {
		return gasStationId;
	}

	public String getAddress() {
		return address;
	}


	public String getFromAddress() {
		return fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getPolyLine() {
		return polyLine;
	}

	public int getProfileType() {
		return profileType;
	}
}

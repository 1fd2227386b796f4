/*
 * A single SQLite table named "profiles" is kept in a database file named after the app package,
 * behind one shared instance from getInstance. The SQLiteOpenHelper creates the table on first
 * open. At schema version 7 it rebuilds the table when upgrading from older versions. loadProfiles
 * turns every row into a LegacyProfile in profileindex order. deleteDatabase empties the table,
 * closes the connection and removes the file.
 */
package de.meldalio.tanken.service.db.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LegacyDatabase {
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static LegacyDatabase db;
	private static final int DATABASE_VERSION = 7;
	private static final String TABLE_NAME = "profiles";
	private static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ LegacyProfile.I_ID + " integer primary key, " 
			+ LegacyProfile.I_INDEX + " integer," 
			+ LegacyProfile.I_TYPE + " integer,"
			+ LegacyProfile.S_FUELTYPE + " text," 
			+ LegacyProfile.S_PROFILENAME + " text," 
			+ LegacyProfile.S_FROM_ADDRESS + " text,"
			+ LegacyProfile.S_TO_ADDRESS + " text," 
			+ LegacyProfile.F_RANGE + " real," 
			+ LegacyProfile.S_ADDRESS + " text, " 
			+ LegacyProfile.S_ROUTE + " text,"
			+ LegacyProfile.I_SORT_BY + " integer," 
			+ LegacyProfile.I_PRICEAGE + " integer)";

	private static final String DROP_DB = "drop table " + TABLE_NAME;
	private SQLiteOpenHelper helper;

	private LegacyDatabase(final Context ctx) {
		// The file name is ctx.getPackageName(), so the database is one file per app package.
		helper = new SQLiteOpenHelper(ctx, ctx.getPackageName(), null, DATABASE_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_DB);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

				// Any schema older than 7 is dropped and recreated empty, so its stored profiles
				// are lost. A database already at version 7 never reaches this branch.
				if (oldVersion < 7) {
					db.execSQL(DROP_DB);
					onCreate(db);
				}
			}
		};

	}

	public static LegacyDatabase getInstance(Context ctx) {
		if (db == null) {
			// The application context is kept rather than the caller's context, because the static
			// instance outlives any single screen.
			db = new LegacyDatabase(ctx.getApplicationContext());
		}
		return db;
	}

	public List<LegacyProfile> loadProfiles() {
		final SQLiteDatabase db = helper.getReadableDatabase();

		List<LegacyProfile> profiles = new ArrayList<>();

		// Null columns select every column, which LegacyProfile's constructor needs. Rows come
		// back sorted ascending by profileindex.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, LegacyProfile.I_INDEX);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				profiles.add(new LegacyProfile(cursor));
			}
		}
		// The profiles have already copied their values out of the cursor, so closing it here
		// leaves the returned list usable.
		cursor.close();
		return profiles;
	}

	public void deleteDatabase(Context context) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows are removed first, then the connection is closed, and only then is the file deleted
		// by the helper's database name.
		db.delete(TABLE_NAME, null, null);
		db.close();
		context.deleteDatabase(helper.getDatabaseName());
	}
}

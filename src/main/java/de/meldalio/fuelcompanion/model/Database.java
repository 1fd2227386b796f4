/*
 * Stores user profiles in one SQLite table through a lazily created singleton that wraps an
 * SQLiteOpenHelper. loadProfiles reads every row in profileindex order and turns each into a
 * Profile. saveProfiles renumbers the list, then replaces the whole table inside one transaction.
 * The favorite-specific methods look rows up by the sortby column, which FavoriteProfile uses to
 * hold the gas station id.
 */
package de.meldalio.fuelcompanion.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.ArrayList;
import java.util.List;

public class Database {

    /**
     * A non-static inner class, so it can only be created through a Database instance;
     * saveProfiles throws it when an insert reports failure.
     */
    public class DatabaseException extends Exception {

        private static final long serialVersionUID = -4755732157923718746L;

    }

    /**
     * Passed to SQLiteOpenHelper; raising it triggers onUpgrade on devices that have an older
     * schema.
     */
    public static final int DATABASE_VERSION = 7;

    private static final String TABLE_NAME = "profiles";

    /**
     * The sortby column holds the gas station id of favorite profiles, and the address column
     * holds their flattened Address text.
     */
    private static final String CREATE_DB = "create table " + TABLE_NAME + " (id integer primary key, profileindex integer," + "profiletype integer," + "fueltype text," + "profilename text," + "fromaddress text," + "toaddress text," + "range real," + "address text, " + "route text," + "sortby integer," + "priceage integer)";

    private static final String DROP_DB = "drop table " + TABLE_NAME;

    private static Database db;

    /**
     * Uses the application context, so the singleton never keeps the caller's own Context alive;
     * the first call decides the instance for the process.
     */
    public static Database getInstance(final Context context) {
        if (db == null) {
            db = new Database(context.getApplicationContext());
        }
        return db;
    }

    private SQLiteOpenHelper helper;

    private Database(final Context context) {
        // The database file is named after the app's package name.
        helper = new SQLiteOpenHelper(context, context.getPackageName(), null, DATABASE_VERSION) {

            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL(CREATE_DB);
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                // Any upgrade from a version below 7 drops the profiles table and recreates it, so
                // every stored profile is lost; for example, 6 to 7 wipes the table, while
                // upgrades starting at 7 or later change nothing.
                if (oldVersion < 7) {
                    db.execSQL(DROP_DB);
                    onCreate(db);
                }
            }
        };
    }

    public FavoriteProfile loadFavoriteProfileByGasStationId(final String gasStationId) {

        @SuppressWarnings("resource")
        final SQLiteDatabase sqldb = helper.getReadableDatabase();

        // Matches the sortby column, which holds the station id for favorites.
        final Cursor cursor = sqldb.query(TABLE_NAME, null, "sortby = ?", new String[]{String.valueOf(gasStationId)}, null, null, null);

        FavoriteProfile profile = null;
        // Only the first matching row is read; when it fails to parse, or is not a
        // FavoriteProfile, the ClassCastException or parse error is logged and null is returned.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                try {
                    profile = (FavoriteProfile) Profile.createProfile(cursor);
                } catch (final Exception e) {
                    DebugingUtils.e("Database", "Marshall exception: " + e.getMessage(), e);
                }
            }
        }

        // Both cursor and database are closed before returning, so the returned profile holds no
        // open handle.
        cursor.close();
        sqldb.close();

        return profile;
    }

    public void updateFavoriteProfile(final FavoriteProfile profile) {

        final SQLiteDatabase sqldb = helper.getReadableDatabase();
        // Touches only rows whose profiletype is 2 and whose id equals the profile's id; when
        // nothing matches, no row changes and no error is raised.
        sqldb.update(TABLE_NAME, profile.toContentValues(), "profiletype = ? AND id = ?", new String[]{String.valueOf(2), String.valueOf(profile.getId())});

    }

    /**
     * True if any row has this value in sortby, whatever its profiletype.
     */
    public boolean favoriteProfileExistsWithGasStationId(final String gasStationId) {

        @SuppressWarnings("resource")
        final SQLiteDatabase sqldb = helper.getReadableDatabase();

        final Cursor cursor = sqldb.query(TABLE_NAME, null, "sortby = ?", new String[]{gasStationId}, null, null, null);

        final boolean recordExists = cursor.getCount() > 0;

        cursor.close();
        sqldb.close();

        return recordExists;
    }

    public List<Profile> loadProfiles() {

        @SuppressWarnings("resource")
        final SQLiteDatabase sqldb = helper.getReadableDatabase();

        final List<Profile> profiles = new ArrayList<>();

        // Sorted by profileindex, which saveProfiles sets from list position, so profiles come
        // back in their saved order.
        final Cursor cursor = sqldb.query(TABLE_NAME, null, null, null, null, null, "profileindex");

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Profile profile;
                try {
                    profile = Profile.createProfile(cursor);
                    profiles.add(profile);
                } catch (final Exception e) {
                    DebugingUtils.e("Database", "Marshall exception: " + e.getMessage(), e);
                }
            }
        }

        cursor.close();

        return profiles;
    }

    public void saveProfiles(final List<Profile> profiles) throws DatabaseException {

        // Rewrites each index from its list position before writing; for example, the list [A, B,
        // C] is stored with indexes 0, 1 and 2, and this mutates the caller's objects.
        for (int i = 0; i < profiles.size(); i++) {
            final Profile profile = profiles.get(i);
            profile.setIndex(i);
        }

        final SQLiteDatabase sqldb = helper.getWritableDatabase();
        boolean hasError = false;

        sqldb.beginTransaction();
        try {

        // The where clause "1" matches every row, so the table is emptied inside the same
        // transaction as the inserts and is restored if they fail.
        sqldb.delete(TABLE_NAME, "1", null); // delete all records in
        // profiles table

        for (final Profile profile : profiles) {
            // If insertOrThrow throws an SQLException, the finally block ends the transaction
            // without marking it successful, so the delete is rolled back and the SQLException
            // reaches the caller instead of DatabaseException.
            final long status = sqldb.insertOrThrow(TABLE_NAME, null, profile.toContentValues());

            // status result (-1 if insertOrThrow failed)
            if (status == -1) {
                hasError = true;
                break;
            }
        }
        // The transaction is committed only when no insert returned -1; otherwise endTransaction
        // rolls the table back to its previous rows.
        if (!hasError) {
            sqldb.setTransactionSuccessful();
        }
        } finally {
        sqldb.endTransaction();
        sqldb.close();
        }

        // Thrown only after the transaction has ended and the database is closed.
        if (hasError) {
            throw new DatabaseException(); // insert to db operation failed
            // somehow
        }
    }
}

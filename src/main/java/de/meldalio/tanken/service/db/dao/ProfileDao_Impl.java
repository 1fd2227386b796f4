/*
 * Stores, updates, deletes and reads Profile rows in the SQLite table "profiles" through Room,
 * turning each Profile field into a column value and back. Two adapters, built once in the
 * constructor and held in fields, carry the SQL and parameter binding for insert and update; the
 * insert and update methods pass them a connection inside a write transaction. The read methods
 * each repeat the same row-to-Profile mapping, so a column added to or renamed in the entity must
 * change the two bind methods and all three readers alike. LiveData readers are tied to the
 * "profiles" table through the database's invalidation tracker and re-run their query after that
 * table changes, while the suspending and blocking methods run once per call.
 */
package de.meldalio.tanken.service.db.dao;

import android.location.Address;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.google.android.gms.maps.model.LatLng;

import de.meldalio.tanken.service.db.converter.ProfileConverters;
import de.meldalio.tanken.service.model.Profile;
import de.meldalio.tanken.service.model.ProfileSort;
import de.meldalio.tanken.service.model.ProfileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDao_Impl extends ProfileDao {
  // The database that supplies every connection, transaction and invalidation tracker used below;
  // the adapters and queries never open their own.
  private final RoomDatabase __db;

  // Holds the insert SQL and its 19-slot binding; reused by insert, insertAll and insertAllAsync
  // with whatever connection each passes in.
  private final EntityInsertAdapter<Profile> __insertAdapterOfProfile;

  // Holds the update SQL and its 20-slot binding; used only by updateProfile.
  private final EntityDeleteOrUpdateAdapter<Profile> __updateAdapterOfProfile;

  // Both adapters are created once here and only keep SQL text and bind logic, so one DAO instance
  // can serve many calls and connections.
  public ProfileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfProfile = new EntityInsertAdapter<Profile>() {
      @Override
      protected @NonNull String createQuery() {
        // INSERT OR REPLACE deletes a row that clashes on a unique key and writes the new one in
        // its place. nullif(?, 0) sends NULL when the bound id is 0, so a new Profile with id 0 is
        // stored with NULL for id; for an integer key column SQLite then picks a fresh value
        // instead of storing 0.
        return "INSERT OR REPLACE INTO `profiles` (`id`,`name`,`type`,`currentLocation`,`fuel`,`fromAddress`,`toAddress`,`radius`,`address`,`route`,`sortBy`,`priceAge`,`tankVolume`,`gasStationId`,`position`,`showOnlyOpen`,`showPriceCategoryLow`,`showPriceCategoryMedium`,`showPriceCategoryHigh`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each bindX index is the 1-based position of the matching column in the INSERT list, so
      // slot 1 is id, 8 is radius and 19 is showPriceCategoryHigh; reordering either the list or
      // these calls puts values into the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Profile entity) {
        // The raw id is bound here and nullif in the SQL decides whether it becomes NULL, so id 0
        // is not special-cased in Java.
        statement.bindLong(1, entity.getId());
        // Nullable text fields are bound as SQL NULL rather than passed to bindText, which takes a
        // non-null String.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        final ProfileConverters __profileConverters = ProfileConverters.INSTANCE;
        // The enum is stored as the int that ProfileConverters.toInt returns, and readers map it
        // back with toProfileType, so the two conversions must stay inverse.
        statement.bindLong(3, ProfileConverters.toInt(entity.getType()));
        // Booleans are stored as 1 or 0; readers treat any nonzero value as true.
        final int _tmp = entity.getCurrentLocation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getFuel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFuel());
        }
        final ProfileConverters __profileConverters_1 = ProfileConverters.INSTANCE;
        // Address objects are stored as text from ProfileConverters.toString; when the converter
        // yields null the column gets NULL, and readers hand that NULL back to toAddress.
        final String _tmp_1 = ProfileConverters.toString(entity.getFromAddress());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_1);
        }
        final ProfileConverters __profileConverters_2 = ProfileConverters.INSTANCE;
        final String _tmp_2 = ProfileConverters.toString(entity.getToAddress());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_2);
        }
        // radius, priceAge and tankVolume are ints widened to long; they are not nullable, so no
        // NULL branch is needed.
        statement.bindLong(8, entity.getRadius());
        final ProfileConverters __profileConverters_3 = ProfileConverters.INSTANCE;
        final String _tmp_3 = ProfileConverters.toString(entity.getAddress());
        if (_tmp_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_3);
        }
        final ProfileConverters __profileConverters_4 = ProfileConverters.INSTANCE;
        // The route list of coordinates becomes one text value, rebuilt on read by
        // ProfileConverters.toRoute.
        final String _tmp_4 = ProfileConverters.toString(entity.getRoute());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp_4);
        }
        final ProfileConverters __profileConverters_5 = ProfileConverters.INSTANCE;
        // Sort choice is stored as an int, mirrored by toProfileSort when reading.
        statement.bindLong(11, ProfileConverters.toInt(entity.getSortBy()));
        statement.bindLong(12, entity.getPriceAge());
        statement.bindLong(13, entity.getTankVolume());
        if (entity.getGasStationId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getGasStationId());
        }
        // position is a boxed Integer; it is unboxed for bindLong only after the null check, so a
        // Profile without a position stores NULL instead of throwing.
        if (entity.getPosition() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getPosition());
        }
        // Slots 16 to 19 hold the four display flags, each as 1 or 0.
        final int _tmp_5 = entity.getShowOnlyOpen() ? 1 : 0;
        statement.bindLong(16, _tmp_5);
        final int _tmp_6 = entity.getShowPriceCategoryLow() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        final int _tmp_7 = entity.getShowPriceCategoryMedium() ? 1 : 0;
        statement.bindLong(18, _tmp_7);
        final int _tmp_8 = entity.getShowPriceCategoryHigh() ? 1 : 0;
        statement.bindLong(19, _tmp_8);
      }
    };
    // Update binding repeats the insert binding for slots 1 to 19 and adds slot 20 for the WHERE
    // clause; any change to one bind method has to be made to the other.
    this.__updateAdapterOfProfile = new EntityDeleteOrUpdateAdapter<Profile>() {
      @Override
      protected @NonNull String createQuery() {
        // UPDATE OR ABORT stops this statement and undoes its changes on a constraint clash; rows
        // are matched by id, and a Profile whose id matches no row changes nothing and raises no
        // error.
        return "UPDATE OR ABORT `profiles` SET `id` = ?,`name` = ?,`type` = ?,`currentLocation` = ?,`fuel` = ?,`fromAddress` = ?,`toAddress` = ?,`radius` = ?,`address` = ?,`route` = ?,`sortBy` = ?,`priceAge` = ?,`tankVolume` = ?,`gasStationId` = ?,`position` = ?,`showOnlyOpen` = ?,`showPriceCategoryLow` = ?,`showPriceCategoryMedium` = ?,`showPriceCategoryHigh` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Profile entity) {
        // id is written to slot 1 as the new value and to slot 20 as the key, with the same
        // number, so an update never moves a row to another id.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        final ProfileConverters __profileConverters = ProfileConverters.INSTANCE;
        statement.bindLong(3, ProfileConverters.toInt(entity.getType()));
        final int _tmp = entity.getCurrentLocation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getFuel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFuel());
        }
        final ProfileConverters __profileConverters_1 = ProfileConverters.INSTANCE;
        final String _tmp_1 = ProfileConverters.toString(entity.getFromAddress());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_1);
        }
        final ProfileConverters __profileConverters_2 = ProfileConverters.INSTANCE;
        final String _tmp_2 = ProfileConverters.toString(entity.getToAddress());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_2);
        }
        statement.bindLong(8, entity.getRadius());
        final ProfileConverters __profileConverters_3 = ProfileConverters.INSTANCE;
        final String _tmp_3 = ProfileConverters.toString(entity.getAddress());
        if (_tmp_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_3);
        }
        final ProfileConverters __profileConverters_4 = ProfileConverters.INSTANCE;
        final String _tmp_4 = ProfileConverters.toString(entity.getRoute());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp_4);
        }
        final ProfileConverters __profileConverters_5 = ProfileConverters.INSTANCE;
        statement.bindLong(11, ProfileConverters.toInt(entity.getSortBy()));
        statement.bindLong(12, entity.getPriceAge());
        statement.bindLong(13, entity.getTankVolume());
        if (entity.getGasStationId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getGasStationId());
        }
        if (entity.getPosition() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getPosition());
        }
        final int _tmp_5 = entity.getShowOnlyOpen() ? 1 : 0;
        statement.bindLong(16, _tmp_5);
        final int _tmp_6 = entity.getShowPriceCategoryLow() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        final int _tmp_7 = entity.getShowPriceCategoryMedium() ? 1 : 0;
        statement.bindLong(18, _tmp_7);
        final int _tmp_8 = entity.getShowPriceCategoryHigh() ? 1 : 0;
        statement.bindLong(19, _tmp_8);
        // Slot 20 fills the WHERE id = ? placeholder that follows the 19 SET values.
        statement.bindLong(20, entity.getId());
      }
    };
  }

  // Suspending insert of one Profile; the continuation receives the row id of the stored row,
  // which for an id of 0 is the value SQLite assigned.
  @Override
  public @Nullable Object insert(@NonNull final Profile profile,
      @NonNull final Continuation<? super Long> $completion) {
    // The flags say the work is not read-only and must run inside a transaction, so the insert
    // commits only when the block returns without an exception.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // With INSERT OR REPLACE an existing row with the same id is replaced, and the id returned
      // is that of the row now stored.
      return __insertAdapterOfProfile.insertAndReturnId(_connection, profile);
    }, $completion);
  }

  // Blocking variant: performBlocking waits on the calling thread until the whole list is written,
  // so this must not be called where blocking is not allowed.
  @Override
  public void insertAll(@NonNull final List<Profile> profiles) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // All profiles go in within one transaction, so a failure partway rolls back the ones
      // already inserted in this call; an empty list writes nothing.
      __insertAdapterOfProfile.insert(_connection, profiles);
      // The block has no result to hand back, so it returns null.
      return null;
    });
  }

  // Suspending form of insertAll with the same single-transaction behaviour; it completes with
  // Unit because nothing is returned.
  @Override
  public @Nullable Object insertAllAsync(@NonNull final List<Profile> profiles,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfProfile.insert(_connection, profiles);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Suspending update of one Profile, matched by its id.
  @Override
  public @Nullable Object updateProfile(@NonNull final Profile profile,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle returns how many rows it changed, but that count is dropped here, so callers cannot
      // tell a missing row from a successful update.
      __updateAdapterOfProfile.handle(_connection, profile);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Observable list of every profile; the query runs when the LiveData is observed and again each
  // time the invalidation tracker reports a write to "profiles".
  @Override
  public @NonNull LiveData<List<Profile>> getAllProfiles() {
    // Ascending ORDER BY puts rows whose position is NULL before all numbered rows, so positions
    // 2, NULL and 1 come back as NULL, 1, 2.
    final String _sql = "SELECT * FROM profiles ORDER BY position";
    // The table array names what to watch for changes; false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"profiles"}, false,
        (_connection) -> {
      // The prepared statement is closed in the finally block even when mapping throws, so each
      // run releases it.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name rather than by position, so SELECT * column order does not
        // matter, but a renamed or dropped column makes this throw before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfCurrentLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentLocation");
        final int _columnIndexOfFuel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuel");
        final int _columnIndexOfFromAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fromAddress");
        final int _columnIndexOfToAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toAddress");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRoute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "route");
        final int _columnIndexOfSortBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortBy");
        final int _columnIndexOfPriceAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAge");
        final int _columnIndexOfTankVolume = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tankVolume");
        final int _columnIndexOfGasStationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStationId");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfShowOnlyOpen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showOnlyOpen");
        final int _columnIndexOfShowPriceCategoryLow = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryLow");
        final int _columnIndexOfShowPriceCategoryMedium = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryMedium");
        final int _columnIndexOfShowPriceCategoryHigh = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryHigh");
        // An empty table yields an empty list, not null.
        final List<Profile> _result = new ArrayList<Profile>();
        // step advances one row per loop and returns false after the last, ending the loop.
        while (_stmt.step()) {
          final Profile _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpType;
          // Integer columns are read as long and cast to int, which keeps only the low 32 bits if
          // a stored value is out of int range.
          _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          final ProfileConverters __profileConverters = ProfileConverters.INSTANCE;
          final ProfileType _tmpType_1 = ProfileConverters.toProfileType(_tmpType);
          final boolean _tmpCurrentLocation;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCurrentLocation));
          // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
          // false.
          _tmpCurrentLocation = _tmp != 0;
          final String _tmpFuel;
          if (_stmt.isNull(_columnIndexOfFuel)) {
            _tmpFuel = null;
          } else {
            _tmpFuel = _stmt.getText(_columnIndexOfFuel);
          }
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfFromAddress)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfFromAddress);
          }
          final ProfileConverters __profileConverters_1 = ProfileConverters.INSTANCE;
          // The possibly-null text is passed to toAddress as is, so how a NULL column maps to an
          // Address is up to that converter.
          final Address _tmpFromAddress = ProfileConverters.toAddress(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfToAddress)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfToAddress);
          }
          final ProfileConverters __profileConverters_2 = ProfileConverters.INSTANCE;
          final Address _tmpToAddress = ProfileConverters.toAddress(_tmp_2);
          final int _tmpRadius;
          _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAddress);
          }
          final ProfileConverters __profileConverters_3 = ProfileConverters.INSTANCE;
          final Address _tmpAddress = ProfileConverters.toAddress(_tmp_3);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfRoute);
          }
          final ProfileConverters __profileConverters_4 = ProfileConverters.INSTANCE;
          // The stored route text is rebuilt into a coordinate list by the same converter object
          // that wrote it.
          final List<LatLng> _tmpRoute = ProfileConverters.toRoute(_tmp_4);
          final int _tmpSortBy;
          _tmpSortBy = (int) (_stmt.getLong(_columnIndexOfSortBy));
          final ProfileConverters __profileConverters_5 = ProfileConverters.INSTANCE;
          final ProfileSort _tmpSortBy_1 = ProfileConverters.toProfileSort(_tmpSortBy);
          final int _tmpPriceAge;
          _tmpPriceAge = (int) (_stmt.getLong(_columnIndexOfPriceAge));
          final int _tmpTankVolume;
          _tmpTankVolume = (int) (_stmt.getLong(_columnIndexOfTankVolume));
          final String _tmpGasStationId;
          if (_stmt.isNull(_columnIndexOfGasStationId)) {
            _tmpGasStationId = null;
          } else {
            _tmpGasStationId = _stmt.getText(_columnIndexOfGasStationId);
          }
          final Integer _tmpPosition;
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null;
          } else {
            // A NULL position stays null in the Profile instead of becoming 0, which keeps it
            // distinct for the ORDER BY above.
            _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          }
          final boolean _tmpShowOnlyOpen;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfShowOnlyOpen));
          _tmpShowOnlyOpen = _tmp_5 != 0;
          final boolean _tmpShowPriceCategoryLow;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryLow));
          _tmpShowPriceCategoryLow = _tmp_6 != 0;
          final boolean _tmpShowPriceCategoryMedium;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryMedium));
          _tmpShowPriceCategoryMedium = _tmp_7 != 0;
          final boolean _tmpShowPriceCategoryHigh;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryHigh));
          _tmpShowPriceCategoryHigh = _tmp_8 != 0;
          // Arguments follow the Profile constructor's parameter order; swapping two of the same
          // type, such as priceAge and tankVolume, would compile but mix up the values.
          _item = new Profile(_tmpId,_tmpName,_tmpType_1,_tmpCurrentLocation,_tmpFuel,_tmpFromAddress,_tmpToAddress,_tmpRadius,_tmpAddress,_tmpRoute,_tmpSortBy_1,_tmpPriceAge,_tmpTankVolume,_tmpGasStationId,_tmpPosition,_tmpShowOnlyOpen,_tmpShowPriceCategoryLow,_tmpShowPriceCategoryMedium,_tmpShowPriceCategoryHigh);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot suspending read with the same query and mapping as getAllProfiles, but not re-run
  // when the table changes.
  @Override
  public @Nullable Object getAllProfilesAsync(
      @NonNull final Continuation<? super List<Profile>> $completion) {
    final String _sql = "SELECT * FROM profiles ORDER BY position";
    // Here the flags are read-only and no transaction, since the query only selects rows.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfCurrentLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentLocation");
        final int _columnIndexOfFuel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuel");
        final int _columnIndexOfFromAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fromAddress");
        final int _columnIndexOfToAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toAddress");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRoute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "route");
        final int _columnIndexOfSortBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortBy");
        final int _columnIndexOfPriceAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAge");
        final int _columnIndexOfTankVolume = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tankVolume");
        final int _columnIndexOfGasStationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStationId");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfShowOnlyOpen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showOnlyOpen");
        final int _columnIndexOfShowPriceCategoryLow = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryLow");
        final int _columnIndexOfShowPriceCategoryMedium = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryMedium");
        final int _columnIndexOfShowPriceCategoryHigh = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryHigh");
        // As in getAllProfiles, an empty table completes with an empty list.
        final List<Profile> _result = new ArrayList<Profile>();
        while (_stmt.step()) {
          final Profile _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpType;
          _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          final ProfileConverters __profileConverters = ProfileConverters.INSTANCE;
          final ProfileType _tmpType_1 = ProfileConverters.toProfileType(_tmpType);
          final boolean _tmpCurrentLocation;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCurrentLocation));
          _tmpCurrentLocation = _tmp != 0;
          final String _tmpFuel;
          if (_stmt.isNull(_columnIndexOfFuel)) {
            _tmpFuel = null;
          } else {
            _tmpFuel = _stmt.getText(_columnIndexOfFuel);
          }
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfFromAddress)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfFromAddress);
          }
          final ProfileConverters __profileConverters_1 = ProfileConverters.INSTANCE;
          final Address _tmpFromAddress = ProfileConverters.toAddress(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfToAddress)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfToAddress);
          }
          final ProfileConverters __profileConverters_2 = ProfileConverters.INSTANCE;
          final Address _tmpToAddress = ProfileConverters.toAddress(_tmp_2);
          final int _tmpRadius;
          _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAddress);
          }
          final ProfileConverters __profileConverters_3 = ProfileConverters.INSTANCE;
          final Address _tmpAddress = ProfileConverters.toAddress(_tmp_3);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfRoute);
          }
          final ProfileConverters __profileConverters_4 = ProfileConverters.INSTANCE;
          final List<LatLng> _tmpRoute = ProfileConverters.toRoute(_tmp_4);
          final int _tmpSortBy;
          _tmpSortBy = (int) (_stmt.getLong(_columnIndexOfSortBy));
          final ProfileConverters __profileConverters_5 = ProfileConverters.INSTANCE;
          final ProfileSort _tmpSortBy_1 = ProfileConverters.toProfileSort(_tmpSortBy);
          final int _tmpPriceAge;
          _tmpPriceAge = (int) (_stmt.getLong(_columnIndexOfPriceAge));
          final int _tmpTankVolume;
          _tmpTankVolume = (int) (_stmt.getLong(_columnIndexOfTankVolume));
          final String _tmpGasStationId;
          if (_stmt.isNull(_columnIndexOfGasStationId)) {
            _tmpGasStationId = null;
          } else {
            _tmpGasStationId = _stmt.getText(_columnIndexOfGasStationId);
          }
          final Integer _tmpPosition;
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null;
          } else {
            _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          }
          final boolean _tmpShowOnlyOpen;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfShowOnlyOpen));
          _tmpShowOnlyOpen = _tmp_5 != 0;
          final boolean _tmpShowPriceCategoryLow;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryLow));
          _tmpShowPriceCategoryLow = _tmp_6 != 0;
          final boolean _tmpShowPriceCategoryMedium;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryMedium));
          _tmpShowPriceCategoryMedium = _tmp_7 != 0;
          final boolean _tmpShowPriceCategoryHigh;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryHigh));
          _tmpShowPriceCategoryHigh = _tmp_8 != 0;
          // Same argument order rule as in the LiveData reader; both must follow the Profile
          // constructor.
          _item = new Profile(_tmpId,_tmpName,_tmpType_1,_tmpCurrentLocation,_tmpFuel,_tmpFromAddress,_tmpToAddress,_tmpRadius,_tmpAddress,_tmpRoute,_tmpSortBy_1,_tmpPriceAge,_tmpTankVolume,_tmpGasStationId,_tmpPosition,_tmpShowOnlyOpen,_tmpShowPriceCategoryLow,_tmpShowPriceCategoryMedium,_tmpShowPriceCategoryHigh);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Observable single profile looked up by id, re-queried after any write to "profiles", including
  // writes to other rows.
  @Override
  protected @NonNull LiveData<Profile> getProfile(final long id) {
    final String _sql = "SELECT * FROM profiles WHERE id = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"profiles"}, false,
        (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id fills the only placeholder, at index 1, before any step.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfCurrentLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentLocation");
        final int _columnIndexOfFuel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuel");
        final int _columnIndexOfFromAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fromAddress");
        final int _columnIndexOfToAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toAddress");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRoute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "route");
        final int _columnIndexOfSortBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortBy");
        final int _columnIndexOfPriceAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAge");
        final int _columnIndexOfTankVolume = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tankVolume");
        final int _columnIndexOfGasStationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStationId");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfShowOnlyOpen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showOnlyOpen");
        final int _columnIndexOfShowPriceCategoryLow = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryLow");
        final int _columnIndexOfShowPriceCategoryMedium = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryMedium");
        final int _columnIndexOfShowPriceCategoryHigh = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showPriceCategoryHigh");
        final Profile _result;
        // At most one row is read; if several matched, only the first would be mapped.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpType;
          _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          final ProfileConverters __profileConverters = ProfileConverters.INSTANCE;
          final ProfileType _tmpType_1 = ProfileConverters.toProfileType(_tmpType);
          final boolean _tmpCurrentLocation;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCurrentLocation));
          _tmpCurrentLocation = _tmp != 0;
          final String _tmpFuel;
          if (_stmt.isNull(_columnIndexOfFuel)) {
            _tmpFuel = null;
          } else {
            _tmpFuel = _stmt.getText(_columnIndexOfFuel);
          }
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfFromAddress)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfFromAddress);
          }
          final ProfileConverters __profileConverters_1 = ProfileConverters.INSTANCE;
          final Address _tmpFromAddress = ProfileConverters.toAddress(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfToAddress)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfToAddress);
          }
          final ProfileConverters __profileConverters_2 = ProfileConverters.INSTANCE;
          final Address _tmpToAddress = ProfileConverters.toAddress(_tmp_2);
          final int _tmpRadius;
          _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAddress);
          }
          final ProfileConverters __profileConverters_3 = ProfileConverters.INSTANCE;
          final Address _tmpAddress = ProfileConverters.toAddress(_tmp_3);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfRoute);
          }
          final ProfileConverters __profileConverters_4 = ProfileConverters.INSTANCE;
          final List<LatLng> _tmpRoute = ProfileConverters.toRoute(_tmp_4);
          final int _tmpSortBy;
          _tmpSortBy = (int) (_stmt.getLong(_columnIndexOfSortBy));
          final ProfileConverters __profileConverters_5 = ProfileConverters.INSTANCE;
          final ProfileSort _tmpSortBy_1 = ProfileConverters.toProfileSort(_tmpSortBy);
          final int _tmpPriceAge;
          _tmpPriceAge = (int) (_stmt.getLong(_columnIndexOfPriceAge));
          final int _tmpTankVolume;
          _tmpTankVolume = (int) (_stmt.getLong(_columnIndexOfTankVolume));
          final String _tmpGasStationId;
          if (_stmt.isNull(_columnIndexOfGasStationId)) {
            _tmpGasStationId = null;
          } else {
            _tmpGasStationId = _stmt.getText(_columnIndexOfGasStationId);
          }
          final Integer _tmpPosition;
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null;
          } else {
            _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          }
          final boolean _tmpShowOnlyOpen;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfShowOnlyOpen));
          _tmpShowOnlyOpen = _tmp_5 != 0;
          final boolean _tmpShowPriceCategoryLow;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryLow));
          _tmpShowPriceCategoryLow = _tmp_6 != 0;
          final boolean _tmpShowPriceCategoryMedium;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryMedium));
          _tmpShowPriceCategoryMedium = _tmp_7 != 0;
          final boolean _tmpShowPriceCategoryHigh;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfShowPriceCategoryHigh));
          _tmpShowPriceCategoryHigh = _tmp_8 != 0;
          _result = new Profile(_tmpId,_tmpName,_tmpType_1,_tmpCurrentLocation,_tmpFuel,_tmpFromAddress,_tmpToAddress,_tmpRadius,_tmpAddress,_tmpRoute,_tmpSortBy_1,_tmpPriceAge,_tmpTankVolume,_tmpGasStationId,_tmpPosition,_tmpShowOnlyOpen,_tmpShowPriceCategoryLow,_tmpShowPriceCategoryMedium,_tmpShowPriceCategoryHigh);
        } else {
          // When no row has this id the LiveData value is null, so observers must handle a missing
          // profile, for example after deleteProfileById.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Observable row count of "profiles", refreshed after each write to that table.
  @Override
  public @NonNull LiveData<Integer> getNumberOfProfiles() {
    final String _sql = "SELECT COUNT(*) FROM profiles";
    return __db.getInvalidationTracker().createLiveData(new String[] {"profiles"}, false,
        (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) always returns exactly one non-null row, so in practice the value is the count
        // itself, for example 0 for an empty table, and the null branches are not taken.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Suspending delete of the row with the given id, run in a write transaction; the continuation
  // receives the number of rows removed.
  @Override
  public @Nullable Object deleteProfileById(final long id,
      @NonNull final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM profiles WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // One step executes the DELETE; it returns no rows, so the result of step is ignored.
        _stmt.step();
        // The changed-row count is read on the same connection right after the DELETE, so it is 1
        // when the id existed and 0 when it did not.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reports no converter classes that the database must supply; ProfileConverters is reached here
  // only through its static methods.
  public static @NonNull List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

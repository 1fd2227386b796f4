/*
 * Backs ProfileDatabase with Room's runtime hooks. It creates and drops the profiles and fuel_log
 * tables, checks an opened file against the expected column layout, registers both tables for
 * change tracking and hands out one DAO of each kind. Room calls createOpenDelegate when it opens
 * the database. The delegate creates the tables on a fresh file, or validates them on an existing
 * one after any migrations, and a mismatch stops the open with the expected and found table
 * descriptions. Both DAO getters lock on the database object for lazy creation.
 */
package de.meldalio.tanken.service.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import de.meldalio.tanken.service.db.dao.FuelLogDao;
import de.meldalio.tanken.service.db.dao.FuelLogDao_Impl;
import de.meldalio.tanken.service.db.dao.ProfileDao;
import de.meldalio.tanken.service.db.dao.ProfileDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.reflect.KClass;

/**
 * Room database implementation for ProfileDatabase (schema version 6), looked up by name by
 * Room.databaseBuilder. The tables it creates are the ones migrations 1 to 6 produce.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDatabase_Impl extends ProfileDatabase {
  // Filled on first use by profileDao(). Being volatile, a thread that reads it as non-null
  // outside the lock also sees a fully built DAO.
  private volatile ProfileDao _profileDao;

  private volatile FuelLogDao _fuelLogDao;

  @Override
  protected @NonNull RoomOpenDelegate createOpenDelegate() {
    // Room compares this identity hash with the one stored in room_master_table. If the versions
    // are equal but the hashes differ, Room refuses to open the file.
    return new RoomOpenDelegate(6, "6ba5a0bb474b19ff9f423e43d91075ec", "6ba5a0bb474b19ff9f423e43d91075ec") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The DEFAULT clauses, 40 for tankVolume and 1 for the four show flags, must match the
        // defaults listed in onValidateSchema, or a freshly created file would fail its own check.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `currentLocation` INTEGER NOT NULL, `fuel` TEXT NOT NULL, `fromAddress` TEXT, `toAddress` TEXT, `radius` INTEGER NOT NULL, `address` TEXT, `route` TEXT, `sortBy` INTEGER NOT NULL, `priceAge` INTEGER NOT NULL, `tankVolume` INTEGER NOT NULL DEFAULT 40, `gasStationId` TEXT NOT NULL, `position` INTEGER, `showOnlyOpen` INTEGER NOT NULL DEFAULT 1, `showPriceCategoryLow` INTEGER NOT NULL DEFAULT 1, `showPriceCategoryMedium` INTEGER NOT NULL DEFAULT 1, `showPriceCategoryHigh` INTEGER NOT NULL DEFAULT 1)");
        // pricePerLiter and volumeInLiter may be null while totalPrice may not, so an entry can
        // hold only a total.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `fuel_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gasStation` TEXT NOT NULL, `fuelType` TEXT NOT NULL, `pricePerLiter` REAL, `volumeInLiter` REAL, `totalPrice` REAL NOT NULL, `time` INTEGER NOT NULL, `isSampleData` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Storing the hash under id 42 lets the next open compare it; INSERT OR REPLACE keeps a
        // single row even if the table already exists.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ba5a0bb474b19ff9f423e43d91075ec')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the two entity tables are dropped; createAllTables afterwards rewrites the hash row
        // through INSERT OR REPLACE.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `profiles`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `fuel_log`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts the change tracking set up in createInvalidationTracker on this connection, so
        // observers of profiles or fuel_log learn of writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Room removes its full-text sync triggers before migrating; no table declared here is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public @NonNull RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // One entry per column: name, SQL type, not-null flag, position in the primary key (1 for
        // id, 0 otherwise) and default value as SQL text.
        final Map<String, TableInfo.Column> _columnsProfiles = new HashMap<String, TableInfo.Column>(19);
        _columnsProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("currentLocation", new TableInfo.Column("currentLocation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("fuel", new TableInfo.Column("fuel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("fromAddress", new TableInfo.Column("fromAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("toAddress", new TableInfo.Column("toAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("route", new TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("sortBy", new TableInfo.Column("sortBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("priceAge", new TableInfo.Column("priceAge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as text, so "40" must equal the DEFAULT 40 written in
        // createAllTables.
        _columnsProfiles.put("tankVolume", new TableInfo.Column("tankVolume", "INTEGER", true, 0, "40", TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("gasStationId", new TableInfo.Column("gasStationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("position", new TableInfo.Column("position", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("showOnlyOpen", new TableInfo.Column("showOnlyOpen", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("showPriceCategoryLow", new TableInfo.Column("showPriceCategoryLow", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("showPriceCategoryMedium", new TableInfo.Column("showPriceCategoryMedium", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("showPriceCategoryHigh", new TableInfo.Column("showPriceCategoryHigh", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoProfiles = new TableInfo("profiles", _columnsProfiles,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read loads the real layout from the file. Equality compares columns, foreign
        // keys and indices, so an extra, missing or retyped column fails the check.
        final TableInfo _existingProfiles = TableInfo.read(connection, "profiles");
        if (!_infoProfiles.equals(_existingProfiles)) {
          // The message names the table and its entity class and prints both layouts, which is
          // what Room shows when it refuses the file.
          return new RoomOpenDelegate.ValidationResult(false,
              "profiles(de.meldalio.tanken.service.model.Profile).\n Expected:\n" + _infoProfiles + "\n Found:\n" + _existingProfiles);
        }
        // fuel_log is only checked once profiles has matched, so if both differ, only profiles is
        // reported.
        final Map<String, TableInfo.Column> _columnsFuelLog = new HashMap<String, TableInfo.Column>(8);
        _columnsFuelLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("gasStation", new TableInfo.Column("gasStation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("fuelType", new TableInfo.Column("fuelType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("pricePerLiter", new TableInfo.Column("pricePerLiter", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("volumeInLiter", new TableInfo.Column("volumeInLiter", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFuelLog.put("isSampleData", new TableInfo.Column("isSampleData", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFuelLog = new TableInfo("fuel_log", _columnsFuelLog,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingFuelLog = TableInfo.read(connection, "fuel_log");
        if (!_infoFuelLog.equals(_existingFuelLog)) {
          return new RoomOpenDelegate.ValidationResult(false,
              "fuel_log(de.meldalio.tanken.service.model.FuelLog).\n Expected:\n" + _infoFuelLog + "\n Found:\n" + _existingFuelLog);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected @NonNull InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps stay empty and the tracker
    // watches exactly the two named tables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles", "fuel_log");
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of both tables. false tells Room that no table has foreign keys, matching
    // the empty foreign key sets in onValidateSchema.
    super.performClear(false, "profiles", "fuel_log");
  }

  @Override
  protected @NonNull Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation asks for, so Room can
    // match them with the converters given to the builder.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FuelLogDao.class, FuelLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public @NonNull Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto migrations are declared, so this set and the list below are both empty.
    return new HashSet<KClass<? extends AutoMigrationSpec>>();
  }

  @Override
  public @NonNull List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ProfileDao profileDao() {
    // Double-checked locking: after creation the unlocked read returns at once, and the second
    // null check inside the lock keeps two threads from building two DAOs.
    if (_profileDao != null) {
      return _profileDao;
    }
    synchronized (this) {
      if (_profileDao == null) {
        _profileDao = new ProfileDao_Impl(this);
      }
      return _profileDao;
    }
  }

  @Override
  public FuelLogDao fuelLogDao() {
    // Same pattern as profileDao. Both getters lock on this object, so building one DAO briefly
    // blocks building the other.
    if (_fuelLogDao != null) {
      return _fuelLogDao;
    }
    synchronized (this) {
      if (_fuelLogDao == null) {
        _fuelLogDao = new FuelLogDao_Impl(this);
      }
      return _fuelLogDao;
    }
  }
}

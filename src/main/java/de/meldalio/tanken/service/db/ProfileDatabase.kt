/*
 * Provides the app's single Room database for profiles and fuel log entries. It upgrades older
 * schemas one version at a time and, when the database is first created, imports profiles from a
 * legacy database. getInstance builds the instance once under a class lock. If the database file
 * already exists on disk, it marks the database as created at once. When Room creates the database
 * instead, the onCreate callback copies legacy profiles on a background thread, deletes the legacy
 * database and only then marks creation done.
 */
package de.meldalio.tanken.service.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import de.meldalio.tanken.service.db.dao.FuelLogDao
import de.meldalio.tanken.service.db.dao.ProfileDao
import de.meldalio.tanken.service.db.legacy.LegacyDatabase
import de.meldalio.tanken.service.db.legacy.LegacyProfile
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.service.model.Profile
import java.util.concurrent.Executors

/**
 * Database of user profiles.
 */
@Database(entities = [Profile::class, FuelLog::class], version = 6)
abstract class ProfileDatabase : RoomDatabase() {
    abstract fun profileDao(): ProfileDao
    abstract fun fuelLogDao(): FuelLogDao

    /**
     * Stays null until it is set to true, and nothing here sets it to false. postValue lets both
     * the getInstance caller and the import thread set it from any thread.
     */
    private val isDatabaseCreated = MutableLiveData<Boolean?>()
    val databaseCreated: LiveData<Boolean?>
        get() = isDatabaseCreated

    private fun updateDatabaseCreated(context: Context) {
        // An existing file means creation happened in an earlier run, so no import is pending.
        // Otherwise the flag is left for the onCreate task to set.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated()
        }
    }

    private fun setDatabaseCreated() {
        isDatabaseCreated.postValue(true)
    }

    companion object {
        private const val DATABASE_NAME = "profiles_database"
        /**
         * Volatile so that the unlocked first null check in getInstance sees an instance written
         * by another thread.
         */
        @Volatile
        private var instance: ProfileDatabase? = null

        /**
         * Rebuilds profiles by creating a new table, copying the rows, dropping the old table and
         * renaming the new one, which keeps every id. The version-1 table must contain every
         * column named in the SELECT list.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `profiles_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `currentLocation` INTEGER NOT NULL, `fuel` TEXT NOT NULL, `fromAddress` TEXT, `toAddress` TEXT, `radius` INTEGER NOT NULL, `address` TEXT, `route` TEXT, `sortBy` INTEGER NOT NULL, `priceAge` INTEGER NOT NULL, `gasStationId` TEXT NOT NULL)")
                database.execSQL("INSERT INTO profiles_new (id, name, type, currentLocation, fuel, fromAddress, toAddress, radius, address, route, sortBy, priceAge,gasStationId) " +
                        "SELECT id, name, type, currentLocation, fuel, fromAddress, toAddress, radius, address, route, sortBy, priceAge,gasStationId FROM profiles")
                database.execSQL("DROP TABLE profiles")
                database.execSQL("ALTER TABLE profiles_new RENAME TO profiles")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // There is no default, so existing rows get a NULL position.
                database.execSQL("ALTER TABLE profiles ADD COLUMN position INTEGER")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The DEFAULT is needed to add a NOT NULL column to a table that already has rows.
                // Existing profiles start with all four filters set to 1.
                database.execSQL("ALTER TABLE profiles ADD COLUMN showOnlyOpen INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE profiles ADD COLUMN showPriceCategoryLow INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE profiles ADD COLUMN showPriceCategoryMedium INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE profiles ADD COLUMN showPriceCategoryHigh INTEGER NOT NULL DEFAULT 1")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Only adds the fuel_log table and leaves profiles untouched.
                database.execSQL("CREATE TABLE IF NOT EXISTS `fuel_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gasStation` TEXT NOT NULL, `fuelType` TEXT NOT NULL, `pricePerLiter` REAL, `volumeInLiter` REAL, `totalPrice` REAL NOT NULL, `time` INTEGER NOT NULL, `isSampleData` INTEGER NOT NULL)")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing profiles get a tank volume of 40.
                database.execSQL("ALTER TABLE profiles ADD COLUMN tankVolume INTEGER NOT NULL DEFAULT 40")
            }
        }

        /**
         * Get database instance.
         */
        fun getInstance(context: Context): ProfileDatabase? {
            // Double-checked locking: the second check inside the lock stops two threads that both
            // saw null from building two databases.
            if (instance == null) {
                synchronized(ProfileDatabase::class) {
                    if (instance == null) {
                        instance = buildDatabase(context.applicationContext)
                        // Runs inside the lock, so the created flag is posted before any other
                        // caller can receive the instance.
                        instance?.updateDatabaseCreated(context.applicationContext)
                    }
                }
            }
            return instance
        }

        private fun buildDatabase(context: Context): ProfileDatabase {
            // Room chains the migrations added below, so a database at version 3 runs
            // MIGRATION_3_4, MIGRATION_4_5 and then MIGRATION_5_6 to reach version 6.
            return Room.databaseBuilder(
                context,
                ProfileDatabase::class.java,
                DATABASE_NAME
            )
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // The import runs on its own thread instead of inside the callback, and
                        // that thread calls getInstance to reach the singleton. shutdown below
                        // only refuses new tasks, so the already submitted import still runs.
                        val service = Executors.newSingleThreadScheduledExecutor()
                        service.execute {
                            // Db creation has completed - check for previous version db
                            val localDatabaseInstance = getInstance(context)
                            val legacyDatabase: LegacyDatabase = LegacyDatabase.getInstance(context)
                            val list: List<LegacyProfile> = legacyDatabase.loadProfiles()!!
                            // Migration required?
                            if (list.isNotEmpty()) {
                                val profiles: MutableList<Profile> = mutableListOf()
                                for (profile in list) {
                                    // Only these three fuel types, compared ignoring case, are
                                    // carried over, and profiles with any other fuel type are
                                    // dropped. For example, "super e10" is kept and "Autogas" is
                                    // not.
                                    if ("Diesel".equals(profile.fuelType, true) ||
                                        "Super".equals(profile.fuelType, true) ||
                                        "Super E10".equals(profile.fuelType, true)
                                    ) {
                                        profiles.add(Profile(profile))
                                    }
                                }
                                // Inserting everything in one transaction means an exception rolls
                                // back all imported profiles together.
                                if (profiles.isNotEmpty() && localDatabaseInstance != null) {
                                    localDatabaseInstance.runInTransaction {
                                        localDatabaseInstance.profileDao().insertAll(profiles)
                                    }
                                }
                            }
                            // Remove the legacy database.
                            legacyDatabase.deleteDatabase(context)
                            // Set last, so observers hear about creation only after the import and
                            // the legacy deletion. For a freshly created database this is the only
                            // place the flag is set.
                            localDatabaseInstance?.setDatabaseCreated()
                        }
                        service.shutdown()
                    }
                })
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .build()
        }
    }
}

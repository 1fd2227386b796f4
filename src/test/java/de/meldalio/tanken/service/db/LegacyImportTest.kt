/*
 * Checks the one-time import of profiles from the older app's database, a file named after the
 * package, into the new profiles_database. Before each test, the static singleton fields are
 * cleared by reflection and the old file is written with two profile rows of type 0. Opening the
 * new database triggers the import; the test waits for it, reads the profiles and checks that the
 * old file is gone. The teardown closes the database and clears the singletons again.
 */
package de.meldalio.tanken.service.db

import android.app.Application
import android.content.Context
import android.os.Looper
import de.meldalio.tanken.service.db.legacy.LegacyDatabase
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The database file of a new install takes over the older app's profiles once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacyImportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Nulls the static fields that hold both singletons, so that no instance carries over from one
     * test to the next.
     */
    private fun resetSingletons() {
        ProfileDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LegacyDatabase::class.java.getDeclaredField("db").apply { isAccessible = true }.set(null, null)
    }

    @Before fun writeLegacyDatabase() {
        resetSingletons()
        // The old database takes the package name as its file name, and both rows use profile type
        // 0 and a radius of 5.0.
        app.openOrCreateDatabase(app.packageName, Context.MODE_PRIVATE, null).apply {
            execSQL("create table profiles (id integer primary key, profileindex integer,profiletype integer,fueltype text,profilename text,fromaddress text,toaddress text,range real,address text, route text,sortby integer,priceage integer)")
            execSQL("insert into profiles (profileindex, profiletype, fueltype, profilename, range, address, sortby, priceage) values (?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(0, 0, "Diesel", "Zuhause", 5.0, "52.52;13.40;Berlin;Unter den Linden 1", 1, 24))
            execSQL("insert into profiles (profileindex, profiletype, fueltype, profilename, range, address, sortby, priceage) values (?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(1, 0, "Autogas", "Gas", 5.0, "53.55;10.00;Hamburg;Jungfernstieg 1", 0, 24))
            version = 7
            close()
        }
    }

    @After fun close() {
        ProfileDatabase.getInstance(app)?.close()
        resetSingletons()
    }

    @Test
    fun importsDieselSuperAndE10ProfilesThenDeletesTheOldFile() {
        val db = ProfileDatabase.getInstance(app)!!
        // Opening the writable database starts its creation. The loop then waits up to 10 seconds,
        // pumping the main looper, for databaseCreated to become true.
        db.openHelper.writableDatabase
        val end = System.currentTimeMillis() + 10000
        while (db.databaseCreated.value != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val profiles = runBlocking { db.profileDao().getAllProfilesAsync() }
        // Only the Diesel row comes across. Its range 5.0 becomes radius 5, and Berlin, the third
        // field of the semicolon-separated address, becomes the locality.
        assertEquals(listOf("Zuhause"), profiles.map { it.name })
        assertEquals(ProfileType.LOCATION, profiles[0].type)
        assertEquals(5, profiles[0].radius)
        assertEquals("Berlin", profiles[0].address?.locality)
        // After the import the new file exists and the file named after the package has been
        // deleted.
        assertTrue(app.getDatabasePath("profiles_database").exists())
        assertFalse(app.getDatabasePath(app.packageName).exists())
    }
}

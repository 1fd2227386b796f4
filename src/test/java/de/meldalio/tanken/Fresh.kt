package de.meldalio.tanken

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.db.ProfileDatabase
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Robolectric keeps static fields between tests: the app's singletons are dropped so each test starts on its own files. */
object Fresh {
    fun app(): TankenApplication {
        reset()
        // Profile lists sent before the database reports itself created are dropped: wait for it.
        return (RuntimeEnvironment.getApplication() as TankenApplication).apply { onCreate(); until { ProfileDatabase.getInstance(this)!!.databaseCreated.value != null } }
    }

    fun reset() {
        // The database is closed once its creation (run on a background thread) has finished, and its file removed.
        (field(ProfileDatabase::class.java).get(null) as ProfileDatabase?)?.let { until { it.databaseCreated.value != null }; it.close() }
        listOf(ProfileDatabase::class.java, DataRepository::class.java, BillingClientHelper::class.java).forEach { field(it).set(null, null) }
        RuntimeEnvironment.getApplication().deleteDatabase("profiles_database")
        // The default view model factory keeps the first Application it was given.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    private fun field(type: Class<*>) = type.getDeclaredField("instance").apply { isAccessible = true }

    /** Runs the main looper until [done] holds or 15 s have passed. */
    fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return true
    }

    /** Observes the LiveData (a mediator or Room source updates only while observed) and waits for a value. */
    fun <T> LiveData<T>.await(): T? { observeForever { }; until { value != null }; return value }

    /** The replacement server on the port the build settings name; waits while another build on this machine holds it. */
    fun server(): HttpServer = de.meldalio.fuelcompanion.Await.server()

    fun nextStarted(activity: Activity): Intent? {
        var next: Intent? = null
        until { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    fun address(line: String, latitude: Double, longitude: Double) = Address(Locale.GERMANY).apply {
        setAddressLine(0, line); locality = "Berlin"; this.latitude = latitude; this.longitude = longitude
    }
}

package de.meldalio.tanken

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.db.ProfileDatabase
import de.meldalio.tanken.service.model.LocationService
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.ui.HomeActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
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

    /** The home screen a returning user reaches, with these profiles saved and the first location selected. */
    fun home(vararg profiles: Profile): HomeActivity {
        val repository = (RuntimeEnvironment.getApplication() as TankenApplication).dataRepository!!
        runBlocking { profiles.forEach { repository.addProfile(it) } }
        repository.initializeSelectedProfile().await()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    fun nextStarted(activity: Activity): Intent? {
        var next: Intent? = null
        until { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    /** The host's part: location granted, the device has a fix there, and the geocoder the app made knows the place. */
    fun deviceAt(app: TankenApplication, line: String, latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = DataRepository::class.java.getDeclaredField("locationService").apply { isAccessible = true }.get(app.dataRepository)
        val geocoder = LocationService::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(service) as Geocoder
        shadowOf(geocoder).setFromLocation(listOf(address(line, latitude, longitude)))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() })
    }

    fun address(line: String, latitude: Double, longitude: Double) = Address(Locale.GERMANY).apply {
        setAddressLine(0, line); locality = "Berlin"; this.latitude = latitude; this.longitude = longitude
    }
}

/*
 * Drives OnboardingActivity under Robolectric through its two ways of making a first location
 * profile, a picked address suggestion and the device's current location, and checks that saving
 * leads to HomeActivity with exactly one stored profile. Each test gets a new app and stub fuel
 * server from Fresh in fresh(), and stop() stops the server and resets Fresh. The settings() and
 * save() helpers idle the main looper after each step, because the fragment transactions and
 * clicks they trigger run only when the looper is drained. The last two tests call the validation
 * of location and route settings and expect no profile to be saved.
 */
package de.meldalio.tanken.view.ui

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.SettingsRouteViewModel
import kotlinx.coroutines.runBlocking
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.FuelServer

/** A first location profile saved from onboarding, and the validation errors of the profile settings. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    /**
     * Opens onboarding and jumps straight to the location settings for a place named "Berlin" at
     * 52.52, 13.41; the address may be null to provoke the missing-address error.
     */
    private fun settings(address: String?): OnboardingActivity {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.continueManualLocationCreation("Berlin", address, 52.52, 13.41)
        // Runs the queued main-thread work, such as the fragment transaction, so the settings
        // views exist when the helper returns.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Taps save and drains the looper, so the validation toast or the save has happened before the
     * caller asserts.
     */
    private fun save(activity: OnboardingActivity) {
        activity.findViewById<android.view.View>(R.id.settings_location_save_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun manualAddressPickedFromSuggestionsSavedAsFirstProfileLeadsHome() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.onboarding_button_manual_location).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.address_search_address_edit_text).setText("Hamburg")
        val suggestions = activity.findViewById<RecyclerView>(R.id.address_search_suggestion_recycler)
        var hamburg: android.view.View? = null
        assertTrue(Fresh.until {
            // Each check advances the main looper by 300 ms, so delayed work of the address search
            // can run and its rows can be bound.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            // A row matches when findViewsWithText finds any descendant whose text contains
            // "Hamburg"; FIND_VIEWS_WITH_TEXT compares ignoring case.
            hamburg = suggestions.children.firstOrNull { row -> ArrayList<android.view.View>().also { row.findViewsWithText(it, "Hamburg", android.view.View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            hamburg != null
        })
        hamburg!!.performClick()
        // Picking the suggestion opens the location settings, found by its fragment tag, where the
        // address can be saved.
        assertTrue(Fresh.until { activity.supportFragmentManager.findFragmentByTag("SettingsLocationFragment") != null })
        save(activity)
        assertEquals(HomeActivity::class.java.name, Fresh.nextStarted(activity)?.component?.className)
        // single() fails unless exactly one profile was stored, so a duplicate save would also
        // break the test.
        val saved = runBlocking { app.dataRepository!!.getProfilesAsync() }.single()
        assertEquals(listOf("Hamburg", ProfileType.LOCATION), listOf(saved.address?.locality, saved.type))
    }

    @Test
    fun currentLocationAskedForAndSavedAsFirstProfile() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val current = activity.findViewById<android.view.View>(R.id.onboarding_button_current_location)
        // With location services off, tapping the button sends the user to the system location
        // settings instead of asking for permission.
        locations.setLocationEnabled(false)
        current.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        locations.setLocationEnabled(true)
        current.performClick()
        // Once location is on, the same button asks for the fine-location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Pops the intent of the permission screen from the shadow's queue, so later reads of
        // started activities begin after it.
        shadowOf(activity).nextStartedActivity // the system's permission screen
        // The device location is set before the grant is delivered, so the lookup started by the
        // grant finds a place.
        Fresh.deviceAt(app, "Alexanderplatz 1", 52.5219, 13.4132)
        // The 0 in the results is PackageManager.PERMISSION_GRANTED, so this replays the user
        // allowing the request.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_ASK_LOCATION_PERMISSIONS, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        assertTrue(Fresh.until { activity.supportFragmentManager.findFragmentByTag("SettingsLocationFragment") != null })

        save(activity)
        assertEquals(HomeActivity::class.java.name, Fresh.nextStarted(activity)?.component?.className)
        val saved = runBlocking { app.dataRepository!!.getProfilesAsync() }.single()
        // The saved profile is flagged currentLocation and keeps the first address line found for
        // the device.
        assertEquals(listOf(true, "Alexanderplatz 1"), listOf(saved.currentLocation, saved.address?.getAddressLine(0)))
    }

    @Test
    fun noLocationInTimeOffersRetry() {
        // Permission is granted up front but no device location is provided, so the lookup can
        // only end in the failure snackbar.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.onboarding_button_current_location).performClick()
        assertTrue(Fresh.until { activity.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text == app.getString(R.string.location_failed_message) })
        // The settings screen must not open when no location arrived.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SettingsLocationFragment") == null)
    }

    @Test
    fun locationSettingsShowValidationErrors() {
        // A null address is rejected with the no-address toast.
        save(settings(null))
        assertEquals(app.getString(R.string.settings_error_no_address_set), ShadowToast.getTextOfLatestToast())

        val activity = settings("Alexanderplatz 1")
        // One character more than Profile.MAX_NAME_LENGTH is the shortest name that must be
        // rejected.
        activity.findViewById<EditText>(R.id.settings_location_name).setText("x".repeat(Profile.MAX_NAME_LENGTH + 1))
        save(activity)
        assertEquals(app.getString(R.string.settings_error_profile_name_too_long), ShadowToast.getTextOfLatestToast())
        // Neither rejected save may have stored a profile.
        assertEquals(0, runBlocking { app.dataRepository!!.getProfilesAsync() }.size)
    }

    @Test
    fun routeSettingsRejectMissingAndDuplicateRoutes() {
        val route = listOf(LatLng(52.5, 13.4), LatLng(53.5, 10.0))
        // The stored route profile is the one the draft below has to collide with.
        runBlocking { app.dataRepository!!.addProfile(Profile(name = "Hamburg", type = ProfileType.ROUTE, route = route)) }
        // A no-op observer keeps the LiveData active, so its value gets filled and can be polled.
        val profiles = app.dataRepository!!.getProfiles().apply { observeForever { } }
        assertTrue(Fresh.until { profiles.value?.isNotEmpty() == true })
        val viewModel = SettingsRouteViewModel(app, 0L)
        val draft = Profile(name = "Neu", type = ProfileType.ROUTE, fromAddress = Fresh.address("Berlin", 52.5, 13.4), toAddress = Fresh.address("Hamburg", 53.5, 10.0))
        // A draft with both addresses but no route points yields the no-route error.
        assertEquals(R.string.settings_route_error_no_route_set, viewModel.validateProfileReturnError(draft))
        // Copying in the same points as the stored profile gives the duplicate error even though
        // the names differ ("Neu" and "Hamburg").
        assertEquals(R.string.settings_error_profile_route_exists, viewModel.validateProfileReturnError(draft.copy(route = route)))
    }
}

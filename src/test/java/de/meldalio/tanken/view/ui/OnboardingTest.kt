package de.meldalio.tanken.view.ui

import android.os.Looper
import android.widget.EditText
import com.google.android.gms.maps.model.LatLng
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.SettingsRouteViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.FuelServer

/** Issues 6, 10, 11: a first location profile saved from onboarding, and the validation errors of the profile settings. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    private fun settings(address: String?): OnboardingActivity {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.continueManualLocationCreation("Berlin", address, 52.52, 13.41)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun save(activity: OnboardingActivity) {
        activity.findViewById<android.view.View>(R.id.settings_location_save_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun manualAddressSavedAsFirstProfileLeadsHome() {
        val activity = settings("Alexanderplatz 1")
        save(activity)
        assertEquals(HomeActivity::class.java.name, Fresh.nextStarted(activity)?.component?.className)
        val saved = app.dataRepository!!.getProfiles().await()!!.single()
        assertEquals(listOf("Berlin", "Alexanderplatz 1", ProfileType.LOCATION), listOf(saved.name, saved.address?.getAddressLine(0), saved.type))
    }

    @Test
    fun locationSettingsShowValidationErrors() {
        save(settings(null))
        assertEquals(app.getString(R.string.settings_error_no_address_set), ShadowToast.getTextOfLatestToast())

        val activity = settings("Alexanderplatz 1")
        activity.findViewById<EditText>(R.id.settings_location_name).setText("x".repeat(Profile.MAX_NAME_LENGTH + 1))
        save(activity)
        assertEquals(app.getString(R.string.settings_error_profile_name_too_long), ShadowToast.getTextOfLatestToast())
        assertEquals(0, runBlocking { app.dataRepository!!.getProfilesAsync() }.size)
    }

    @Test
    fun routeSettingsRejectMissingAndDuplicateRoutes() {
        val route = listOf(LatLng(52.5, 13.4), LatLng(53.5, 10.0))
        runBlocking { app.dataRepository!!.addProfile(Profile(name = "Hamburg", type = ProfileType.ROUTE, route = route)) }
        val profiles = app.dataRepository!!.getProfiles()
        profiles.await()
        val viewModel = SettingsRouteViewModel(app, 0L)
        val draft = Profile(name = "Neu", type = ProfileType.ROUTE, fromAddress = Fresh.address("Berlin", 52.5, 13.4), toAddress = Fresh.address("Hamburg", 53.5, 10.0))
        assertEquals(R.string.settings_route_error_no_route_set, viewModel.validateProfileReturnError(draft))
        assertEquals(R.string.settings_error_profile_route_exists, viewModel.validateProfileReturnError(draft.copy(route = route)))
    }
}

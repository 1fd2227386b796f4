package de.meldalio.tanken.viewmodel

import de.meldalio.tanken.Fresh
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.telvador.lib.TelvaDor
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.Manifest
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.BuildConfig
import de.meldalio.tanken.R
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.LocationService
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.ui.HomeActivity
import de.meldalio.tanken.view.ui.LocationFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stubs.server.FuelServer
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Nobody is premium or signed in by default; ads only for non-premium users with consent. From the
 * screens: the banner row after the first station, the workshop text near a listed shop, the interstitial after navigation.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumAndAdsGateTest {
    private lateinit var app: TankenApplication

    @Before fun fresh() {
        app = Fresh.app()
        Fresh.until { ConsentAndCPHelper.getTelvaDorState() !is TelvaDor.State.Initializing }
        ConsentAndCPHelper.assignTelvaDorState()
    }

    private var server: HttpServer? = null

    @After fun reset() { server?.let { FuelServer.stop(it) }; ConsentAndCPHelper.setConsentGiven(null); Fresh.reset() }

    @Test
    fun startsUnpaidAndSignedOut() {
        assertEquals(TelvaDor.State.Unauthenticated, ConsentAndCPHelper.getTelvaDorState())
        assertEquals(false, ConsentAndCPHelper.isTelvadorSubActive.value)
        assertFalse(ConsentAndCPHelper.telvadorLoginState.value)
    }

    private fun adsEnabled(): Boolean {
        val viewModel = HomeViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.areAdsEnabled.value
    }

    @Test
    fun adsOnlyWithConsentAndWithoutPremium() {
        ConsentAndCPHelper.setConsentGiven(true)
        assertTrue(adsEnabled())
        ConsentAndCPHelper.setConsentGiven(false)
        assertFalse(adsEnabled())
        ConsentAndCPHelper.setConsentGiven(true)
        app.sharedPreferencesHelper.setIsPremiumUser(true)
        assertFalse(adsEnabled())
    }

    /** The home screen over a Berlin page, after the init settings the splash screen fetches. */
    private fun home(consent: Boolean): ActivityController<HomeActivity> {
        if (server == null) server = Fresh.server()
        ConsentAndCPHelper.setConsentGiven(consent)
        runBlocking {
            app.dataRepository!!.fetchAppSettings()
            if (app.dataRepository!!.getProfilesAsync().isEmpty())
                app.dataRepository!!.addProfile(Profile(name = "Mitte", type = ProfileType.LOCATION, showOnlyOpen = false, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
        }
        app.dataRepository!!.initializeSelectedProfile().await()
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    private fun page(home: HomeActivity): LocationFragment {
        Fresh.until { home.supportFragmentManager.findFragmentByTag("PagerHomeFragment")?.childFragmentManager?.fragments?.any { it is LocationFragment && it.view != null } == true }
        return home.supportFragmentManager.findFragmentByTag("PagerHomeFragment")!!.childFragmentManager.fragments.filterIsInstance<LocationFragment>().single()
    }

    /** The list's rows once filled, laid out as the screen would. */
    private fun rows(page: LocationFragment): List<View> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.location_recycler_view)
        Fresh.until { (list.adapter?.itemCount ?: 0) > 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun bannerRowAfterFirstStationOnlyWithConsent() {
        // A non-premium user who consented gets the ad row after the first station; without consent, none.
        val page = page(home(consent = true).get())
        assertEquals(listOf(R.id.gas_station_highlighted_item, R.id.gas_station_item, R.id.list_item_ad_container), rows(page).drop(1).take(3).map { it.id })

        ConsentAndCPHelper.setConsentGiven(false)
        assertTrue(rows(page(home(consent = false).get())).none { it.id == R.id.list_item_ad_container })
    }

    @Test
    fun workshopTextNearAListedShopOpensItsPage() {
        // The host's part: location allowed, and the device's fix near the workshop in Berlin Mitte of the shipped list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = DataRepository::class.java.getDeclaredField("locationService").apply { isAccessible = true }.get(app.dataRepository)
        val geocoder = LocationService::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(service) as Geocoder
        shadowOf(geocoder).setFromLocation(listOf(Fresh.address("Invalidenstraße 1", 52.532, 13.385)))
        val home = home(consent = true).get()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.532; longitude = 13.385; time = System.currentTimeMillis() })
        val affiliate = page(home).requireView().findViewById<View>(R.id.location_affiliate_ad)
        assertTrue(Fresh.until { affiliate.isShown })
        assertEquals("Werkstatt in Werkstatt Berlin Mitte, 130m entfernt", affiliate.findViewById<TextView>(R.id.affiliate_ad_content).text.toString())
        affiliate.performClick()
        assertEquals(Uri.parse(BuildConfig.API_BASE_URL.removeSuffix("api/") + "web/workshop/1001"), shadowOf(home).nextStartedActivity.data)
        assertTrue(ShadowLog.getLogsForTag("AnalyticsHelper").any { it.msg.startsWith(AnalyticsHelper.DID_OPEN_AFFILIATE) })
    }

    @Test
    fun interstitialOnReturnFromNavigation() {
        // A navigation app on the device handles geo addresses.
        val maps = ComponentName("org.example.maps", "org.example.maps.Navigate")
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        val controller = home(consent = true)
        val home = controller.get()
        rows(page(home))[1].performClick()
        assertTrue(Fresh.until { home.findViewById<View>(R.id.gas_station_button_navigate)?.isShown == true })
        home.findViewById<View>(R.id.gas_station_button_navigate).performClick()
        assertEquals("geo", shadowOf(home).nextStartedActivity.data?.scheme)

        controller.pause().resume()
        assertTrue(Fresh.until { app.sharedPreferencesHelper.getLastInterstitialTimestamp() > 0 })
    }
}

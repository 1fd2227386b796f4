/*
 * Checks two screens reached from HomeActivity: the premium screen, which shows no plans and no
 * active purchase when no store answers, and the privacy screen, whose web view loads the privacy
 * URL and whose view model toggles a stored opt-out flag. fresh() starts the app, the stub server
 * and a home with one location profile. stop() writes the opt-out back to false before stopping
 * the server and resetting Fresh.
 */
package de.meldalio.tanken.view.ui

import android.preference.PreferenceManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.TrackingHelper
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.PremiumViewModel
import de.meldalio.tanken.viewmodel.PrivacyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.FuelServer

/** The premium screen shows no active plan (billing answers unpaid), the privacy page opens, the opt-out is stored. */
@RunWith(RobolectricTestRunner::class)
class PremiumPrivacyTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer
    private lateinit var home: HomeActivity

    @Before fun fresh() {
        app = Fresh.app(); server = Fresh.server()
        home = Fresh.home(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
    }

    /**
     * The opt-out flag is put back to false first, so a flag toggled by a test is undone.
     */
    @After fun stop() { TrackingHelper.setOptOutState(app, false); FuelServer.stop(server); Fresh.reset() }

    @Test
    fun premiumScreenShowsNoActivePlan() {
        home.displayPremiumFragment("Button")
        // The fragment is looked up by tag only once it is resumed, so requireView() below has a
        // view.
        assertTrue(Fresh.until { home.supportFragmentManager.findFragmentByTag(PremiumFragment.TAG)?.isResumed == true })
        val premium = home.supportFragmentManager.findFragmentByTag(PremiumFragment.TAG) as PremiumFragment
        // No store: no plan rows and no purchase, so nothing is shown as active and nobody is premium.
        assertEquals(0, premium.requireView().findViewById<ViewGroup>(R.id.subscription_container).childCount)
        // With the fragment as owner and the same Factory, the provider yields the view model
        // scoped to this fragment.
        val viewModel = ViewModelProvider(premium, PremiumViewModel.Factory(app)).get(PremiumViewModel::class.java)
        assertNull(viewModel.getActivePurchaseToken())
        assertFalse(app.sharedPreferencesHelper.getIsPremiumUser())
    }

    @Test
    fun privacyPageOpensAndOptOutIsStored() {
        home.displayPrivacy()
        assertTrue(Fresh.until { home.supportFragmentManager.findFragmentByTag(PrivacyFragment.TAG)?.isResumed == true })
        val page = home.supportFragmentManager.findFragmentByTag(PrivacyFragment.TAG)!!.requireView().findViewById<WebView>(R.id.privacy_content)
        // Robolectric's WebView shadow records the last URL the view was asked to load.
        assertEquals(home.getString(R.string.privacy_url), shadowOf(page).lastLoadedUrl)

        // This view model is scoped to the activity, not to the privacy fragment.
        val privacy = ViewModelProvider(home).get(PrivacyViewModel::class.java)
        assertFalse(privacy.didUserOptOut())
        privacy.toggleOptOut()
        assertTrue(privacy.didUserOptOut())
        // The defaults are the opposite of the expected value (false here, true below), so a
        // missing "optOut" key fails the assertion too.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("optOut", false))
        privacy.toggleOptOut()
        assertFalse(privacy.didUserOptOut())
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("optOut", true))
    }
}

package de.meldalio.tanken.viewmodel

import de.meldalio.tanken.Fresh
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.telvador.lib.TelvaDor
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

/** Issues 13, 14: nobody is premium or signed in by default; ads only for non-premium users with consent. */
@RunWith(RobolectricTestRunner::class)
class PremiumAndAdsGateTest {
    private lateinit var app: TankenApplication

    @Before fun fresh() {
        app = Fresh.app()
        Fresh.until { ConsentAndCPHelper.getTelvaDorState() !is TelvaDor.State.Initializing }
        ConsentAndCPHelper.assignTelvaDorState()
    }

    @After fun reset() { ConsentAndCPHelper.setConsentGiven(null); Fresh.reset() }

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
}

package de.meldalio.tanken

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import de.meldalio.tanken.viewmodel.SplashViewModel
import de.meldalio.tanken.viewmodel.states.SplashLoadingState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.FuelServer

/** The application start and the splash's decision. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TankenApplication::class)
class TankenApplicationTest {
    private val app get() = RuntimeEnvironment.getApplication() as TankenApplication

    @Test
    fun startsWithRepositoryRunCounterAndNightModeUnpaid() {
        assertNotNull(app.dataRepository)
        assertEquals(1, app.sharedPreferencesHelper.getAppRunsSinceMonthlyLogUpdate())
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals(false, app.billingClientHelper.isPremiumUser())
    }

    @Test
    fun splashGoesOnWithFuelsAndNoRequiredUpdate() {
        val server = FuelServer.start(8765)
        try {
            val viewModel = SplashViewModel(app)
            viewModel.startApiRequests()
            val end = System.currentTimeMillis() + 10000
            while ((viewModel.fuelsState.value == null || viewModel.profileList.value == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(SplashLoadingState.ContinueStartupProcess(emptyList()), runBlocking { viewModel.splashScreenState.first() })
        } finally {
            FuelServer.stop(server)
        }
    }
}

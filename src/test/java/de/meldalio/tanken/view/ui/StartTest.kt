/*
 * Starts SplashActivity in four situations and checks where it goes: home with a saved profile,
 * the update screen when the server's settings raise min_version, and the no-data or no-internet
 * dialog otherwise. The server field is nullable and started inside each test, since one test
 * builds it from a modified copy of the stub files and others stop it or never start it.
 * dialogMessage() reads the message of the latest AlertDialog once it is showing.
 */
package de.meldalio.tanken.view.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.FuelServer

/** The splash decides between onboarding, home, the update screen and its error dialogs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var app: TankenApplication
    private var server: HttpServer? = null

    @Before fun fresh() { app = Fresh.app() }

    /**
     * Only a server that was started is stopped.
     */
    @After fun stop() { server?.let { FuelServer.stop(it) }; Fresh.reset() }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun dialogMessage(): String? {
        // The result of Fresh.until is ignored; the cast below fails if no AlertDialog was shown.
        Fresh.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        return (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun savedLocationProfileLeadsHome() {
        server = Fresh.server()
        runBlocking { app.dataRepository!!.addProfile(Profile(name = "Zuhause", type = ProfileType.LOCATION, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41))) }
        assertEquals(HomeActivity::class.java.name, Fresh.nextStarted(splash())?.component?.className)
    }

    @Test
    fun raisedMinVersionLeadsToUpdateScreen() {
        // Builds a temporary server directory: stations.json copied as is, settings.json with
        // min_version raised from 400000 to 999999.
        val dir = Files.createTempDirectory("server")
        Files.copy(Path.of("stubs/server/stations.json"), dir.resolve("stations.json"))
        Files.writeString(dir.resolve("settings.json"), Files.readString(Path.of("stubs/server/settings.json")).replace("\"min_version\": 400000", "\"min_version\": 999999"))
        System.setProperty("stubs.server.dir", dir.toString())
        // The property is set only around Fresh.server() and cleared in finally, so later servers
        // are not pointed at the temporary directory.
        try { server = Fresh.server() } finally { System.clearProperty("stubs.server.dir") }
        assertEquals(UpdateRequiredActivity::class.java.name, Fresh.nextStarted(splash())?.component?.className)
    }

    @Test
    fun serverDownShowsDataErrorWithRetry() {
        // A server started and stopped at once leaves nothing answering, so the splash's data
        // request fails.
        FuelServer.stop(Fresh.server())
        val splash = splash()
        assertEquals(app.getString(R.string.error_dialog_message_no_data), dialogMessage())
        // A new server is up before the retry button is tapped; with no profile stored, the retry
        // leads to onboarding.
        server = Fresh.server()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(OnboardingActivity::class.java.name, Fresh.nextStarted(splash)?.component?.className)
    }

    @Test
    fun noConnectionShowsNoInternetDialogAndCancelFinishes() {
        // A null active network makes the splash show the no-internet dialog.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val splash = splash()
        assertEquals(app.getString(R.string.error_dialog_message_no_internet), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Drains the looper so the work posted by the cancel click runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }
}

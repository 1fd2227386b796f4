package de.meldalio.tanken.view.ui

import android.view.View
import android.view.ViewGroup
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.ui.tool.BottomSheetViewPager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.FuelServer

/** Issue 7: the home screen opens with one page per saved profile. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    private fun pager(view: View): BottomSheetViewPager? = view as? BottomSheetViewPager
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { pager(group.getChildAt(it)) } }

    @Test
    fun homeOpensWithOnePagePerProfile() {
        runBlocking {
            app.dataRepository!!.addProfile(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
            app.dataRepository!!.addProfile(Profile(name = "Spandau", type = ProfileType.LOCATION, position = 1, address = Fresh.address("Markt 1", 52.53, 13.23)))
        }
        app.dataRepository!!.initializeSelectedProfile().await()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(Fresh.until { pager(home.window.decorView)?.adapter?.count == 2 })
    }
}

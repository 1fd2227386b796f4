package de.meldalio.tanken.view.ui

import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.host.Host
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.FuelServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    @Test
    fun explore() {
        runBlocking {
            app.dataRepository!!.addProfile(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, priceAge = Profile.PRICE_AGE_VALUE_ALL, showOnlyOpen = false, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
            app.dataRepository!!.addProfile(Profile(name = "Spandau", type = ProfileType.LOCATION, position = 1, priceAge = Profile.PRICE_AGE_VALUE_ALL, showOnlyOpen = false, address = Fresh.address("Markt 1", 52.53, 13.23)))
        }
        app.dataRepository!!.initializeSelectedProfile().await()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Fresh.until { Host.texts(home).any { it.contains("Nordkraft") } }
        println("DBG " + Host.texts(home))
        println("DBG frags " + home.supportFragmentManager.fragments.map { it.javaClass.simpleName + ":" + it.childFragmentManager.fragments.map { c -> c.javaClass.simpleName } })
    }
}

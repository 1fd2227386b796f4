/*
 * Drives DataRepository against a local replacement server that starts once before the whole class
 * and stops after it. Each test takes the repository singleton for the Robolectric application. It
 * calls the repository's suspend methods under runBlocking and reads the LiveData results through
 * the local await, which pumps the main looper until a value arrives. One test covers app
 * settings, fuels, a station search sorted by distance and a single-station lookup. The other
 * plans a route and then searches for stations along it.
 */
package de.meldalio.tanken.service

import android.app.Application
import android.location.Address
import android.os.Looper
import androidx.lifecycle.LiveData
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.service.db.converter.ProfileConverters
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.ProfileType
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.FuelServer

/** The repository against the replacement server on the build's base URLs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataRepositoryTest {
    /**
     * One server serves both tests; it is started before the first test and stopped after the
     * last.
     */
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun startServer() { server = Fresh.server() }
        @AfterClass @JvmStatic fun stopServer() { FuelServer.stop(server) }
    }

    private fun address(latitude: Double, longitude: Double) =
        Address(Locale.GERMANY).apply { this.latitude = latitude; this.longitude = longitude }

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper on each pass so that posted
     * results get delivered. On timeout it returns null, which the callers' !! turns into a test
     * failure.
     */
    private fun <T> LiveData<T>.await(): T? {
        val end = System.currentTimeMillis() + 10000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun loadsSettingsFuelsStationsAroundAPointAndOneStation() {
        val repository = DataRepository.getInstance(RuntimeEnvironment.getApplication())!!
        assertFalse(runBlocking { repository.fetchAppSettings() }!!.isUpdateRequired())
        assertTrue(runBlocking { repository.getFuels() }.any { it.kind == "Diesel" })

        val profile = Profile(type = ProfileType.LOCATION, address = address(52.52, 13.40), fuel = "Diesel",
            priceAge = Profile.PRICE_AGE_VALUE_ALL, sortBy = ProfileSort.DISTANCE, showOnlyOpen = false)
        // The profile sorts by DISTANCE, so the distances must already be ascending; comparing the
        // list with its own sorted copy checks this.
        val stations = repository.getGasStations(profile, true).await()!!.gasStations
        assertTrue(stations.isNotEmpty())
        assertEquals(stations.map { it.distanceAsFloat() }.sorted(), stations.map { it.distanceAsFloat() })

        // The first station found is looked up again by its id, and the single result must carry
        // the same name.
        val station = repository.getGasStation(stations[0].id, Profile.PRICE_AGE_VALUE_ALL, 10).await()!!
        assertEquals(stations[0].name, station.name)
    }

    @Test
    fun findsARouteAndStationsAlongIt() {
        val repository = DataRepository.getInstance(RuntimeEnvironment.getApplication())!!
        // The route runs from a point in western Berlin to central Hamburg, and the first route's
        // polyline string becomes the route of the ROUTE profile.
        val routes = repository.getRouteWithAlternatives(address(52.49476, 13.24238), address(53.55, 10.00)).await()!!
        assertTrue(routes.isNotEmpty())

        val profile = Profile(type = ProfileType.ROUTE, fuel = "Diesel", priceAge = Profile.PRICE_AGE_VALUE_ALL,
            route = ProfileConverters.toRoute(routes[0].getCompletePolylineAsString()))
        assertTrue(repository.getGasStations(profile, false).await()!!.gasStations.isNotEmpty())
    }
}

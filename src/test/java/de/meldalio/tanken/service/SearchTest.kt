/*
 * Runs map-area and address searches through HomeViewModel and AddressSearchViewModel. A fresh
 * application and replacement server are created before each test and torn down after it. Results
 * arrive as LiveData and are read with Fresh's await.
 */
package de.meldalio.tanken.service

import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.viewmodel.AddressSearchViewModel
import de.meldalio.tanken.viewmodel.HomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FuelServer

/** "Search this area" from the map and the address search, through the view models. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    @Test
    fun searchThisAreaFindsStationsNearbyAndNoneAtSea() {
        val viewModel = HomeViewModel(app)
        // A radius of 5 around central Berlin: every hit must lie within distance 5 and carry
        // Diesel as its primary fuel.
        val near = viewModel.getGasStations(52.52, 13.41, 5, "Diesel")!!.await()!!.gasStations
        assertTrue(near.isNotEmpty() && near.all { it.distanceAsFloat() <= 5f && it.getPrimaryFuel()?.kind == "Diesel" })
        // The same search at 54.5, 6.0, out at sea, must give an empty list rather than no value.
        assertEquals(0, viewModel.getGasStations(54.5, 6.0, 5, "Diesel")!!.await()!!.gasStations.size)
    }

    @Test
    fun addressSuggestionLeadsToItsPlaceAndUnknownQueryToNone() {
        val viewModel = AddressSearchViewModel(app, app.dataRepository)
        viewModel.querySuggestions("Hamburg")
        // The first suggestion for Hamburg must resolve to a place within 0.05 degrees of latitude
        // 53.55.
        val suggestion = viewModel.getSuggestions().await()!!.first()
        val place = viewModel.getPlace(suggestion.placeId)!!.await()!!
        assertEquals(53.55, place.latLng!!.latitude, 0.05)

        val unknown = AddressSearchViewModel(app, app.dataRepository)
        unknown.querySuggestions("Xqzzyv")
        // A nonsense query must produce an empty list as a value, not leave the LiveData unset.
        assertEquals(emptyList<Any>(), unknown.getSuggestions().await())
    }
}

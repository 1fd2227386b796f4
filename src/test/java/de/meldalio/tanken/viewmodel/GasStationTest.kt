/*
 * Drives GasStationViewModel without any UI: one built from a station id loads the station and
 * saves it as a favourite, and one built from the saved profile's id loads it back, reports it as
 * a favourite and deletes it. A no-op observer keeps the repository's profile LiveData active, so
 * the test can poll its size after the save and after the removal.
 */
package de.meldalio.tanken.viewmodel

import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FuelServer

/** A station opened from the list, kept as a gas-station profile, opened from that profile and removed again. */
@RunWith(RobolectricTestRunner::class)
class GasStationTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    @Test
    fun stationKeptAsFavouriteOpensFromItsProfileAndIsRemoved() {
        val id = "bf6195e7-8da9-11ec-9a7f-a0423f42af06"
        val profiles = app.dataRepository!!.getProfiles().apply { observeForever { } }
        val fromList = GasStationViewModel(app, id, "Diesel", Profile.PRICE_AGE_VALUE_ALL, 1f, 1.7f, 40, null, null)
        // await() comes from Fresh; the stub server answers this id with the expected station
        // name.
        assertEquals("Nordkraft Kirchstraße", fromList.getGasStation().await()!!.name)
        fromList.addToFavorites()
        assertTrue(Fresh.until { profiles.value?.size == 1 })
        val saved = profiles.value!!.single()
        assertEquals(listOf(ProfileType.GAS_STATION, id, "Diesel"), listOf(saved.type, saved.gasStationId, saved.fuel))

        // Only the profile id is given; the station and its fuel come from the stored profile.
        val fromProfile = GasStationViewModel(app, null, null, null, null, null, null, saved.id, 0)
        val station = fromProfile.getGasStation().await()!!
        val diesel = station.fuels.first { it.kind == "Diesel" }
        // The highest price across the station's fuels is at least the Diesel price.
        assertTrue(fromProfile.getHighestFuelPrice(station.fuels)!! >= diesel.price)
        assertEquals(true, fromProfile.getFavorite().await())

        fromProfile.removeFromFavorites()
        // Removing the favourite leaves no profile at all.
        assertTrue(Fresh.until { profiles.value?.isEmpty() == true })
    }
}

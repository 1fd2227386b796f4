package de.meldalio.tanken.viewmodel

import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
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

/** A location page's stations from the server, re-sorted with the sort stored, and a temporary search kept as a favourite. */
@RunWith(RobolectricTestRunner::class)
class StationListTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    private fun mitte() = Profile(name = "Mitte", type = ProfileType.LOCATION, fuel = "Diesel", priceAge = Profile.PRICE_AGE_VALUE_ALL,
        showOnlyOpen = false, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41))

    @Test
    fun pageListsByPriceThenBySortStoredOnTheProfile() {
        val id = runBlocking { app.dataRepository!!.addProfile(mitte()) }
        val viewModel = LocationViewModel(app, app.dataRepository, id)
        val profile = viewModel.getLocation().await()!!
        val byPrice = viewModel.getGasStations(profile, false)!!.await()!!.gasStations.map { it.getPrimaryFuelPrice() }
        assertTrue(byPrice.size > 1)
        assertEquals(byPrice.sorted(), byPrice)

        viewModel.setSortBy(ProfileSort.DISTANCE)
        assertTrue(Fresh.until { runBlocking { app.dataRepository!!.getProfilesAsync() }.single().sortBy == ProfileSort.DISTANCE })
        val byDistance = viewModel.getGasStations(profile, true)!!.await()!!.gasStations.map { it.distanceAsFloat() }
        assertEquals(byDistance.sorted(), byDistance)
    }

    @Test
    fun temporarySearchSavedAsFavourite() {
        val viewModel = LocationViewModel(app, app.dataRepository, 0L, mitte())
        viewModel.getLocation().await()
        viewModel.addToFavorites()
        assertEquals(true, viewModel.isFavorite.await())
        assertEquals(listOf("Mitte"), runBlocking { app.dataRepository!!.getProfilesAsync() }.map { it.name })
    }
}

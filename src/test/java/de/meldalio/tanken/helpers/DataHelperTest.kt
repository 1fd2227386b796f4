package de.meldalio.tanken.helpers

import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.ProfileSort
import org.junit.Assert.assertEquals
import org.junit.Test

class DataHelperTest {
    @Test
    fun sortsByDistanceAsNumbers() {
        val stations = listOf(GasStation(name = "far", distance = "10.2"), GasStation(name = "near", distance = "9.5"))
        assertEquals(listOf("near", "far"), DataHelper.sortGasStations(stations, ProfileSort.DISTANCE)?.map { it.name })
    }
}

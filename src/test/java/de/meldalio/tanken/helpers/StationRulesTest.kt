/*
 * Checks the station rules: the three sort orders, hiding price categories, which stations are
 * valid for a profile, and turning opening times into one entry per weekday. Each test builds its
 * own stations through a helper.
 */
package de.meldalio.tanken.helpers

import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.OpeningTime
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the station list and details rest on (sorting, price categories, validity, opening hours). */
class StationRulesTest {
    /**
     * Each test station carries one Diesel price and is open and 1 away unless told otherwise.
     */
    private fun station(name: String, price: Float, distance: String = "1", outdated: Boolean = false, open: Boolean = true) =
        GasStation(name = name, distance = distance, isOpen = open, fuels = listOf(Fuel(kind = "Diesel", price = price, outdated = outdated)))

    @Test
    fun sortsByPriceDistanceAsNumbersAndBestDealWeighingTheDrive() {
        val stations = listOf(station("far cheap", 1.55f, "30"), station("near", 1.60f, "1"), station("here dear", 1.70f, "0"))
        assertEquals(listOf("far cheap", "near", "here dear"), DataHelper.sortGasStations(stations, ProfileSort.PRICE)!!.map { it.name })
        // Best deal weighs the saving against the drive. The 1.55 station 30 away ranks behind
        // both the 1.60 one at 1 and the 1.70 one at 0.
        assertEquals(listOf("near", "here dear", "far cheap"), DataHelper.sortGasStations(stations, ProfileSort.BEST_DEAL)!!.map { it.name })
        // A drive that costs more than it saves is a loss, not a deal.
        assertEquals("far loss", DataHelper.sortGasStations(stations + station("far loss", 1.70f, "150"), ProfileSort.BEST_DEAL)!!.last().name)
        // Distances compare as numbers; compared as strings, "10.2" would sort before "9.5".
        assertEquals(listOf("9.5", "10.2"), DataHelper.sortGasStations(listOf(station("a", 1.5f, "10.2"), station("b", 1.5f, "9.5")), ProfileSort.DISTANCE)!!.map { it.distance })
    }

    @Test
    fun filtersByPriceCategoryWithInclusiveLimits() {
        val stations = listOf(station("low", 1.52f), station("medium", 1.56f), station("high", 1.57f))
        val profile = Profile(showPriceCategoryLow = true, showPriceCategoryMedium = false, showPriceCategoryHigh = true)
        // Against the base price 1.50, 1.52 counts as low and 1.56 as medium, which this profile
        // hides, while 1.57 counts as high.
        assertEquals(listOf("low", "high"), DataHelper.filterGasStations(stations, 1.50f, profile).map { it.name })
    }

    @Test
    fun outdatedPricesAndClosedStationsAreInvalid() {
        val onlyOpen = Profile(showOnlyOpen = true)
        // An outdated price makes a station invalid even when closed stations are allowed. A
        // closed station is invalid only when the profile shows open ones alone.
        assertFalse(station("old", 1.5f, outdated = true).isValid(Profile(showOnlyOpen = false)))
        assertFalse(station("closed", 1.5f, open = false).isValid(onlyOpen))
        assertTrue(station("closed", 1.5f, open = false).isValid(Profile(showOnlyOpen = false)))
        assertTrue(station("open", 1.5f).isValid(onlyOpen))
    }

    @Test
    fun businessHoursNormalisedToSevenOrderedDays() {
        val station = GasStation(openingTimes = listOf(OpeningTime(3, "06:00", "22:00"), OpeningTime(1, "00:00", "24:00"), OpeningTime(1, "07:00", "20:00")))
        val hours = TimeHelper.getNormalizedBusinessHours(station)
        assertEquals((1..7).toList(), hours.map { it.day })
        // Day 1 has a 00:00 to 24:00 entry and a shorter one, and it comes out non-stop.
        assertTrue(hours[0].isNonStop)
        assertEquals("06:00 - 22:00", hours[2].readableHours)
        // Day 2 has no entry, so it is filled in as closed.
        assertTrue(hours[1].isClosed)
        assertEquals("So", hours[6].readableDay)
    }
}

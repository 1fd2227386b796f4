/*
 * Builds an in-memory list of fake fuel log entries for the past year, each marked as sample data,
 * once on first access. The init block walks a shared Calendar back one day at a time. For each
 * day, generateFuelLog adds an entry with a one-in-five chance. The list is therefore ordered
 * newest first and holds about 73 entries on average.
 */
package de.meldalio.tanken.service.db

import de.meldalio.tanken.service.model.FuelLog
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

// Randomly generated sample fuel log entries.
object SampleFuelLogData {

    private val gasStations = listOf("Aral", "Shell", "Total", "Esso", "Avia", "Jet", "OMW", "Westfalen", "OIL!")
    private val fuelTypes = listOf("Diesel", "Super", "Super E10", "Super Plus", "Autogas", "Biodiesel",
                                   "Lkw-Diesel", "DieselPlus", "Erdgas")
    private const val minFuelVolume : Int = 10
    private const val maxFuelVolume : Int = 40
    private const val minFuelPricePerLiter : Float = 1.10f
    private const val maxFuelPricePerLiter : Float = 1.30f
    /**
     * sampleFuelLogs returns this list as is, so callers get the same instance typed as a
     * read-only List.
     */
    private val sampleFuelLogList = ArrayList<FuelLog>()
    /**
     * Starts at the current time and is moved back by the init loop, and generateFuelLog reads it
     * as the entry date.
     */
    private val cal : Calendar = Calendar.getInstance()


    val sampleFuelLogs get() : List<FuelLog> = sampleFuelLogList

    init {
        // Walk back day by day over the past year, possibly adding an entry for each day
        for (i in 0..365) {
            generateFuelLog()
            cal.add(Calendar.DATE, -1)
        }
    }

    private fun generateFuelLog() {
        val rnd = Random()
        // Add a fuel entry by chance
        val rndFuelLog = rnd.nextInt(5)
        if(rndFuelLog == 0){
            val gasStation = gasStations[rnd.nextInt(gasStations.size)]
            val fuelType = fuelTypes[rnd.nextInt(fuelTypes.size)]
            // nextFloat is in [0, 1), so the price runs from 1.10 up to but not including 1.30.
            val fuelPricePerLiter = minFuelPricePerLiter + rnd.nextFloat() * (maxFuelPricePerLiter - minFuelPricePerLiter)
            // nextInt(31) returns 0..30, so volumes range from 10 to 40 liters.
            val fuelLitersTankVolume : Int = minFuelVolume + rnd.nextInt(maxFuelVolume - minFuelVolume + 1)

            // Cloned because cal keeps moving back. Without the copy, every entry would share one
            // Calendar that ends up a year ago.
            val date = cal.clone() as Calendar

            // The total is price times volume, for example 1.20 × 25 liters = 30.0.
            sampleFuelLogList.add(
                FuelLog(
                gasStation = gasStation,
                fuelType = fuelType,
                pricePerLiter = fuelPricePerLiter,
                volumeInLiter = fuelLitersTankVolume.toFloat(),
                totalPrice = fuelPricePerLiter * fuelLitersTankVolume.toFloat(),
                time = date,
                isSampleData = true
            )
            )
        }
    }
}

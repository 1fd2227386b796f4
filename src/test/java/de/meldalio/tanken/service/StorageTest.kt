/*
 * Tests how profiles and fuel logs are kept in the on-disk profiles_database, going through
 * DataRepository and the view models. Each test builds its app with Fresh.app(), and Fresh.reset()
 * runs after every test. The profile test checks selection, the renumbering of positions after a
 * delete, and a swap that comes with a new selection. The fuel-log test switches to user data,
 * adds, edits and deletes logs, and checks month lists, yearly totals, chart values and the HTML
 * export. The last test checks that the default sample mode shows only sample logs and refuses to
 * export.
 */
package de.meldalio.tanken.service

import android.net.Uri
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.Fresh.await
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.SelectedProfile
import de.meldalio.tanken.viewmodel.HomeViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogViewModel
import java.io.ByteArrayOutputStream
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profiles and fuel logs in the real `profiles_database` file, through the view models and DataRepository. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @After fun reset() = Fresh.reset()

    /**
     * Clears every field first, so only the date and 12:00 are set and each log gets a fixed noon
     * time within the given day. Months are zero-based, as in Calendar.
     */
    private fun day(year: Int, month: Int, day: Int) = Calendar.getInstance().apply { clear(); set(year, month, day, 12, 0) }

    @Test
    fun profilesSelectedReorderedAndDeleted() {
        val app = Fresh.app()
        val repository = app.dataRepository!!
        // addProfile returns the new ids in insertion order, so ids[0] is Zuhause at position 0
        // and ids[2] is Oma at position 2.
        val ids = runBlocking {
            listOf("Zuhause", "Arbeit", "Oma").mapIndexed { i, name ->
                repository.addProfile(Profile(name = name, type = ProfileType.LOCATION, position = i, address = Fresh.address(name, 52.5, 13.4)))
            }
        }
        assertTrue(app.getDatabasePath("profiles_database").exists())
        assertEquals(true, repository.initializeSelectedProfile().await())
        assertEquals(ids[0], repository.getSelectedProfile().await()!!.id)

        val viewModel = HomeViewModel(app)
        Fresh.until { repository.getProfiles().value?.size == 3 }
        viewModel.deleteProfile(ids[0])
        // This also waits for the renumbering: once Zuhause is gone, Arbeit moves from 1 to 0 and
        // Oma from 2 to 1.
        Fresh.until { repository.getProfiles().value?.size == 2 && repository.getProfiles().value!![0].position == 0 }
        assertEquals(listOf("Arbeit" to 0, "Oma" to 1), repository.getProfiles().value!!.map { it.name to it.position })

        // 1 - position swaps positions 0 and 1, which puts Oma first; the same call makes Oma the
        // selected profile.
        val swapped = repository.getProfiles().value!!.map { it.copy(position = 1 - it.position!!) }
        viewModel.updateProfiles(swapped, SelectedProfile(ids[2], ProfileType.LOCATION))
        Fresh.until { repository.getSelectedProfile().value?.id == ids[2] }
        assertEquals(listOf("Oma", "Arbeit"), repository.getProfiles().value!!.map { it.name })
    }

    @Test
    fun fuelLogsEditedDeletedListedAndSummedPerMonthAndYear() {
        val app = Fresh.app()
        val repository = app.dataRepository!!
        // The repository starts in SAMPLE_DATA mode, as the last test asserts, so user data is
        // switched on before the real logs are read.
        repository.fuelLogDataSource = DataRepository.FuelLogsDataSource.USER_DATA
        runBlocking {
            repository.addFuelLog(FuelLog(gasStation = "Nordkraft", fuelType = "Diesel", pricePerLiter = 1.6f, volumeInLiter = 40f, totalPrice = 64f, time = day(2025, Calendar.MARCH, 3)))
            repository.addFuelLog(FuelLog(gasStation = "Westfuel", fuelType = "Diesel", pricePerLiter = null, volumeInLiter = null, totalPrice = 30f, time = day(2025, Calendar.MARCH, 20)))
            repository.addFuelLog(FuelLog(gasStation = "Blitztank", fuelType = "Super", pricePerLiter = null, volumeInLiter = null, totalPrice = 50f, time = day(2025, Calendar.APRIL, 1)))
            val logs = repository.getUserFuelLogsForYear(2025).associateBy { it.gasStation }
            // Adding a copy that keeps Westfuel's id replaces that log, as the totals below show.
            // After Nordkraft's 64 is deleted, March holds only Westfuel at 36, and 36 plus
            // April's 50 gives 86.
            repository.addFuelLog(logs.getValue("Westfuel").copy(totalPrice = 36f))
            repository.deleteFuelLog(logs.getValue("Nordkraft").id)
        }
        assertEquals(listOf("Westfuel"), repository.getFuelLogs(2025, Calendar.MARCH).await()!!.map { it.gasStation })
        assertEquals(86f, repository.getTotalPrice(2025).await()!!, 0.001f)

        val monthly = MonthlyLogViewModel(app)
        // The chart values count back from April: April is 50, March is 36 and February is 0.
        monthly.requestChartValues(day(2025, Calendar.APRIL, 30))
        assertEquals(listOf(50f, 36f, 0f), monthly.chartValues.await()!!.take(3))

        val file = Uri.parse("content://documents/2025.html")
        val written = ByteArrayOutputStream()
        // The shadow content resolver returns this stream when the URI is opened for output, so
        // the exported bytes can be read back.
        shadowOf(app.contentResolver).registerOutputStream(file, written)
        assertEquals(MonthlyLogViewModel.ExportResult.SUCCESS, monthly.exportForCreatedFile(file, app, 2025).await())
        val html = written.toString("UTF-8")
        // Westfuel has no price per litre and no volume, so those two cells stay empty, and its
        // total is written as 36,00 with a comma and two decimals.
        assertTrue(html.contains("<td>Westfuel</td><td>Diesel</td><td></td><td></td><td>36,00</td>") && html.contains("Blitztank") && !html.contains("Nordkraft"))
    }

    @Test
    fun previewModeShowsSampleLogsOnly() {
        val app = Fresh.app()
        val repository = app.dataRepository!!
        assertEquals(DataRepository.FuelLogsDataSource.SAMPLE_DATA, repository.fuelLogDataSource)
        runBlocking { repository.addFuelLog(FuelLog(gasStation = "Mine", fuelType = "Diesel", pricePerLiter = null, volumeInLiter = null, totalPrice = 1f, time = Calendar.getInstance())) }
        // After this view model is created, the test waits until sample logs exist. The shown logs
        // must then all be sample data, which leaves out the user's own "Mine" log.
        MonthlyLogSharedViewModel(app)
        assertTrue(Fresh.until { runBlocking { repository.sampleFuelLogsCount() } > 0 })
        val shown = repository.getAllFuelLogs().await()!!
        assertTrue(shown.isNotEmpty() && shown.all { it.isSampleData })
        assertEquals(MonthlyLogViewModel.ExportResult.FAILED_FOR_SAMPLE_DATA, MonthlyLogViewModel(app).createEmptyCsvFile(true).await())
    }
}

package de.meldalio.tanken.service.db

import android.app.Application
import androidx.room.Room
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileDatabaseTest {
    private lateinit var db: ProfileDatabase

    @Before fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ProfileDatabase::class.java).build()
    }

    @After fun close() { db.close() }

    @Test
    fun storesProfilesInPositionOrderAndDeletesById() = runBlocking {
        val dao = db.profileDao()
        val second = dao.insert(Profile(name = "Arbeit", type = ProfileType.LOCATION, position = 1))
        val first = dao.insert(Profile(name = "Zuhause", type = ProfileType.ROUTE, position = 0))
        assertEquals(listOf("Zuhause", "Arbeit"), dao.getAllProfilesAsync().map { it.name })
        assertEquals(listOf(first), dao.deleteProfilesById(listOf(first, 99L)))
        assertEquals(listOf(second), dao.getAllProfilesAsync().map { it.id })
    }

    @Test
    fun sumsFuelLogsOfOneMonth() = runBlocking {
        val dao = db.fuelLogDao()
        val march = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { set(2025, Calendar.MARCH, 15, 12, 0, 0) }
        dao.insert(FuelLog(gasStation = "Aral", fuelType = "Diesel", pricePerLiter = 1.5f, volumeInLiter = 40f, totalPrice = 60f, time = march))
        dao.insert(FuelLog(gasStation = "Shell", fuelType = "Diesel", pricePerLiter = null, volumeInLiter = null, totalPrice = 20f, time = march))
        dao.insert(FuelLog(gasStation = "Esso", fuelType = "Super", pricePerLiter = null, volumeInLiter = null, totalPrice = 99f, time = march, isSampleData = true))
        assertEquals(80f, dao.getTotalPriceForUserLogs(2025, Calendar.MARCH)!!, 0.001f)
        assertNull(dao.getTotalPriceForUserLogs(2025, Calendar.APRIL))
        assertEquals(listOf("Aral", "Shell"), dao.getUserFuelLogsForSpecificYear(2025).map { it.gasStation })
    }
}

package de.meldalio.tanken.helpers

import de.meldalio.tanken.service.model.FuelLog
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fuel-log export's HTML table: one escaped row per log. */
@RunWith(RobolectricTestRunner::class)
class HtmlHelperTest {
    @Test
    fun rendersOneRowPerLog() {
        val logs = listOf(FuelLog(gasStation = "Aral <Mitte>", fuelType = "Diesel", pricePerLiter = 1.5f, volumeInLiter = 40f, totalPrice = 60f, time = Calendar.getInstance()))
        val html = HtmlHelper.toHtmlTable(logs)
        assertTrue(html.startsWith("<!DOCTYPE html>"))
        assertTrue(html.contains("<td>Aral &lt;Mitte&gt;</td><td>Diesel</td><td>1,500</td><td>40,00</td><td>60,00</td>"))
    }
}

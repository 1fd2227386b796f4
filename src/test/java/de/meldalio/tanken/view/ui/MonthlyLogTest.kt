/*
 * Drives the monthly log screen of HomeActivity, opened from the drawer, on a fresh app with one
 * saved profile and a replacement server. Helpers find views inside the main fragment container,
 * tap and then drain the main looper, read the chart's twelve bar values and find the pager page
 * at position 0. addLog fills in and saves the entry form step by step. One test adds, edits,
 * deletes and exports logs and checks the monthly sums; the other switches to last year and taps a
 * bar of the chart.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.components.YAxis
import com.google.android.material.tabs.TabLayout
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController.SettingsType
import de.meldalio.tanken.view.ui.view.FuelLogBarChartView
import de.meldalio.tanken.view.ui.view.PricePerLiterAlertDialog
import de.meldalio.tanken.view.ui.view.YearRadioButton
import java.io.ByteArrayOutputStream
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.FuelServer

/** The monthly log from the drawer: logs added, edited and deleted through the form, monthly totals, export, year picker, chart taps. */
@RunWith(RobolectricTestRunner::class)
class MonthlyLogTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer
    private lateinit var home: HomeActivity

    @Before fun fresh() {
        app = Fresh.app(); server = Fresh.server()
        home = Fresh.home(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
    }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    /**
     * Searches the view of whichever fragment currently fills the main container.
     */
    private fun <T : View> find(id: Int): T = home.supportFragmentManager.findFragmentById(R.id.fragment_container_main)!!.requireView().findViewById(id)

    /**
     * Idling after the click lets posted work, such as fragment transactions and dialogs, run
     * before the next step.
     */
    private fun tap(view: View) { view.performClick(); shadowOf(Looper.getMainLooper()).idle() }

    private fun click(id: Int) = tap(find(id))

    /** The bars' values, this month first. */
    private fun chart() = home.findViewById<FuelLogBarChartView>(R.id.fuel_log_chart).data.getDataSetByIndex(0).let { set -> (0 until 12).map { set.getEntryForIndex(it).y } }

    /**
     * Returns the page at position 0 once its view exists; first throws if there is no such page
     * yet.
     */
    private fun page(): View = (home.supportFragmentManager.findFragmentById(R.id.fragment_container_main) as MonthlyLogFragment).childFragmentManager.fragments
        .filterIsInstance<FuelLogPagerFragment>().first { it.requireArguments().getInt(FuelLogPagerFragment.ARG_POSITION) == 0 && it.view != null }.requireView()

    /** Fills the form as a user types: price per litre and litres give the total. */
    private fun addLog(station: String, price: String, litres: String, daysBack: Int, readPriceInfo: Boolean = false) {
        tap(page().findViewById(R.id.new_fuel_log_button))
        if (readPriceInfo) {
            click(R.id.fuel_log_price_per_liter_info)
            val info = home.supportFragmentManager.findFragmentByTag(PricePerLiterAlertDialog.TAG) as PricePerLiterAlertDialog
            assertTrue(info.dialog!!.isShowing)
            tap(info.requireView().findViewById(R.id.price_per_liter_dialog_button))
            assertTrue(home.supportFragmentManager.findFragmentByTag(PricePerLiterAlertDialog.TAG) == null)
        }
        find<EditText>(R.id.fuel_log_gas_station).setText(station)
        click(R.id.fuel_log_fuel_type)
        tap(home.supportFragmentManager.findFragmentByTag(FuelTypePickerDialogFragment.TAG)!!.requireView().findViewById(R.id.fuel_type_diesel_button))
        // Types the first digit and then appends the rest without the comma, so "1,659" goes in as
        // 1 and 659. The export later shows 1,659, so the field itself supplies the separator.
        find<EditText>(R.id.fuel_log_price_per_liter).apply { requestFocus(); setText(price.take(1)); append(price.drop(2)) }
        find<EditText>(R.id.fuel_log_volume_in_liters).apply { requestFocus(); setText(litres) }
        click(R.id.fuel_log_date)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker's date is capped at today, so no future date can be chosen.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        // daysBack counts back from today; the callers pick values that land in a previous month
        // or year.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }
        picker.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE))
        click(R.id.fuel_log_save_button)
    }

    @Test
    fun logsAddedEditedDeletedSummedPerMonthAndExported() {
        DrawerSettingsCallback(home).onClick(SettingsType.MONTHLY_LOG)
        shadowOf(Looper.getMainLooper()).idle()
        // Preview mode: the sample logs of the past year fill the bars until the notice ends it.
        assertTrue(Fresh.until { chart().any { it > 0 } })
        page().findViewById<View>(R.id.sample_data_notice).performClick()

        // Going back the day of the month plus 3 days lands in last month, where 1,659 × 40 =
        // 66.36. Nordkraft at 1,7 × 20 = 34 and Blitztank at 1,6 × 10,5 = 16.8 fall in this month,
        // 50.8 in all.
        addLog("Westfuel", "1,659", "40", Calendar.getInstance()[Calendar.DAY_OF_MONTH] + 3)
        addLog("Nordkraft", "1,7", "20", 0)
        addLog("Blitztank", "1,6", "10,5", 0)
        // The bars read this month, last month and the month before: 50.8, 66.36 and 0.
        Fresh.until { chart().take(3) == listOf(50.8f, 66.36f, 0f) }
        assertEquals(listOf(50.8f, 66.36f, 0f), chart().take(3))

        // This month's page lists the newest log first: Blitztank is edited, Nordkraft deleted.
        val logs = page().findViewById<RecyclerView>(R.id.fuel_logs_recycler).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        tap(logs.getChildAt(0))
        // The form opens with Blitztank's total, 1,6 × 10,5 = 16,80. Raising it to 20,00 brings
        // this month to 20 + 34 = 54.
        assertTrue(Fresh.until { find<EditText>(R.id.fuel_log_total_price).text.toString() == "16,80" })
        find<EditText>(R.id.fuel_log_total_price).apply { requestFocus(); setText("20,00") }
        click(R.id.fuel_log_save_button)
        assertTrue(Fresh.until { chart()[0] == 54f })
        // Row 1 is now Nordkraft; deleting it leaves this month at 20, while last month keeps
        // 66.36.
        tap(page().findViewById<RecyclerView>(R.id.fuel_logs_recycler).apply { measure(0, 0); layout(0, 0, 1000, 2000) }.getChildAt(1))
        assertTrue(Fresh.until { find<View>(R.id.fuel_log_delete_button).visibility == View.VISIBLE })
        click(R.id.fuel_log_delete_button)
        assertTrue(Fresh.until { chart().take(2) == listOf(20f, 66.36f) })

        // Export: the host answers the create-document request (code 50) with a file it holds.
        click(R.id.monthly_log_button_export)
        val asked = shadowOf(home).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, 50), listOf(asked.intent.action, asked.requestCode))
        val file = Uri.parse("content://documents/tanken-logs.html")
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(file, written)
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(file))
        assertTrue(Fresh.until { written.toString("UTF-8").contains("</table>") })
        // Each data row starts with <tr><td>. Dropping the first cell and the closing tag leaves
        // station, fuel, price per litre, litres and total.
        val rows = written.toString("UTF-8").lines().filter { it.startsWith("<tr><td>") }
        // Blitztank comes before Westfuel, and Nordkraft no longer appears.
        assertEquals(listOf("<td>Blitztank</td><td>Diesel</td><td>1,600</td><td>10,50</td><td>20,00</td>", "<td>Westfuel</td><td>Diesel</td><td>1,659</td><td>40,00</td><td>66,36</td>"),
            rows.map { it.substringAfter("</td>").removeSuffix("</tr>") })
    }

    @Test
    fun yearPickerSwitchesToLastYearAndATappedBarOpensItsMonth() {
        DrawerSettingsCallback(home).onClick(SettingsType.MONTHLY_LOG)
        shadowOf(Looper.getMainLooper()).idle()
        // A log of last December; saving it ends the preview.
        val lastYear = Calendar.getInstance()[Calendar.YEAR] - 1
        // Going back the day of the year plus 10 days lands in last December, where 1,7 × 30 = 51.
        // readPriceInfo also opens and closes the price info dialog on the way.
        addLog("Westfuel", "1,7", "30", Calendar.getInstance()[Calendar.DAY_OF_YEAR] + 10, readPriceInfo = true)

        click(R.id.select_year)
        val years = home.supportFragmentManager.findFragmentByTag(YearPickerDialogFragment.TAG)!!.requireView()
            .findViewById<RecyclerView>(R.id.year_picker_recycler_view).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        val buttons = (0 until years.childCount).map { years.getChildAt(it).findViewById<YearRadioButton>(R.id.year_radio_button) }
        // The picker lists three rows: the first with year 0, then this year, then last year.
        assertEquals(listOf(0, lastYear + 1, lastYear), buttons.map { it.year })
        tap(buttons[2])
        assertEquals("$lastYear", find<TextView>(R.id.select_year).text.toString())
        // Once last year is chosen, the first bar holds December's 51.
        assertTrue(Fresh.until { chart()[0] == 51f })

        // A tap on the fourth bar turns the pager to that month.
        val chart = find<FuelLogBarChartView>(R.id.fuel_log_chart)
        // The chart is drawn once into a bitmap before its transformer maps bar index 3, the
        // fourth bar, to a pixel x.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        val x = chart.getTransformer(YAxis.AxisDependency.LEFT).pixelX(3f)
        // A down and an up at that x, halfway down the chart, make one tap; both the pager and the
        // tabs must move to item 3.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, chart.height / 2f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, find<ViewPager>(R.id.monthly_log_view_pager).currentItem)
        assertEquals(3, find<TabLayout>(R.id.monthly_log_tab_layout).selectedTabPosition)
    }
}

/*
 * Walks the UI from HomeActivity through station details and favourites, the fuel log, adding a
 * gas station, address search and route creation, against a stub server started per test. The
 * helpers find views by walking the decor view tree, wait for them to be shown, tap them and then
 * run frames(), which advances the main looper while drawing so animated parts such as the drawer
 * reach their end before the next step. saved() waits until both a direct query and the
 * repository's LiveData show the expected count, because the screens save on a background thread.
 * Most tests begin with home(), a Diesel location profile with showOnlyOpen off and
 * PRICE_AGE_VALUE_ALL.
 */
package de.meldalio.tanken.view.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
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
import org.robolectric.Shadows.shadowOf
import stubs.server.FuelServer
import java.time.Duration

/** Through the screens from home: station details and favourites, the add-gas-station screen, address search, routes. */
@RunWith(RobolectricTestRunner::class)
class StationScreensTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    private fun home(): HomeActivity {
        val home = Fresh.home(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, fuel = "Diesel",
            priceAge = Profile.PRICE_AGE_VALUE_ALL, showOnlyOpen = false, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)))
        // Returns only once the highlighted station row is shown, then draws frames so later
        // lookups see a settled layout.
        home.shown(R.id.gas_station_highlighted_item)
        return home.apply { frames() }
    }

    @Test
    fun currentLocationPageWithoutAddressTakesTheDevicesPlace() {
        // This profile has currentLocation set and no address, so its page has no place until the
        // device's is added.
        val home = Fresh.home(Profile(name = "Hier", type = ProfileType.LOCATION, currentLocation = true, position = 0, fuel = "Diesel"))
        // The device location is set before the click, so the button's lookup finds it.
        Fresh.deviceAt(app, "Alexanderplatz 1", 52.52, 13.41)
        home.click(R.id.add_current_location_button)
        // The address reaches the store on another thread, so the single stored profile is polled
        // until its first address line matches.
        assertTrue(Fresh.until { runBlocking { app.dataRepository!!.getProfilesAsync() }.single().address?.getAddressLine(0) == "Alexanderplatz 1" })
        home.shown(R.id.gas_station_highlighted_item)
    }

    /**
     * Lazily yields the view and then every descendant, depth first with each parent before its
     * children; a view that is no ViewGroup ends the recursion.
     */
    private fun all(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { all(group.getChildAt(it)) } } ?: emptySequence())

    /**
     * isShown also requires every ancestor to be visible, so texts in hidden parts of the tree are
     * skipped.
     */
    private fun texts(view: View) = all(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /** The shown view with [id], once there. */
    private fun HomeActivity.shown(id: Int): View {
        Fresh.until { all(window.decorView).any { it.id == id && it.isShown } }
        // first() throws if the view never showed up, which fails the test at this lookup.
        return all(window.decorView).first { it.id == id && it.isShown }
    }

    /** Runs the main looper for a second, drawing a frame every 25 ms (the drawer slides on drawn frames only). */
    private fun HomeActivity.frames() {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // 40 rounds of 25 ms make one second; the 1×1 bitmap serves only as the target for draw().
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); window.decorView.draw(canvas) }
    }

    /** Taps the row or button that shows [text] inside the shown view [id]. */
    private fun HomeActivity.tap(id: Int, text: String) {
        var target: View? = null
        // Only shown TextViews whose text equals [text] exactly match, searched below the shown
        // view [id].
        Fresh.until { target = all(shown(id)).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }; target != null }
        // The text view itself is often not clickable, so the walk climbs parents to the first
        // clickable one, such as the whole row.
        while (!target!!.isClickable) target = target!!.parent as View
        target!!.performClick()
        frames()
    }

    /**
     * Each action is followed by frames(), so transitions it starts have finished before the next
     * lookup.
     */
    private fun HomeActivity.click(id: Int) { shown(id).performClick(); frames() }

    private fun HomeActivity.type(id: Int, text: String) { (shown(id) as EditText).setText(text); frames() }

    /**
     * Opens the drawer, taps the add-new entry and then the category, which leads to that
     * category's settings screen.
     */
    private fun HomeActivity.newProfile(category: String) {
        click(R.id.home_button_menu)
        tap(R.id.profiles_recycler_view, getString(R.string.drawer_add_new))
        tap(R.id.profiles_recycler_view, category)
    }

    /** Texts of every row of the list [id], scrolled into view one after the other. */
    private fun HomeActivity.rowTexts(id: Int): List<String> {
        val list = shown(id) as RecyclerView
        // Each position is scrolled to the top and drawn before its shown texts are collected;
        // rows still on screen from an earlier position are read again, so the list may hold
        // repeats.
        return (0 until list.adapter!!.itemCount).flatMap { (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0); frames(); texts(list) }
    }

    /** The stored profiles of [type], once there are [count] (the screens save on a background thread). */
    private fun saved(type: ProfileType, count: Int = 1): List<Profile> {
        val stored = { runBlocking { app.dataRepository!!.getProfilesAsync() }.filter { it.type == type } }
        // Both the direct query and the LiveData must report [count], so the repository's LiveData
        // has caught up as well.
        Fresh.until { stored().size == count && app.dataRepository!!.getProfiles().value?.count { it.type == type } == count }
        return stored()
    }

    @Test
    fun stationFromTheListShowsItsDetailsAndKeptAsFavouriteOpensFromTheDrawer() {
        val home = home()
        home.click(R.id.gas_station_highlighted_item)
        assertEquals("Nordkraft Kirchstraße", (home.shown(R.id.gas_station_name) as TextView).text.toString())
        val fuels = all(home.shown(R.id.gas_station_fuel_recycler_view)).filter { it.id == R.id.fuel_item_name }.map { (it as TextView).text.toString() }.toList()
        // The fuel names are expected in exactly this order: Super, Super E10, Diesel.
        assertEquals(listOf("Super", "Super E10", "Diesel"), fuels)
        // Every price row must show a text of one digit, a comma and two digits, such as "1,62".
        assertTrue(all(home.shown(R.id.gas_station_fuel_recycler_view)).filter { it.id == R.id.fuel_item_price }.all { texts(it).any { t -> t.matches(Regex("\\d,\\d\\d")) } })
        // The hours card opens to the whole week, Monday first.
        ((home.shown(R.id.gas_station_info_recycler) as RecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
        home.frames()
        // Scrolling the info list to position 1 above brings the hours card into view before its
        // toggle is tapped.
        home.click(R.id.gas_station_business_hours_toggle)
        val week = texts(home.shown(R.id.gas_station_business_hours_recycler_view))
        // The hours list alternates a day label and its hours, so the even indexes are the days,
        // Monday first.
        assertEquals(listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"), week.filterIndexed { index, _ -> index % 2 == 0 })
        // rowTexts scrolls through every row of the info list, since not all of them fit on screen
        // at once.
        assertTrue(home.rowTexts(R.id.gas_station_info_recycler).containsAll(listOf("Waschanlage", "Dusche", "Problem melden")))

        // A maps app is installed: navigate hands it the station's position.
        val maps = ComponentName("com.google.android.apps.maps", "Maps")
        // Registers an activity with a geo VIEW filter, so the navigate intent resolves to an
        // installed maps app.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo"); addCategory(Intent.CATEGORY_DEFAULT) })
        home.click(R.id.gas_station_button_navigate)
        // The navigation URI carries the station's latitude and longitude.
        assertEquals("google.navigation:q=52.52998,13.40597", shadowOf(home).nextStartedActivity.dataString)
        home.click(R.id.gas_station_button_report_problem)
        // The report button starts a chooser; the mail intent travels in its EXTRA_INTENT.
        val mail = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Nordkraft Kirchstraße\nKirchstraße 87, 10952 Berlin"))

        // The favourite is stored as a gas-station profile with the station's id and the page's
        // fuel, Diesel.
        home.click(R.id.gas_station_button_favorite)
        val favourite = saved(ProfileType.GAS_STATION).single()
        assertEquals(listOf("bf6195e7-8da9-11ec-9a7f-a0423f42af06", "Diesel"), listOf(favourite.gasStationId, favourite.fuel))
        home.click(R.id.home_button_back)
        home.click(R.id.home_button_menu)
        // The favourite now appears in the drawer under the station's name.
        home.tap(R.id.profiles_recycler_view, "Nordkraft Kirchstraße")
        assertTrue(Fresh.until { app.dataRepository!!.getSelectedProfile().value?.id == favourite.id })
        // Its page is a resumed GasStationFragment among the pager's child fragments.
        assertTrue(home.supportFragmentManager.findFragmentByTag("PagerHomeFragment")!!.childFragmentManager.fragments.any { it is GasStationFragment && it.isResumed })
    }

    @Test
    fun stationWarnsOfPrivatePropertyRefreshesAndStartsAFuelLogThatOpensTheMonthlyLog() {
        val home = home()
        // The profile page shows the server's forecast for the profile's fuel.
        assertTrue(texts(home.shown(R.id.location_profile_forecast_view)).single().endsWith("Am günstigsten ist Diesel in dieser Woche am Donnerstag."))
        home.click(R.id.gas_station_highlighted_item)
        // Nordkraft Kirchstraße is on the code's list of stations on private property; the warning opens the operator's page.
        assertEquals(app.getString(R.string.warning_station_on_private_property), (home.shown(R.id.gas_station_warning_text) as TextView).text.toString())
        home.click(R.id.gas_station_warning_content)
        // Tapping the warning opens the URL from the string resource.
        assertEquals(app.getString(R.string.hoyer_station_url), shadowOf(home).nextStartedActivity.dataString)
        home.click(R.id.gas_station_button_refresh)
        // frames() runs inside the condition, so the refresh result gets drawn between checks
        // until the message starts with "Stand: ".
        assertTrue(Fresh.until { home.frames(); (home.shown(R.id.refresh_button_message) as TextView).text.startsWith("Stand: ") })

        // The form starts with the station, its fuel and price; litres give the total.
        home.click(R.id.gas_station_new_fuel_log_button)
        val form = listOf(R.id.fuel_log_gas_station, R.id.fuel_log_fuel_type, R.id.fuel_log_price_per_liter).map { (home.shown(it) as TextView).text.toString() }
        // The form is prefilled from the station: its name, the profile's fuel and the price
        // 1,629.
        assertEquals(listOf("Nordkraft Kirchstraße", "Diesel", "1,629"), form)
        (home.shown(R.id.fuel_log_volume_in_liters) as EditText).apply { requestFocus(); setText("20") }
        // The total is litres times price: 20 × 1.629 = 32.58, shown with a comma.
        assertEquals("32,58", (home.shown(R.id.fuel_log_total_price) as TextView).text.toString())
        home.click(R.id.fuel_log_save_and_open_monthly_log_button)
        // Saving and opening the monthly log lists the new entry's station.
        assertTrue(texts(home.shown(R.id.monthly_log_root_layout)).contains("Nordkraft Kirchstraße"))
    }

    @Test
    fun addGasStationScreenSavesTheStarredStationOfALocationBrandAndFuel() {
        val home = home()
        home.newProfile(app.getString(R.string.drawer_category_gas_station))
        home.click(R.id.location_chooser_wrapper)
        home.tap(R.id.locations_list_recycler, "Mitte")
        home.click(R.id.brand_chooser_wrapper)
        home.tap(R.id.brands_list_recycler, "Nordkraft")
        home.tap(R.id.settings_gas_station_fuel_type_recycler, "Super")
        val rows = all(home.shown(R.id.gas_stations_recycler)).filter { it.id == R.id.gas_station_item_name }.map { (it as TextView).text.toString() }.toList()
        // The brand and location filters leave two stations, in this order.
        assertEquals(listOf("Nordkraft Kirchstraße", "Nordkraft Berlin"), rows)

        // Star both, unstar the second: the first stays saved.
        val stars = all(home.shown(R.id.gas_stations_recycler)).filter { it.id == R.id.gas_station_button_favorite }.toList()
        // After each star the test waits for the count to reach index + 1, first 1 then 2, so the
        // second click does not race the first save.
        stars.forEachIndexed { index, star -> star.performClick(); saved(ProfileType.GAS_STATION, index + 1) }
        // Tapping the second star again removes its profile.
        stars[1].performClick()
        val kept = saved(ProfileType.GAS_STATION)
        assertEquals(listOf("Nordkraft Kirchstraße" to "Super"), kept.map { it.name to it.fuel })
        // Closing hands the new favourite back to home, which turns to its page.
        home.click(R.id.settings_add_gas_station_close_button)
        // Closing selects the kept favourite on home.
        assertTrue(Fresh.until { app.dataRepository!!.getSelectedProfile().value?.id == kept.single().id })
        assertEquals("Nordkraft Kirchstraße", (home.shown(R.id.gas_station_name) as TextView).text.toString())
    }

    @Test
    fun homeSearchButtonFindsAPlaceAndListsItsStations() {
        val home = home()
        home.click(R.id.home_button_search)
        home.type(R.id.address_search_address_edit_text, "Hamburg")
        // Picking the suggestion switches home to a page for Hamburg.
        home.tap(R.id.address_search_suggestion_recycler, "20095 Hamburg, Deutschland")
        assertEquals("Hamburg", (home.shown(R.id.location_profile_name) as TextView).text.toString())
        home.shown(R.id.gas_station_highlighted_item)
        val addresses = all(home.shown(R.id.location_recycler_view)).filter { it.id == R.id.gas_station_highlighted_item_address || it.id == R.id.gas_station_item_address }
        // More than one station is listed, and every listed address ends with "Hamburg".
        assertTrue(addresses.count() > 1 && addresses.all { (it as TextView).text.endsWith("Hamburg") })
    }

    @Test
    fun routeFromTheDevicesPlaceReversedEndsThere() {
        val home = home()
        Fresh.deviceAt(app, "Alexanderplatz 1", 52.52, 13.41)
        home.newProfile(app.getString(R.string.drawer_category_route))
        home.click(R.id.route_search_current_location)
        // The current-location button fills the from field with the device's address once it has
        // been looked up.
        assertTrue(Fresh.until { (home.shown(R.id.route_search_from_address_edit_text) as EditText).text.contains("Alexanderplatz 1") })
        // Reversing swaps the fields, so the device's address becomes the destination and the from
        // field is free for Hamburg.
        home.click(R.id.route_search_button_reverse)
        home.type(R.id.route_search_from_address_edit_text, "Hamburg")
        home.tap(R.id.route_search_suggestion_recycler, "20095 Hamburg, Deutschland")
        home.click(R.id.settings_route_save_button)
        val route = saved(ProfileType.ROUTE).single()
        assertEquals(listOf("Hamburg", "Alexanderplatz 1"), listOf(route.fromAddress?.locality, route.toAddress?.getAddressLine(0)))
    }

    @Test
    fun routeBetweenTwoPlacesIsSavedAndItsPageListsStationsAlongIt() {
        val home = home()
        home.newProfile(app.getString(R.string.drawer_category_route))
        home.type(R.id.route_search_from_address_edit_text, "Berlin")
        home.tap(R.id.route_search_suggestion_recycler, "10117 Berlin, Deutschland")
        home.type(R.id.route_search_to_address_edit_text, "Hamburg")
        home.tap(R.id.route_search_suggestion_recycler, "20095 Hamburg, Deutschland")
        home.click(R.id.settings_route_save_button)
        val route = saved(ProfileType.ROUTE).single()
        // The saved route takes its name from its destination, Hamburg.
        assertEquals(listOf("Hamburg", "Berlin", "Hamburg"), listOf(route.name, route.fromAddress?.locality, route.toAddress?.locality))
        // More than two points means the route holds points between start and end.
        assertTrue(route.route!!.size > 2)

        // Cities are taken as the text after the last ", " of each listed station address.
        val cities = { all(home.shown(R.id.route_recycler_view)).filter { it.id == R.id.gas_station_highlighted_item_address || it.id == R.id.gas_station_item_address }
            .map { (it as TextView).text.toString().substringAfterLast(", ") }.toSet() }
        // The list must end up showing stations from exactly Berlin and Hamburg.
        assertTrue(Fresh.until { cities() == setOf("Berlin", "Hamburg") })
    }
}

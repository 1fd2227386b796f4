/*
 * Drives HomeActivity in Robolectric against a replacement server, with Fresh.home opening it on
 * the given saved profiles. Helpers find the BottomSheetViewPager anywhere in the view tree and
 * the LocationFragment page that is shown. They also read the gas stations the page's Epoxy list
 * currently holds, and the stored profile names and positions. The tests act through the same
 * callbacks, views and dialogs a user reaches, then poll with Fresh.until for the asynchronous
 * result on screen and in the repository.
 */
package de.meldalio.tanken.view.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.airbnb.epoxy.EpoxyRecyclerView
import com.sun.net.httpserver.HttpServer
import de.meldalio.tanken.Fresh
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.epoxy.model.DetailsGasStationHighlightedModel_
import de.meldalio.tanken.view.epoxy.model.DetailsGasStationModel_
import de.meldalio.tanken.view.epoxy.model.HomeDrawerItemModel_
import de.meldalio.tanken.view.ui.tool.BottomSheetViewPager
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

/**
 * The home screen opens with one page per saved profile; the drawer selects, reorders, deletes and sets dark mode.
 * The settings screen and the map's price button filter a page's list.
 * The sort row re-sorts a page's list by best deal.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var app: TankenApplication
    private lateinit var server: HttpServer

    @Before fun fresh() { app = Fresh.app(); server = Fresh.server() }

    @After fun stop() { FuelServer.stop(server); Fresh.reset() }

    /**
     * A depth-first search: it returns the view itself if it is the pager, otherwise the first
     * match among its children in order, and null when no branch holds one.
     */
    private fun pager(view: View): BottomSheetViewPager? = view as? BottomSheetViewPager
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { pager(group.getChildAt(it)) } }

    /**
     * Mitte sits at position 0 and Spandau at position 1; if two pages never appear, the assertion
     * fails the test.
     */
    private fun homeWithTwoProfiles(): HomeActivity {
        val home = Fresh.home(Profile(name = "Mitte", type = ProfileType.LOCATION, position = 0, address = Fresh.address("Alexanderplatz 1", 52.52, 13.41)),
            Profile(name = "Spandau", type = ProfileType.LOCATION, position = 1, address = Fresh.address("Markt 1", 52.53, 13.23)))
        assertTrue(Fresh.until { pager(home.window.decorView)?.adapter?.count == 2 })
        // The pager turns to the selected page 300 ms after it was filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return home
    }

    /**
     * Looks among the child fragments of the fragment tagged PagerHomeFragment. A page only counts
     * once its view exists, so callers that poll get null until then.
     */
    private fun page(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("PagerHomeFragment")
        ?.childFragmentManager?.fragments?.filterIsInstance<LocationFragment>()?.firstOrNull()?.takeIf { it.view != null }

    /**
     * Reads the models the Epoxy adapter currently holds and keeps the gas station of each station
     * row, highlighted or not; any other model is dropped.
     */
    private fun listed(page: LocationFragment) = (page.requireView().findViewById<EpoxyRecyclerView>(R.id.location_recycler_view).adapter as EpoxyControllerAdapter)
        .copyOfModels.mapNotNull { (it as? DetailsGasStationHighlightedModel_)?.gasStation ?: (it as? DetailsGasStationModel_)?.gasStation }

    /**
     * Reads the database through the suspend call rather than LiveData, so the result reflects
     * what has actually been saved.
     */
    private fun stored() = runBlocking { app.dataRepository!!.getProfilesAsync() }.map { it.name to it.position }

    @Test
    fun homeOpensWithOnePagePerProfile() {
        homeWithTwoProfiles()
    }

    @Test
    fun drawerSelectsReordersAndDeletesProfiles() {
        val home = homeWithTwoProfiles()
        val repository = app.dataRepository!!
        // Destructured in stored order, so mitte is at position 0 and spandau at position 1.
        val (mitte, spandau) = runBlocking { repository.getProfilesAsync() }
        // Both pages: turning to a page selects its profile; then the drawer selects each.
        val pager = pager(home.window.decorView)!!
        pager.setCurrentItem(1, false)
        assertTrue(Fresh.until { repository.getSelectedProfile().value?.id == spandau.id })
        pager.setCurrentItem(0, false)
        assertTrue(Fresh.until { repository.getSelectedProfile().value?.id == mitte.id })
        DrawerItemClickCallback(home).onClick(spandau)
        assertTrue(Fresh.until { repository.getSelectedProfile().value?.id == spandau.id })
        DrawerItemClickCallback(home).onClick(mitte)
        assertTrue(Fresh.until { repository.getSelectedProfile().value?.id == mitte.id })

        // Edit mode: drag Mitte one row down (adapter rows start below the header), then Done.
        home.viewModel.profiles_2 = home.viewModel.getProfiles()!!.value!!.toMutableList()
        ReorderDragCallback(home).onModelMoved(1, 2, HomeDrawerItemModel_().apply { profile = home.viewModel.profiles_2!![0] }, View(home))
        DrawerEditFinishedCallback(home).onComplete()
        // Done must write the new order both to the database and to the view model's profile
        // LiveData.
        assertTrue(Fresh.until { stored() == listOf("Spandau" to 0, "Mitte" to 1) })
        assertTrue(Fresh.until { home.viewModel.getProfiles()!!.value!!.map { it.name } == listOf("Spandau", "Mitte") })

        // Deleting Spandau moves Mitte up to position 0 and keeps it selected.
        DrawerDeleteItemsClickCallback(home).onClick(ProfileType.LOCATION, spandau.id)
        assertTrue(Fresh.until { stored() == listOf("Mitte" to 0) })
        // Checked once without waiting, because the stored order above has already settled.
        assertEquals(mitte.id, repository.getSelectedProfile().value?.id)
    }

    @Test
    fun profileSetToDieselRadiusFiveAndOnlyLowPricesListsOnlyThose() {
        // A Cologne address; the default list must be filled before the settings change, so the
        // later sizes are compared against a loaded page.
        val home = Fresh.home(Profile(name = "Köln", type = ProfileType.LOCATION, position = 0, address = Fresh.address("Ring 1", 50.97206, 6.82468)))
        assertTrue(Fresh.until { page(home)?.let { listed(it).isNotEmpty() } == true })

        // Settings screen: Diesel from the server's fuels, radius 5, also closed stations.
        page(home)!!.requireView().findViewById<View>(R.id.location_button_filter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = home.supportFragmentManager.findFragmentByTag(SettingsLocationFragment.TAG)!!.requireView()
        val fuels = settings.findViewById<RecyclerView>(R.id.settings_location_fuel_type_recycler)
        // Waits for more than two fuel rows, loaded from the server, and then picks the Diesel row
        // by its name.
        assertTrue(Fresh.until { fuels.childCount > 2 })
        (0 until fuels.childCount).map { fuels.getChildAt(it) }.first { it.findViewById<TextView>(R.id.fuel_type_name).text == "Diesel" }.performClick()
        // Progress 4 is saved as radius 5, as the final check of the stored profile shows.
        settings.findViewById<SeekBar>(R.id.view_radius_seek_bar).progress = 4
        // One click turns showOnlyOpen off, as the saved false shows, so closed stations are
        // listed too.
        settings.findViewById<Switch>(R.id.settings_location_show_only_open).performClick()
        settings.findViewById<View>(R.id.settings_location_save_button).performClick()
        // With Diesel, radius 5 and closed stations included, the list settles at four stations.
        assertTrue(Fresh.until { page(home)?.let { listed(it).size } == 4 })

        // The map's price button: only low prices.
        home.findViewById<View>(R.id.map_button_price).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val filter = home.supportFragmentManager.findFragmentByTag(PriceFilterDialogFragment.TAG) as PriceFilterDialogFragment
        // Turning medium and high off leaves only low prices, and once the dialog is dismissed the
        // list must drop to one station.
        filter.requireView().findViewById<Switch>(R.id.price_category_medium).performClick()
        filter.requireView().findViewById<Switch>(R.id.price_category_high).performClick()
        filter.dismiss()
        assertTrue(Fresh.until { page(home)?.let { listed(it).size } == 1 })
        val only = listed(page(home)!!).single()
        assertEquals(listOf("Blitztank Köln", "Diesel"), listOf(only.name, only.getPrimaryFuel()?.kind))
        val saved = runBlocking { app.dataRepository!!.getProfilesAsync() }.single()
        // Every choice made on both screens ends up in the single saved profile: fuel, radius,
        // open-only and the three price categories.
        assertEquals(listOf("Diesel", 5, false, true, false, false),
            listOf(saved.fuel, saved.radius, saved.showOnlyOpen, saved.showPriceCategoryLow, saved.showPriceCategoryMedium, saved.showPriceCategoryHigh))
    }

    @Test
    fun bestDealFromTheSortRowReordersTheListAndTheAppGoesOn() {
        val home = Fresh.home(Profile(name = "München", type = ProfileType.LOCATION, position = 0, radius = 15, address = Fresh.address("Marienplatz 1", 48.137, 11.575)))
        assertTrue(Fresh.until { page(home)?.let { listed(it).size > 2 } == true })
        // The order shown before best deal is chosen.
        val byPrice = listed(page(home)!!)
        val highest = byPrice.maxOf { it.getPrimaryFuelPrice() }
        // The expected best-deal order sorts by descending getBestDealIndex against the highest
        // primary fuel price in the list, and is computed on copies of the stations.
        val bestDeal = byPrice.sortedByDescending { it.copy().getBestDealIndex(highest) }.map { it.id }
        // The click must change the order visibly; otherwise the check after it would prove
        // nothing.
        assertTrue(bestDeal != byPrice.map { it.id })
        page(home)!!.requireView().findViewById<View>(R.id.sort_button_best_deal).performClick()
        assertTrue(Fresh.until { listed(page(home)!!).map { it.id } == bestDeal })
        // The choice is also saved in the profile's sortBy.
        assertTrue(Fresh.until { runBlocking { app.dataRepository!!.getProfilesAsync() }.single().sortBy == ProfileSort.BEST_DEAL })
    }

    @Test
    fun drawerSwitchesToDarkModeAndBack() {
        val home = homeWithTwoProfiles()
        // Each choice sets AppCompat's default night mode and is stored in the shared preferences:
        // DARK maps to MODE_NIGHT_YES and SYSTEM to MODE_NIGHT_FOLLOW_SYSTEM.
        DrawerDarkModeSettingCallback(home).onClick(DarkModeSetting.DARK)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkModeSetting.DARK.value, app.sharedPreferencesHelper.getDarkModeSetting())
        DrawerDarkModeSettingCallback(home).onClick(DarkModeSetting.SYSTEM)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkModeSetting.SYSTEM.value, app.sharedPreferencesHelper.getDarkModeSetting())
    }
}

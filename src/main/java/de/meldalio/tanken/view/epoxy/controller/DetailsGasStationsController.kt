/*
 * Builds the station list for the details screen. The sort header always comes first. When the
 * list has entries, the first one becomes a highlighted card and the rest become regular cards,
 * with a banner ad placed after the first card of the rest (or after the highlighted card if it is
 * alone). An empty list shows an empty-state model. Ad models are cached per sort option and
 * re-added unchanged for up to 15 seconds. `profileSort`, recorded on each build, decides which
 * cache entry the public ad methods read or refresh.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.Typed4EpoxyController
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.SortChangedCallback
import de.meldalio.tanken.view.epoxy.model.AdModel
import de.meldalio.tanken.view.epoxy.model.AdModel_
import de.meldalio.tanken.view.epoxy.model.DetailsGasStationHighlightedModel_
import de.meldalio.tanken.view.epoxy.model.DetailsGasStationModel_
import de.meldalio.tanken.view.epoxy.model.DetailsSortModel_
import de.meldalio.tanken.view.epoxy.model.GasStationListEmptyModel_
import de.meldalio.tanken.view.epoxy.model.datamodels.AdCacheModel

/**
 * Epoxy controller for details gas stations list including highlighted gas station
 */
class DetailsGasStationsController(private val itemCallback: List2ItemClickCallback<GasStation, Boolean>,
                                   private val sortCallback: SortChangedCallback)
    : Typed4EpoxyController<List<GasStation>?, ProfileSort?, Pair<Float?, Float?>?, AdModel.AdSettings?>() {
    /**
     * Overwritten on every build with that build's sort, so the cache helpers below act on the
     * sort of the most recent build.
     */
    var profileSort: ProfileSort? = null
    /**
     * When null, the station models are given a tank volume of 40.
     */
    var tankVolume: Int? = null
    
    // Caching per sort option including timestamp
    private val adModelCache = HashMap<ProfileSort?, AdCacheModel>()

    /**
     * Epoxy calls this after setData with the four values; the models are added in the order they
     * appear in the list.
     */
    override fun buildModels(data: List<GasStation>?,
                             sortBy: ProfileSort?,
                             lowestHighestFuelPrices: Pair<Float?, Float?>?,
                             adSettings: AdModel.AdSettings?) {
        profileSort = sortBy

        DetailsSortModel_().apply {
            id(ID_SORT)
            callback(sortCallback)
            sortBy(sortBy)
        }.addTo(this)

        // Null data leaves only the sort header in the list, without the empty-state model.
        if (data != null) {
            if (data.isNotEmpty()) {
                val gasStations = data.toMutableList()
                // The first station in the given order is the one highlighted; callers control
                // which station that is by the list order.
                val highlighted = gasStations.firstOrNull()
                if (highlighted != null) {
                    DetailsGasStationHighlightedModel_().apply {
                        id(getModelId(highlighted))
                        gasStation(highlighted)
                        callback(itemCallback)
                        lowestFuelPrice(lowestHighestFuelPrices?.first)
                        highestFuelPrice(lowestHighestFuelPrices?.second)
                        tankVolume(tankVolume ?: 40)
                        sortType(sortBy)
                    }.addTo(this)

                    // Removing the highlighted station shifts the rest so index 0 is the next
                    // station. For [A, B, C] the list reads: sort, A highlighted, B, ad, C.
                    gasStations.remove(highlighted)
                    
                    // If this is the only station (no other stations to show), still trigger ad
                    if (gasStations.isEmpty()) {
                        // With data [A] the loop below has nothing to iterate, so the ad is placed
                        // here, right after the highlighted card.
                        loadAndDisplayBannerAd(adSettings, sortBy)
                    }
                }

                gasStations.forEachIndexed { index, gasStation ->
                    if (gasStation.id != highlighted?.id) {
                        DetailsGasStationModel_().apply {
                            id(getModelId(gasStation))
                            gasStation(gasStation)
                            callback(itemCallback)
                            lowestFuelPrice(lowestHighestFuelPrices?.first)
                            highestFuelPrice(lowestHighestFuelPrices?.second)
                            tankVolume(tankVolume ?: 40)
                        }.addTo(this)
                    }
                    
                    // Add ad after first station when there are multiple stations
                    if (index == 0) {
                        loadAndDisplayBannerAd(adSettings, sortBy)
                    }
                }
            } else {
                GasStationListEmptyModel_().apply {
                    id(ID_EMPTY)
                }.addTo(this)
            }
        }
    }
    
    /**
     * Load and display ad banner with cache checking and timestamp validation
     */
    private fun loadAndDisplayBannerAd(adSettings: AdModel.AdSettings?, sortBy: ProfileSort?) {
        // The ad is added only when all four conditions hold; with no sort there is no cache key,
        // so no ad is shown.
        if (adSettings != null &&
            adSettings.adsEnabled &&
            adSettings.isScreenVisible &&
            sortBy != null) {
            
            val currentTime = System.currentTimeMillis()
            // A missing entry counts as timestamp 0, so its age equals the current time. The null
            // check below handles that case explicitly anyway.
            val cacheAge = currentTime - (adModelCache[sortBy]?.adTimestamp ?: 0L)
            val maxCacheAge = 15_000L // 15 seconds
            
            // Example: ad created at t=0. A rebuild at t=10_000 has age 10_000 < 15_000 and reuses
            // it. At t=20_000 a new model is created.
            if (!(adModelCache[sortBy] != null && cacheAge < maxCacheAge)) {
                // Cache miss or too old - create new ad with unique ID
                val newAdModel = AdModel_().apply {
                    // The time-based id makes each new ad a distinct Epoxy model, so the old ad
                    // view is replaced rather than rebound.
                    id("$ID_AD_PREFIX$ID_DIVIDER${System.currentTimeMillis()}") // Unique ID
                    publisherSlotName(AD_SLOT_ID)
                    sortBy(sortBy)
                    adDelay(1000L) // 1 second delay before showing
                }
                add(newAdModel)
                
                // Cache the model with current timestamp
                adModelCache[sortBy] = AdCacheModel(newAdModel, System.currentTimeMillis())
            } else {
                // Reuse cached model (same ID, no type change)
                this.add(adModelCache[sortBy]?.adModel)
            }
        }
    }

    /**
     * Joining the current time to the station id gives ids that differ between builds made in
     * different milliseconds.
     */
    private fun getModelId(gasStation: GasStation) = "${gasStation.id}_${System.currentTimeMillis()}"
    
    /**
     * Clear ad cache for this controller
     */
    fun clearAdCache() {
        adModelCache.clear()
    }
    
    /**
     * Get cache timestamp for this controller
     */
    fun getAdCacheTimestamp(): Long {
        // Returns 0 when the current sort has no cached ad.
        return adModelCache[profileSort]?.adTimestamp ?: 0L
    }
    
    /**
     * Trigger ad refresh on cached models for this controller
     */
    fun triggerAdRefresh(areAdsEnabled: Boolean) {
        // With ads disabled, the whole cache is dropped, covering every sort option, so the next
        // enabled build creates fresh ads.
        if(!areAdsEnabled) {
            adModelCache.clear()
        } else {
            adModelCache[profileSort]?.adModel?.let { adModel ->
                adModel.triggerAdRefresh()
                // Resetting the timestamp restarts the 15-second reuse window for the refreshed
                // ad.
                adModelCache[profileSort]?.adTimestamp = System.currentTimeMillis()
            }
        }
    }
    
    companion object {
        private const val ID_SORT = "id_sort"
        private const val ID_EMPTY = "id_empty"
        private const val AD_SLOT_ID = "b2"
        private const val ID_AD_PREFIX = "id_ad"
        private const val ID_DIVIDER = "_"
    }
}

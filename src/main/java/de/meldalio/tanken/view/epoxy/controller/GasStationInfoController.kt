/*
 * Builds the info panels for one station in a fixed order: fuels, an optional banner ad, business
 * hours, services, help. A null station yields an empty list, which `clearData` uses to reset the
 * view. One ad model is cached for the controller, not per sort. It is re-added for up to 15
 * seconds, after which a new model with a time-based id replaces it. `triggerAdRefresh` either
 * drops the cache or refreshes the cached ad and restarts its window. `getAdCacheTimestamp`
 * reports when the current ad was created or last refreshed.
 */
package de.meldalio.tanken.view.epoxy.controller

import android.view.View
import com.airbnb.epoxy.Typed4EpoxyController
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.epoxy.model.AdModel
import de.meldalio.tanken.view.epoxy.model.AdModel_
import de.meldalio.tanken.view.epoxy.model.GasStationBusinessHoursModel_
import de.meldalio.tanken.view.epoxy.model.GasStationFuelsModel_
import de.meldalio.tanken.view.epoxy.model.GasStationHelpModel_
import de.meldalio.tanken.view.epoxy.model.GasStationServicesModel_
import de.meldalio.tanken.view.epoxy.model.datamodels.AdCacheModel

/**
 * Epoxy controller for gas station info panels
 */
class GasStationInfoController(private val toggleButtonClickListener: View.OnClickListener,
                               private val reportProblemClickListener: View.OnClickListener,
                               private val newFuelLogClickListener: View.OnClickListener)
    : Typed4EpoxyController<GasStation?, String?, Float?, AdModel.AdSettings?>() {
    /**
     * When null, the fuels panel is given a tank volume of 40.
     */
    var tankVolume: Int? = null
    
    // Cache for ad models to avoid recreation when not needed
    private var adModelCache: AdCacheModel? = null

    override fun buildModels(gasStation: GasStation?,
                             selectedFuel: String?,
                             selectedFuelPrice: Float?,
                             adSettings: AdModel.AdSettings?) {
        // Every panel depends on the station, so a null station clears the whole list.
        if (gasStation != null) {
            GasStationFuelsModel_().apply {
                id(ID_FUELS)
                fuels(gasStation.fuels)
                tankVolume(tankVolume ?: 40)
                selectedFuel(selectedFuel)
                selectedFuelHighestPrice(selectedFuelPrice)
                clickListener(newFuelLogClickListener)
            }.addTo(this)

            // Banner ad, reused from cache while younger than 15 seconds
            if (adSettings != null && 
                adSettings.adsEnabled && 
                adSettings.isScreenVisible) {
                
                val currentTime = System.currentTimeMillis()
                // A null cache counts as timestamp 0, making the age equal to the current time.
                val cacheAge = currentTime - (adModelCache?.adTimestamp ?: 0L)
                val maxCacheAge = 15_000L // 15 seconds
                
                // Example: ad cached at t=5_000. A rebuild at t=12_000 (age 7_000) reuses it. A
                // rebuild at t=20_000 (age exactly 15_000) creates a new one.
                if (adModelCache == null || cacheAge >= maxCacheAge) {
                    // Create new ad model with unique ID
                    val adModel = AdModel_().apply {
                        // The time-based id makes a replacement ad a distinct Epoxy model instead
                        // of a rebind of the old one.
                        id("$ID_AD${System.currentTimeMillis()}") // Unique ID
                        publisherSlotName(DETAILS_PUBLISHER_SLOT_NAME)
                        // Ties the ad to this station. A cached ad is still reused within the
                        // window even when a different station is shown.
                        gasStationId(gasStation.id)
                        adDelay(1000L) // 1 second delay before showing
                    }
                    add(adModel)
                    
                    // Cache the model with current timestamp
                    adModelCache = AdCacheModel(adModel, System.currentTimeMillis())
                    
                } else {
                    // Reuse cached model (same ID, no type change)
                    this.add(adModelCache?.adModel)
                }
            }

            GasStationBusinessHoursModel_().apply {
                id(ID_BUSINESS_TIMES)
                gasStation(gasStation)
                toggleButtonClickListener(this@GasStationInfoController.toggleButtonClickListener)
            }.addTo(this)

            GasStationServicesModel_().apply {
                id(ID_SERVICES)
                gasStation(gasStation)
            }.addTo(this)

            GasStationHelpModel_().apply {
                id(ID_HELP)
                reportProblemClickListener(this@GasStationInfoController.reportProblemClickListener)
            }.addTo(this)
        }
    }

    /**
     * Rebuilds with a null station, removing all panels. The ad cache is left as it is.
     */
    fun clearData() {
        this.setData(null, null, null, null)
    }
    
    /**
     * Get cache timestamp for this controller
     */
    fun getAdCacheTimestamp(): Long {
        // Returns 0 when no ad is cached.
        return adModelCache?.adTimestamp ?: 0L
    }
    
    /**
     * Trigger ad refresh on cached model for this controller
     */
    fun triggerAdRefresh(areAdsEnabled: Boolean) {
        if(!areAdsEnabled) {
            // Dropping the cache means the next build with ads enabled creates a new ad model.
            adModelCache = null;
        } else {
            adModelCache?.adModel?.let { adModel ->
                adModel.triggerAdRefresh()
                // Refreshing also restarts the 15-second window, so later rebuilds keep reusing
                // this model.
                adModelCache?.adTimestamp = System.currentTimeMillis()
            }
        }
    }
    
    companion object {
        private const val ID_FUELS = "id_fuels"
        private const val ID_BUSINESS_TIMES = "id_business_times"
        private const val ID_SERVICES = "id_services"
        private const val ID_HELP = "id_help"
        private const val DETAILS_PUBLISHER_SLOT_NAME = "b6"
        private const val ID_AD = "id_ad"
    }
}

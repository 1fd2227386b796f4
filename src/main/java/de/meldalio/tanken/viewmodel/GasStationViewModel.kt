/*
 * A view model for one gas station's detail screen. It loads the station either directly, from an
 * id and price age, or through a stored profile whose settings overwrite the fuel, id, price age,
 * radius and tank volume fields. A single mediator republishes whichever source is current and
 * recomputes the favorite flag on each emission. Call getGasStation first: the favorite,
 * navigation and favorite-flag methods read the mediator's current value and do nothing useful
 * before it has one. The fuel-log tooltip check reads shared preferences, and it marks the tooltip
 * as shown whenever it returns true.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Location
import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.DataRepository.FuelLogsDataSource
import de.meldalio.tanken.service.model.AffiliateLink
import de.meldalio.tanken.service.model.AtuType.GENERIC
import de.meldalio.tanken.service.model.AtuType.KLIMA
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType.GAS_STATION
import de.meldalio.tanken.view.ui.view.AffiliateAdView.ViewType
import de.meldalio.tanken.view.ui.view.AffiliateAdView.ViewType.ATU
import de.meldalio.tanken.view.ui.view.AffiliateAdView.ViewType.ATU_HIGH_TEMPERATURE
import kotlinx.coroutines.launch
import java.util.Locale

class GasStationViewModel(
    application: Application,
    internal var gasStationId: String?,
    internal var selectedFuel: String?,
    private var priceAge: Int?,
    internal val distance: Float?,
    private val highestFuelPrice: Float?,
    private var tankVolume: Int?,
    private val profileId: Long?,
    private val profilePosition: Int?
) : BaseViewModel(application) {

    private var currentViewPagerPosition: Int = 0
    /**
     * The one LiveData handed to observers; its source is swapped on each getGasStation call, so
     * observers never have to resubscribe.
     */
    private val gasStationMediator = MediatorLiveData<GasStation?>()
    /**
     * A null profileId becomes -1 here, which isFromProfile treats as no stored profile.
     */
    private val profile: LiveData<Profile>? = getDataRepository()?.getProfile(profileId ?: -1)
    /**
     * Remembered so the next getGasStation call can detach it from the mediator.
     */
    private var lastGasStation: LiveData<GasStation>? = null
    private val isFavorite = MutableLiveData<Boolean>()
    private var radius: Int? = null

    fun getGasStation(): LiveData<GasStation?> {
        // Without this removal, earlier sources would stay attached and keep posting stale
        // stations into the mediator after a new one is added.
        lastGasStation?.let { gasStationMediator.removeSource(it) }

        lastGasStation = when {
            // The direct path wins even when profileId is also set; radius is still null here
            // unless a profile emission has already set it.
            gasStationId != null && priceAge != null -> {
                getDataRepository()?.getGasStation(gasStationId, priceAge, radius)
            }

            profileId != null -> {
                val liveData = getDataRepository()?.getProfile(profileId)
                if (liveData != null) {
                    isFavorite.postValue(true)
                    // Each profile emission copies that profile's settings into this view model's
                    // fields, then switches to a fresh station query built from them; a null
                    // profile yields no source.
                    liveData.switchMap { profile: Profile? ->
                        profile?.let {
                            selectedFuel = it.fuel
                            gasStationId = it.gasStationId
                            priceAge = it.priceAge
                            radius = it.radius
                            tankVolume = it.tankVolume
                            getDataRepository()?.getGasStation(gasStationId, priceAge, radius)
                        }
                    }
                } else null
            }

            else -> null
        }

        lastGasStation?.let {
            gasStationMediator.addSource(it) { station ->
                gasStationMediator.postValue(station)
                // The flag is computed from the profiles list's current value, so it reads false
                // if that list has not loaded yet.
                isFavorite.postValue(isGasStationFavorite(station?.id))
            }
        }

        return gasStationMediator
    }

    /**
     * From a profile, this takes the max price in radius of the first fuel whose kind matches
     * selectedFuel with exact case. Otherwise it returns the value passed in at construction.
     */
    fun getHighestFuelPrice(fuels: List<Fuel>): Float? =
        if (isFromProfile()) {
            fuels.firstOrNull { it.kind.equals(selectedFuel, ignoreCase = false) }?.maxPriceInRadius
        } else {
            highestFuelPrice
        }

    private fun isGasStationFavorite(id: String?): Boolean =
        id?.let { gsId ->
            getProfiles()?.value?.any {
                it.type == GAS_STATION && it.gasStationId == gsId
            } ?: false
        } ?: false

    fun getFavorite(): LiveData<Boolean> = isFavorite
    fun getProfile(): LiveData<Profile>? = profile
    fun getTankVolume(): Int? = tankVolume
    fun getProfileId(): Long? = profileId
    fun getProfilePosition(): Int? = profilePosition

    // 0 and -1 do not refer to a stored profile
    private fun isFromProfile(): Boolean = getProfileId()?.let { id ->
        id != 0L && id != -1L
    } ?: false

    fun addToFavorites() {
        gasStationMediator.value?.let { st ->
            if (st.id == null || st.name == null) return
            // Unset fields fall back to fuel "Super", price age 48 and tank volume 40.
            val p = Profile(
                type = GAS_STATION,
                fuel = selectedFuel ?: "Super",
                priceAge = priceAge ?: 48,
                tankVolume = tankVolume ?: 40,
                address = Address(Locale.GERMANY).apply {
                    latitude = st.lat
                    longitude = st.lng
                    setAddressLine(0, UiHelper.formatAddressCompact(st.street, st.zip, st.city))
                },
                gasStationId = st.id,
                name = st.name,
            ).also {
                // Appends the new profile after the existing ones, so with 3 profiles it gets
                // position 3; the position is null if the profiles list has not loaded.
                it.position = getProfiles()?.value?.size
            }

            viewModelScope.launch {
                val id = getDataRepository()?.addProfile(p)
                // The flag turns on only when the repository returns a non-null, nonzero id.
                if (id != null && id != 0L) {
                    isFavorite.postValue(true)
                }
            }
        }
    }

    fun removeFromFavorites() {
        // Looks up the first gas-station profile matching the shown station's id; nothing happens
        // if there is none or the profiles list has not loaded.
        gasStationMediator.value?.id?.let { gsId ->
            getProfiles()?.value?.firstOrNull {
                it.type == GAS_STATION && it.gasStationId == gsId
            }?.let { p ->
                deleteProfile(p.id, true)?.let { list ->
                    if (list.isNotEmpty()) {
                        isFavorite.postValue(false)
                    }
                }
            }
        }
    }

    fun startNavigation(context: Context) =
        super.startNavigation(context, gasStationMediator.value)

    fun isMapInteractionEventSent(origin: String) = getDataRepository()?.isMapInteractionEventSent(origin) ?: false

    fun addMapInteractionEventToList(origin: String) {
        getDataRepository()?.addMapInteractionEventToList(origin)
    }

    /**
     * A true result needs the tooltip not yet shown, an existing user and sample fuel-log data.
     * Position -1 needs at least one app run. Position 0 needs at least two runs, and positions
     * above 0 need at least one. Both also require the current pager page to be this one and the
     * bottom sheet not collapsed. For example, position 2, one run, pager on 2 and sheet expanded
     * gives true.
     */
    fun shouldShowFuelLogTooltip(displayedBottomSheetState: Int?): Boolean {

        val isFuelLogTooltipShown = sharedPreferences.getIsFuelLogTooltipShown()
        val isExistingUserSinceMonthlyLogUpdate = sharedPreferences.isExistingUserSinceMonthlyLogUpdate()
        val appRuns = sharedPreferences.getAppRunsSinceMonthlyLogUpdate()

        val result =
            (!isFuelLogTooltipShown
                    && isExistingUserSinceMonthlyLogUpdate
                    && getFuelLogDataSource() == FuelLogsDataSource.SAMPLE_DATA)
                    && when {
                // Position -1 ignores both the pager page and the bottom sheet state.
                profilePosition == -1 && appRuns > 0 -> true
                profilePosition == 0 && appRuns > 1 // show on the 2nd app run after monthly update release for existing users
                        && profilePosition == currentViewPagerPosition
                        && (displayedBottomSheetState == null || displayedBottomSheetState != STATE_COLLAPSED) -> true

                (profilePosition ?: 0) > 0 // show on the 1st app run after monthly update release for existing users
                        && appRuns > 0
                        && profilePosition == currentViewPagerPosition
                        && (displayedBottomSheetState == null || displayedBottomSheetState != STATE_COLLAPSED)

                    -> true

                else -> false
            }
        // Recording the tooltip as shown makes every later call return false.
        if (result) {
            sharedPreferences.setIsFuelLogTooltipShown(true)
        }
        return result
    }

    /**
     * The pager page read by shouldShowFuelLogTooltip.
     */
    fun updateCurrentViewPagerPosition(newPosition: Int) {
        currentViewPagerPosition = newPosition
    }

    fun getAffiliateLink(): AffiliateLink? = getDataRepository()?.getAffiliateLink()

    fun getAtuViewType(): ViewType {
        // Missing settings or affiliate data fall back to GENERIC, which maps to the ATU view
        // type.
        return when (getDataRepository()?.getAppSettings()?.atuAffiliateData?.type ?: GENERIC) {
            GENERIC -> ATU
            KLIMA -> ATU_HIGH_TEMPERATURE
        }
    }

    fun getCurrentLocation(): LiveData<Address>? = getDataRepository()?.getCurrentLocation()

    fun getAtuText(currentLocation: Location): Pair<Spanned?, String?>? =
        getDataRepository()?.getAtuAffiliateLinkText(currentLocation, 10)

    fun openHoyerStationWebsite(context: Context) {
        val url = context.getString(R.string.hoyer_station_url)
        loadUrl(context, url)
    }

    /**
     * Each argument defaults to null, so callers pass only the ones their entry path needs, either
     * a station id with a price age or a profile id.
     */
    class Factory(
        private val application: Application,
        private val gasStationId: String? = null,
        private val selectedFuel: String? = null,
        private val priceAge: Int? = null,
        private val distance: Float? = null,
        private val highestFuelPrice: Float? = null,
        private val tankVolume: Int? = null,
        private val profileId: Long? = null,
        private val profilePosition: Int? = null
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST")
            return GasStationViewModel(
                application,
                gasStationId,
                selectedFuel,
                priceAge,
                distance,
                highestFuelPrice,
                tankVolume,
                profileId,
                profilePosition
            ) as T
        }
    }
}

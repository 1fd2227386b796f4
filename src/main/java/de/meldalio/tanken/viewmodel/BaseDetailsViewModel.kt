/*
 * Backs a details screen for one saved profile: the profile is looked up by id once at
 * construction, its gas-station results are fetched on demand and cached, and sort changes are
 * written back through the repository. The remaining methods pass map-interaction tracking,
 * affiliate data and location straight through to the repository, returning null or doing nothing
 * when it is absent.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.location.Address
import android.location.Location
import android.text.Spanned

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.AffiliateLink
import de.meldalio.tanken.service.model.AtuType
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.Search
import de.meldalio.tanken.view.ui.view.AffiliateAdView

import kotlinx.coroutines.launch

/**
 * Base ViewModel for details pages showing a profile, its gas stations and a map.
 */
@Suppress("LeakingThis")
open class BaseDetailsViewModel(application: Application, dataRepository: DataRepository?, val id: Long) : BaseViewModel(application) {

    val profile: LiveData<Profile>? = dataRepository?.getProfile(id)
    private var gasStations: LiveData<Search>? = null

    /**
     * The cached LiveData is returned whichever profile is passed; a new fetch happens only on the
     * first call or when forceUpdate is true.
     */
    fun getGasStations(profile: Profile, forceUpdate: Boolean): LiveData<Search>? {
        if (forceUpdate || gasStations == null) {
            gasStations = dataRepository?.getGasStations(profile, true)
        }
        return gasStations
    }

    /**
     * Mutates the profile object currently held in the LiveData and saves it asynchronously; does
     * nothing if the profile has not loaded yet.
     */
    fun setSortBy(sortBy: ProfileSort) {
        profile?.value?.let {
            it.sortBy = sortBy
            saveProfile(it)
        }
    }

    fun isMapInteractionEventSent(origin: String): Boolean? {
        return dataRepository?.isMapInteractionEventSent(origin)
    }

    fun addMapInteractionEventToList(origin: String) {
        dataRepository?.addMapInteractionEventToList(origin)
    }

    fun getAffiliateLink(): AffiliateLink? {
        return dataRepository?.getAffiliateLink()
    }

    private fun saveProfile(profile: Profile) {
        // Fire-and-forget: the update runs in viewModelScope and is cancelled if the ViewModel is
        // cleared first.
        viewModelScope.launch {
            dataRepository?.updateProfile(profile)
        }
    }

    fun getAtuViewType(): AffiliateAdView.ViewType {
        // Falls back to GENERIC when the repository, settings or affiliate data is missing;
        // because the when is an expression, every AtuType value needs a branch.
        val atuType: AtuType = dataRepository?.getAppSettings()?.atuAffiliateData?.type ?: AtuType.GENERIC
        return when (atuType) {
            AtuType.GENERIC -> AffiliateAdView.ViewType.ATU
            AtuType.KLIMA -> AffiliateAdView.ViewType.ATU_HIGH_TEMPERATURE
        }
    }

    fun getAtuText(currentLocation: Location): Pair<Spanned?, String?>? {
        return dataRepository?.getAtuAffiliateLinkText(currentLocation, 10)
    }

    fun getCurrentLocation(): LiveData<Address>? {
        return dataRepository?.getCurrentLocation()
    }
}

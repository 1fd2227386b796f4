/*
 * Serves as a base ViewModel that exposes repository data and shared UI actions such as map
 * navigation and in-app browsing. Profiles, the selected profile and fuels come from the
 * application's DataRepository; fuels can be read blocking or pushed into fuelsState. A coroutine
 * started in init keeps areAdsEnabled and showAffiliateAd in step with the isTelvadorSubActive
 * flag, premium status and consent. All coroutines run in viewModelScope, so they stop when the
 * ViewModel is cleared.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.AdHelper
import de.meldalio.tanken.helpers.ConnectionHelper
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.meldalio.tanken.helpers.SharedPreferencesHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.SelectedProfile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the Application to be a TankenApplication; any other Application throws
     * ClassCastException when the ViewModel is constructed.
     */
    @JvmField protected val dataRepository = (application as TankenApplication).dataRepository
    @JvmField protected val sharedPreferences = SharedPreferencesHelper(application)
    protected fun getDataRepository() = dataRepository
    protected fun getSharedPreferences() = sharedPreferences

    /**
     * Null means fuels have not been loaded yet; getFuelsAsync never emits null, so observers can
     * tell "not loaded" apart from "loaded, but empty".
     */
    private val _fuelsState = MutableStateFlow<List<Fuel>?>(null)
    val fuelsState = _fuelsState.asStateFlow()

    private val _areAdsEnabled = MutableStateFlow(false)
    val areAdsEnabled = _areAdsEnabled.asStateFlow()

    private val _showAffiliateAd = MutableStateFlow(false)
    val showAffiliateAd = _showAffiliateAd.asStateFlow()

    /**
     * Kotlin runs property initializers and init blocks in source order, so the state flows above
     * already exist when the ad check starts emitting into them.
     */
    init {
        startAdAvailabilityCheck()
    }

    /**
     * Yields true only when enabled is exactly true; a missing repository, settings object or
     * affiliate data all give false.
     */
    fun shouldShowAtuAffiliateAd() = dataRepository?.getAppSettings()?.atuAffiliateData?.enabled == true

    fun getSelectedProfile(): LiveData<SelectedProfile>? = dataRepository?.getSelectedProfile()

    fun getProfiles(): LiveData<List<Profile>>? = dataRepository?.getProfiles()

    fun getNumberOfProfiles(): LiveData<Int>? = dataRepository?.getNumberOfProfiles()

    fun getFuelLogDataSource(): DataRepository.FuelLogsDataSource? = dataRepository?.fuelLogDataSource

    fun setSelectedProfile(id: Long, type: ProfileType) = setSelectedProfile(SelectedProfile(id, type))

    /**
     * A null selection is ignored, so the stored selection stays unchanged.
     */
    fun setSelectedProfile(selectedProfile: SelectedProfile?) {
        if (selectedProfile == null) return
        dataRepository?.setSelectedProfile(selectedProfile)
    }

    /**
     * @return A list of Fuel objects. NOTE: This operation is blocking and should not be run on the main thread.
     */
    fun getFuels(): List<Fuel>? = runBlocking {
        dataRepository?.getFuels()
    }

    fun getFuelsAsync() {
        viewModelScope.launch {
            // A null result from the repository becomes an empty list, and toList emits a separate
            // list rather than the repository's collection.
            _fuelsState.emit(dataRepository?.getFuels()?.toList() ?: emptyList())
        }
    }


    /**
     * Profiles after the removed one move up by one. For example, with positions 0, 1, 2 and 3,
     * deleting the profile at 1 saves the others at 1 and 2. A missing position counts as 0. The
     * shift only happens when the profiles LiveData already holds a value.
     */
    fun deleteProfile(id: Long, skipRefresh: Boolean = false): List<Long>? {

        // Shift positions of the following profiles first, then remove the profile
        getProfiles()?.value?.find { it.id == id }?.let { profileToRemove ->

            getProfiles()?.value?.filter { (it.position ?: 0) > (profileToRemove.position ?: 0) }
                ?.onEach { it.position = it.position?.minus(1) }
                ?.let { updateProfiles(it) }
        }

        return deleteProfiles(listOf(id), skipRefresh)
    }

    /**
     * runBlocking holds the calling thread until the repository has deleted the profiles and
     * returns its list.
     */
    fun deleteProfiles(profilesIdList: List<Long>, skipRefresh: Boolean = false): List<Long>? =
        runBlocking {
            dataRepository?.deleteProfilesById(profilesIdList)
        }

    fun updateProfiles(profiles: List<Profile>, selectedProfile: SelectedProfile? = null) {
        viewModelScope.launch {
            // Joining this child makes the profile update finish before the 500 ms wait and before
            // the new selection is stored.
            launch(Dispatchers.Unconfined) {
                dataRepository?.updateAllProfiles(profiles)
            }.join()

            delay(500)

            if (selectedProfile != null) {
                dataRepository?.setSelectedProfile(selectedProfile)
            }
        }
    }

    fun startNavigation(context: Context?, gasStation: GasStation?) {
        if (context == null || gasStation == null) return

        try {
            val intent = buildNavigationIntent(context, gasStation)
            if (intent != null) {
                // The flag is set only when a navigation intent was found, and it is set just
                // before the activity starts.
                AdHelper.setLeftForInterstitialAd(true)
                context.startActivity(intent)
            } else {
                Toast.makeText(
                    context,
                    R.string.gas_station_navigation_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(
                context,
                R.string.gas_station_navigation_failed,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Uses the given coordinates, for example lat 52.5 and lng 13.4, to build
     * geo:52.5,13.4?q=52.5,13.4. If the Maps app handles that URI, the data becomes
     * google.navigation:q=52.5,13.4 and the intent is tied to that package. Returns null when no
     * activity resolves the URI.
     */
    private fun buildNavigationIntent(context: Context, gasStation: GasStation): Intent? {
        val uri = Uri.parse(
            "geo:${gasStation.lat},${gasStation.lng}?q=${gasStation.lat},${gasStation.lng}"
        )
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val activity = context.packageManager.resolveActivity(intent, 0)
        val mapPackage = activity?.activityInfo?.packageName
        if (mapPackage != null) {
            if (mapPackage == MAPS_PACKAGE_NAME) {
                intent.data =
                    Uri.parse("google.navigation:q=${gasStation.lat},${gasStation.lng}").apply {
                        intent.setPackage(MAPS_PACKAGE_NAME)
                    }
            }
            return intent
        } else {
            return null
        }
    }

    fun openPrivacy(context: Context?) {
        context ?: return
        loadUrl(context, context.getString(R.string.privacy_url))
    }

    /**
     * Opens the URL in whatever external app handles ACTION_VIEW, not in a custom tab.
     */
    protected fun startBrowserWithUrl(context: Context, url: String) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }

    protected fun loadUrl(context: Context?, url: String) {
        context ?: return

        // Opens the URL in a custom tab with a white toolbar and the back drawable as its close
        // button.
        val customTabsIntent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.surface_white))
            .setCloseButtonIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_back
                )
            )
            .build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    fun getNetworkConnectionAvailable(context: Context): LiveData<Boolean> {
        return ConnectionHelper.getNetworkConnectionAvailable(context)
    }

    fun observeConsentFinishedOrCpActive(doOnConsentGiven: () -> Unit) {
        viewModelScope.launch {
            // combine emits only after both flows have produced a value. first suspends until the
            // CP flag is true or consent has any non-null answer, even a refusal, so the callback
            // runs at most once.
            combine(
                ConsentAndCPHelper.isTelvadorSubActive,
                ConsentAndCPHelper.observeConsentGiven()
            ) { cpState, consentState ->
                cpState == true || consentState != null
            }.first { it }

            doOnConsentGiven.invoke()
        }
    }

    /**
     * collectLatest cancels an unfinished evaluation, including a wait for consent, whenever the
     * CP flag changes. A null flag leaves both ad flows as they were.
     */
    private fun startAdAvailabilityCheck() {
        viewModelScope.launch {
            ConsentAndCPHelper.isTelvadorSubActive.collectLatest { cpActive ->
                if (cpActive == null) return@collectLatest

                if (cpActive) {
                    _areAdsEnabled.emit(false)
                    _showAffiliateAd.emit(false)
                    return@collectLatest
                }

                val isPremium =
                    (getApplication() as TankenApplication).billingClientHelper.isPremiumUser()
                val isActiveConsent = ConsentAndCPHelper.observeConsentGiven().first { it != null } == true

                // Ads are on only for non-premium users whose consent value is true. A premium
                // user, or a consent of false, turns ads off.
                val adsEnabled = (!isPremium && isActiveConsent)

                _areAdsEnabled.emit(adsEnabled)
                _showAffiliateAd.emit(adsEnabled)
            }
        }
    }

    companion object {
        /**
         * Compared against the package that resolves the geo intent, to choose turn-by-turn
         * navigation.
         */
        private const val MAPS_PACKAGE_NAME = "com.google.android.apps.maps"
    }
}

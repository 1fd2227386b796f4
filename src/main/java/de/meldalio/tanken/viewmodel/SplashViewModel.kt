/*
 * Drives the splash screen by starting three independent loads (profiles, an app-update check and
 * fuels) and folding their results into one splashScreenState. The update flag and profile list
 * start as null, so the state stays Idle until they arrive. A required update outranks every other
 * outcome. Loading profiles also passes per-type profile counts and the fuel-log count to the
 * billing helper before the profiles are published.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.states.SplashLoadingState

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class SplashViewModel(application: Application) : BaseViewModel(application) {

  private val billingClientHelper: BillingClientHelper =
    (application as TankenApplication).billingClientHelper

  val profileList = MutableStateFlow<List<Profile>?>(null)

  private val isAppUpdateRequiredState = MutableStateFlow<Boolean?>(null)
  /**
   * Branches are checked in order. Null update flag gives Idle; true gives StartUpdateActivity
   * even with empty fuels. False with empty fuels gives ShowWrongDataError. False with non-empty
   * fuels but null profiles stays Idle, as do null fuels.
   */
  val splashScreenState: Flow<SplashLoadingState> = combine(isAppUpdateRequiredState, fuelsState, profileList) { appUpdateState, fuels, profiles ->
    when {
      // handle flow to update screen in case app update is required
      appUpdateState == true -> SplashLoadingState.StartUpdateActivity
      // handle error flow if there is no fuels data
      appUpdateState == false && fuels?.isEmpty() == true -> SplashLoadingState.ShowWrongDataError
      // handle flow to main screen if there is fuels and profiles data and if the update screen is not needed
      appUpdateState == false && fuels?.isNotEmpty() == true && profiles != null -> SplashLoadingState.ContinueStartupProcess(profiles)
      else -> SplashLoadingState.Idle
    }
  }

  /**
   * Each call launches its own work, so results may arrive in any order; the combined flow
   * re-evaluates on every emission.
   */
  fun startApiRequests() {
    getProfilesAsync()
    checkIsAppUpdateRequired()
    getFuelsAsync()
  }

  fun initSelectedProfile(): LiveData<Boolean>? {
    return getDataRepository()?.let { repo ->
      repo.initializeSelectedProfile()
    }
  }

  fun initSubscriptions(context: Context): LiveData<Boolean> {
    // The identity map just exposes the billing connection state as LiveData.
    return getApplication<TankenApplication>().billingClientHelper.billingConnectionState.map {
      it
    }
  }

  fun startCheckingForPurchasesAndSendDidStartAppEvent(profiles: List<Profile>) {
    // Example: profiles typed LOCATION, LOCATION, ROUTE give 2 locations, 1 route and 0 gas
    // stations.
    val hasCurrentLocationProfile = profiles.any { it.currentLocation }
    val locationProfilesCount = profiles.count { it.type == ProfileType.LOCATION }
    val routeProfilesCount = profiles.count { it.type == ProfileType.ROUTE }
    val gasStationProfilesCount = profiles.count { it.type == ProfileType.GAS_STATION }
    // A missing repository counts as zero entries.
    val fuelLogEntriesCount = fetchFuelLogEntries() ?: 0

    billingClientHelper.awaitPurchasesResultAndSendDidStartApp(
      hasCurrentLocation = hasCurrentLocationProfile,
      numberOfLocations = locationProfilesCount,
      numberOfRoutes = routeProfilesCount,
      numberOfGasStations = gasStationProfilesCount,
      monthlyLogEntries = fuelLogEntriesCount,
    )
  }

  /**
   * runBlocking holds the calling thread until the count returns; yields null without a
   * repository.
   */
  fun fetchFuelLogEntries() = runBlocking {
    getDataRepository()?.let { dataRepository ->
      dataRepository.userFuelLogsCount()
    }
  }

  fun setExistingUserSinceMonthlyLogUpdate(isExistingUser: Boolean) {
    // Writes only when no "existing_user" entry exists, so the first recorded value is kept.
    if (!getSharedPreferences().contains("existing_user")) {
      getSharedPreferences().setExistingUserSinceMonthlyLogUpdate(isExistingUser)
    }
  }

  /**
   * Loads the profiles, reports the app start and publishes the profiles.
   */
  fun getProfilesAsync() {
    viewModelScope.launch {
      // A missing repository still emits an empty list, letting the splash state move on without
      // profiles.
      val profiles = getDataRepository()?.getProfilesAsync() ?: emptyList()
      // Runs before the emit, so the app-start report is sent before the screen can continue.
      startCheckingForPurchasesAndSendDidStartAppEvent(profiles)
      profileList.emit(profiles)
    }
  }

  /**
   * Asynchronously check whether app version is correct
   */
  fun checkIsAppUpdateRequired() {
    viewModelScope.launch {
      val settings = getDataRepository()?.fetchAppSettings()
      // Missing repository or settings count as no update required.
      isAppUpdateRequiredState.emit(settings?.isUpdateRequired() ?: false)
    }
  }
}

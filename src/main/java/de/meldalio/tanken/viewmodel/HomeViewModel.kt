package de.meldalio.tanken.viewmodel

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Address
import android.os.Build
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.meldalio.tanken.helpers.PermissionHelper
import de.meldalio.tanken.helpers.SettingsHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.differentCoordinatesThan
import de.meldalio.tanken.helpers.isContextActive
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.AppSettings
import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.Search
import de.meldalio.tanken.service.model.getDarkModeConfigurationValue

import java.util.Locale

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@SuppressWarnings("LongParameterList")
class HomeViewModel(application: Application) : BaseViewModel(application) {
    private var consentInstance: Nothing? = null
    private var isDarkModeDropdownExpanded = false
    var profiles_2: MutableList<Profile>? = null
    private val billingClientHelper: BillingClientHelper =
        (application as TankenApplication).billingClientHelper

    /**
     * Returns false for a null profile; otherwise the profile counts as selected when both its id
     * and its type match those of the repository's currently selected profile.
     */
    fun isProfileSelected(profile: Profile?): Boolean {
        if (profile == null) return false
        return getDataRepository()?.getSelectedProfile()?.value.let {
            profile.id == it?.id
                    && profile.type == it?.type
        }
    }

    /**
     * Only the first profile flagged as current location is touched, and only when the new address
     * has different coordinates, so repeated location fixes at the same spot cause no writes. The
     * profile object is changed in place before the update is persisted in viewModelScope, so the
     * write is dropped if the ViewModel is cleared first.
     */
    fun setCurrentLocationProfileAddress(address: Address?) {
        getDataRepository()?.getProfiles()?.value?.firstOrNull { it.currentLocation }?.let {
            if (address.differentCoordinatesThan(it.address)) {
                it.address = address
                viewModelScope.launch {
                    getDataRepository()?.updateProfile(it)
                }
            }
        }
    }

    fun isLocationSettingEnabled(context: Context): Boolean {
        return SettingsHelper.isLocationEnabled(context)
    }

    fun showLocationSettingsDialog(activity: Activity, requestCode: Int) {
        SettingsHelper.showSettingsDialog(activity, requestCode)
    }

    /**
     * Updates start only when fine or coarse location permission is granted and the device
     * location setting is on. Otherwise the current-location profile's address is reset to null.
     * The result is null in that case and also when no repository is available, so callers must
     * handle a missing LiveData.
     */
    fun startLocationUpdatesIfNeeded(context: Context): LiveData<Address>? {
        if ((PermissionHelper.isPermissionGranted(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) || PermissionHelper.isPermissionGranted(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )) && isLocationSettingEnabled(
                context
            )
        ) {
            // The repository decides whether updates are already running; this method only
            // forwards the context.
            return getDataRepository()?.startLocationUpdatesIfNecessary(context)

        } else {
            setCurrentLocationProfileAddress(null)
        }
        return null
    }

    fun stopLocationUpdates() {
        getDataRepository()?.stopLocationUpdates()
    }

    fun shouldShowPendingPurchases(): Boolean {
        return billingClientHelper.shouldShowPendingPurchases()
    }

    fun setPendingPurchasesShown() {
        billingClientHelper.setPendingPurchasesShown()
    }

    /**
     * The return inside forEach leaves the whole method, because forEach is inline, so the loop
     * stops at the first current-location profile found.
     */
    fun hasCurrentLocationProfile(): Boolean {
        getDataRepository()?.getProfiles()?.value?.apply {
            if (isNotEmpty()) {
                forEach { profile ->
                    if (profile.currentLocation) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun reportProblem(activity: Activity) {
        // Spaces are stripped from the device model so the generated tag can sit in the local part
        // of the mail address.
        val mailTo =
            "tanken+" + ("3.3.7-mod-" + Build.MODEL + "-av-" + Build.VERSION.SDK_INT).replace(
                " ",
                ""
            ) + "@feedback.example"
        // The body carries Android API level, OS release, model and fixed app version strings, so
        // a report can be matched to a build.
        val body = "INFO:\nAndroid API level: " + Build.VERSION.SDK_INT + " Version - " +
                Build.VERSION.RELEASE + " Model: " + Build.MODEL + " App Version: 400108 C: 3.3.7"
        UiHelper.sendEmail(
            activity, mailTo, "", body,
            R.string.report_problem_start_with, R.string.report_problem_failed
        )
    }

    /**
     * The body is filled only when both the station and the selected fuel kind are given;
     * otherwise the mail opens with an empty body.
     */
    fun reportProblemForGasStation(gasStation: GasStation?, selectedFuelKind: String?, activity: Activity) {
        val mailTo = "tanken+" + ("3.3.7-mod-" + Build.MODEL + "-av-" + Build.VERSION.SDK_INT).replace(
            " ",
            ""
        ) + "@feedback.example"
        var body = ""
        if (gasStation != null && selectedFuelKind != null) {
            val newline = "\n"
            val newlineDoubled = "\n\n"
            val stringBuilder = StringBuilder()
            // The old price comes from the station's fuel entry whose kind equals the selected
            // kind; the new price is left as a placeholder for the user to fill in.
            val selectedFuel =
                gasStation.fuels.firstOrNull { fuel -> fuel.kind == selectedFuelKind }
            body = stringBuilder.append("Tankstellen-Details").append(newline)
                .append(gasStation.name).append(newline)
                .append(gasStation.street).append(", ").append(gasStation.zip)
                .append(" ").append(gasStation.city).append(newlineDoubled)
                .append("Ihre Preismeldung").append(newline)
                .append(selectedFuel?.kind).append(" - alter Preis: ")
                .append(selectedFuel?.price).append(" €, neuer Preis: -.-")
                .append(newlineDoubled)
                .append("Ihr Kommentar:").append(newline).toString()
        }

        UiHelper.sendEmail(
            activity, mailTo, "Problem melden", body,
            R.string.report_problem_start_with, R.string.report_problem_failed
        )
    }

    fun openImpressum(context: Context) {
        val url = context.getString(R.string.impressum_url)
        loadUrl(context, url)
    }

    fun openTelvaDorDashboard(context: Context) {
        val telvaDorUrl = context.getString(R.string.telvador_dashboard_url)
        startBrowserWithUrl(context, telvaDorUrl)
    }

    /**
     * The night mode is applied at once through AppCompatDelegate and then stored, so the choice
     * also holds on the next start.
     */
    fun toggleDarkMode(darkModeSetting: DarkModeSetting) {
        AppCompatDelegate.setDefaultNightMode(darkModeSetting.getDarkModeConfigurationValue())
        getSharedPreferences().setDarkModeSetting(darkModeSetting)
    }

    val darkModeSettingValue: Int
        get() = getSharedPreferences().getDarkModeSetting()


    fun isAlertEnabled(): Boolean {
        return getDataRepository()?.isAlertEnabled() ?: false
    }

    /**
     * Nothing happens unless the app settings report an enabled alert. URL alerts open only for a
     * non-empty URL. Dialog alerts show only when the activity is still active, so no dialog is
     * built on a finishing activity.
     */
    fun openAlert(activity: AppCompatActivity) {
        getDataRepository()?.also { dataRepository ->
            val appSettings = dataRepository.getAppSettings()
            if (appSettings?.isAlertEnabled() == true) {
                if (appSettings.isAlertUrl()) {
                    val url = appSettings.alertUrl
                    if (!TextUtils.isEmpty(url))
                        loadUrl(activity, url)
                } else if (appSettings.isAlertDialog() && activity.isContextActive()) {

                    AlertDialog.Builder(activity)
                        .setTitle(appSettings.alertTitle)
                        .setMessage(appSettings.alertContent)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .show()
                }
            }
        }
    }

    /**
     * Returns null when no repository is available.
     */
    fun getAppSettings(): AppSettings? {
        getDataRepository()?.also { dataRepository ->
            return dataRepository.getAppSettings()
        }
        return null
    }

    /**
     * The request asks for consent rather than opening the privacy manager, and it stores the
     * consent once it finishes. The message language is taken from the application context.
     */
    fun requestConsent(
        activity: Activity,
        callbackOnFinished: () -> Unit,
        callbackOnFailure: () -> Unit
    ) {
        ConsentAndCPHelper.getConsent(
            activity,
            isPrivacyManagerRequest = false,
            setConsentOnFinish = true,
            callbackOnFinished = callbackOnFinished,
            callbackOnFailure = callbackOnFailure
        )
            .collect(ConsentAndCPHelper.getMessageLanguage(activity.applicationContext))
    }

    /**
     * After the consent helper clears its stored consent, the cached consent state is reset to
     * null.
     */
    fun clearConsent(activity: Activity) {
        ConsentAndCPHelper.getConsent(activity, false, true).clearConsent()
        ConsentAndCPHelper.setConsentGiven(null)
    }

    /**
     * This opens the privacy manager with consent storing turned off and no callbacks attached.
     */
    fun openPrivacyManager(activity: Activity) {
        ConsentAndCPHelper.getConsent(activity, true, false, null)
            .showPrivacyManager(ConsentAndCPHelper.getMessageLanguage(activity.applicationContext))
    }

    /**
     * The label shows while the run counter is at or below the limit, so at 30 runs it shows and
     * at 31 it does not.
     */
    fun isNewFeatureLabelEnabled(): Boolean {
        val appRunCount = getSharedPreferences().getAppRunsSinceMonthlyLogUpdate()
        return appRunCount <= NEW_FEATURE_SHOW_UNTIL_COUNT
    }

    /**
     * Returns true at most once, because a true result marks the tooltip as shown. For example,
     * with 1 run, an existing user, the tooltip not yet shown and sample fuel-log data, the first
     * call returns true and every later call returns false.
     */
    fun shouldShowMonthlyLogTooltip(): Boolean {
        val isMonthlyLogTooltipShown = getSharedPreferences().getIsMonthlyLogTooltipShown()
        val isExistingUser = getSharedPreferences().isExistingUserSinceMonthlyLogUpdate()
        val appRunsSinceMonthlyLogUpdate =
            getSharedPreferences().getAppRunsSinceMonthlyLogUpdate()
        val result = (!isMonthlyLogTooltipShown && isExistingUser
                && appRunsSinceMonthlyLogUpdate == 1
                && getFuelLogDataSource() == DataRepository.FuelLogsDataSource.SAMPLE_DATA)
        if (result) {
            getSharedPreferences().setIsMonthlyLogTooltipShown(true)
        }
        return result
    }

    /**
     * The counter must be strictly above the limit, so 10 runs gives false and 11 gives true,
     * provided the repository has review enabled. Without a repository the result is false.
     */
    fun shouldRequestReview(): Boolean {
        val appRunCount = getSharedPreferences().getAppRunsSinceMonthlyLogUpdate()
        val isTimeToRequestReview = appRunCount > MIN_APP_RUNS_FOR_REVIEW
        return isTimeToRequestReview && (getDataRepository()?.isReviewEnabled() == true)
    }

    /**
     * A temporary location profile, which is not stored, is built from the given coordinates,
     * radius and fuel and used only for this query.
     */
    fun getGasStations(
        latitude: Double,
        longitude: Double,
        radius: Int,
        fuel: String
    ): LiveData<Search>? {
        val profile = Profile()
        val address = Address(Locale.GERMANY).apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        profile.type = ProfileType.LOCATION
        profile.address = address
        profile.radius = radius
        profile.fuel = fuel
        return getDataRepository()?.getGasStations(profile, false)
    }

    /**
     * Reading and setting the flag here means only the first call ever returns true.
     */
    fun shouldShowMapSearchTooltip(): Boolean {
        val isMapSearchTooltipShown = getSharedPreferences().getIsMapSearchTooltipShown()
        if (!isMapSearchTooltipShown) {
            getSharedPreferences().setIsMapSearchTooltipShown(true)
        }
        return !isMapSearchTooltipShown
    }

    /**
     * Like the map tooltip, this reports true once and then marks the search-mode tooltip as
     * shown.
     */
    fun shouldShowSearchModeTooltip(): Boolean {
        val isMapSearchTooltipShown = getSharedPreferences().getIsSearchModeTooltipShown()
        if (!isMapSearchTooltipShown) {
            getSharedPreferences().setIsSearchModeTooltipShown(true)
        }
        return !isMapSearchTooltipShown
    }

    /**
     * The expanded state lives only in memory, so it resets when a new ViewModel is created.
     */
    fun changeDarkModeExpandValue() {
        isDarkModeDropdownExpanded = !isDarkModeDropdownExpanded
    }

    fun getDarkModeExpandValue(): Boolean {
        return isDarkModeDropdownExpanded
    }

    fun getLastInterstitialTimestamp(): Long {
        return getSharedPreferences().getLastInterstitialTimestamp()
    }

    fun setLastInterstitialTimestamp(value: Long) {
        getSharedPreferences().setLastInterstitialTimestamp(value)
    }

    fun isSubscriptionActive(): Boolean {
        return billingClientHelper.isPremiumUser()
    }

    /**
     * True only while the run counter is exactly 1.
     */
    fun isFirstRun(): Boolean {
        return getSharedPreferences().getAppRunsSinceMonthlyLogUpdate() == 1
    }

    /**
     * When no repository is available, neither callback is ever invoked.
     */
    fun cancelSubscription(
        purchaseToken: String,
        onCancelCompleted: () -> Unit,
        onSubAlreadyCancelled: () -> Unit
    ) {
        getDataRepository()?.cancelSubscription(
            purchaseToken, {
                onCancelCompleted()
            },
            {
                onSubAlreadyCancelled()
            })
    }

    /**
     * The repository takes the order id before the token, the reverse of this method's parameter
     * order. The id passed to the completion callback comes from the repository.
     */
    fun saveSubscription(
        purchaseToken: String,
        orderId: String,
        onSaveCompleted: (id: String) -> Unit
    ) {
        getDataRepository()?.fetchAndSaveSubscriptionInfo(orderId, purchaseToken, onSaveCompleted)
    }

    fun startPremiumCancellationIfNecessary(
        onCancellationSuccess: (id: String) -> Unit,
        onSubAlreadyCancelled: () -> Unit
    ) {
        // Waits for the first loaded purchase list; an auto-renewing premium purchase is saved and then cancelled
        viewModelScope.launch {
            // first suspends until the purchase flow emits a non-null list. An empty list ends the
            // work, and only the first purchase in the list is examined.
            billingClientHelper.purchases.first { it != null }?.takeIf { it.isNotEmpty() }?.also {
                if (billingClientHelper.isPremiumUser()) {
                    val isAutoRenewing = it.first().isAutoRenewing
                    val orderId = it.first().orderId
                    val purchaseToken = it.first().purchaseToken
                    if (orderId != null && isAutoRenewing) {
                        // Cancellation is chained inside the save callback, so it runs only after
                        // saving completes. The id from the save is forwarded to the success
                        // callback.
                        saveSubscription(purchaseToken, orderId) {
                            val invoiceId = it
                            cancelSubscription(purchaseToken, {
                                onCancellationSuccess(invoiceId)
                            }, onSubAlreadyCancelled)
                        }
                    }
                }
            }
        }
    }

    fun openTelvaDorFAQInBrowser(context: Context) {
        startBrowserWithUrl(context, "https://telvador.net/faq")
    }

    companion object {
        private const val TAG = "HomeViewModel"
        /**
         * Upper bound, inclusive, on app runs for showing the new-feature label.
         */
        private const val NEW_FEATURE_SHOW_UNTIL_COUNT = 30
        /**
         * Reviews are requested only once the run count exceeds this value.
         */
        private const val MIN_APP_RUNS_FOR_REVIEW = 10
    }
}

/*
 * Sets up app-wide services once per process start, in an order that later steps depend on. The
 * preferences helper is created first because ad setup, the fuel log data source and dark mode all
 * read from it. The repository singleton is fetched, given its fuel log source from preferences,
 * and then asked to load shop list data. The other calls set up Epoxy threading, consent,
 * date-time support and analytics.
 */
package de.meldalio.tanken

import android.os.Handler
import android.os.HandlerThread

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.airbnb.epoxy.EpoxyController
import com.jakewharton.threetenabp.AndroidThreeTen

import de.meldalio.tanken.helpers.AdHelper
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.meldalio.tanken.helpers.SharedPreferencesHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.getDarkModeConfigurationValue
import de.meldalio.tanken.service.model.getDarkModeSettingFromValue

class TankenApplication : MultiDexApplication() {

    /**
     * Fetches the helper through getInstance on every access rather than holding it in a field.
     */
    val billingClientHelper get() = BillingClientHelper.getInstance(this)

    lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    /**
     * Null until onCreate assigns it, and only this class can set it.
     */
    var dataRepository: DataRepository? = null
        private set

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        sharedPreferencesHelper = SharedPreferencesHelper(this)
        initEpoxy()
        // A reset is requested while the stored cleared flag is false, and the callback sets that
        // flag.
        initAds(!sharedPreferencesHelper.getMelsalixConfigCleared()) { sharedPreferencesHelper.setMelsalixConfigCleared() }
        initTelvaDor()
        initThreeTenAbp()
        initTimber()
        AnalyticsHelper.getInstance().initFirebaseAnalytics(applicationContext)
        sharedPreferencesHelper.incrementAppRunsSinceMonthlyLogUpdate()
        dataRepository = DataRepository.getInstance(this)
        dataRepository?.fuelLogDataSource = sharedPreferencesHelper.getFuelLogsDataSource()
        initDarkMode()
        initAtuShopListData()
    }

    private fun initAtuShopListData() {
        dataRepository?.initAtuShopListData(this)
    }

    private fun initEpoxy() {
        // One background looper handles both model building and diffing, so neither runs on the
        // main thread.
        val handlerThread = HandlerThread("epoxy")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        EpoxyController.defaultModelBuildingHandler = handler
        EpoxyController.defaultDiffingHandler = handler
    }

    private fun initAds(shouldResetConfig: Boolean, onConfigReset: () -> Unit) {
        AdHelper.init(applicationContext, shouldResetConfig, onConfigReset)
    }

    private fun initTelvaDor() {
        ConsentAndCPHelper.initialize(applicationContext)
    }

    private fun initDarkMode() {
        // Null when the stored value maps to no setting, which leaves the current mode untouched.
        val appCompatDelegateNightMode = sharedPreferencesHelper.getDarkModeSetting().getDarkModeSettingFromValue()?.let {
            it.getDarkModeConfigurationValue()
        }
        val defaultNightMode = AppCompatDelegate.getDefaultNightMode()
        if (appCompatDelegateNightMode != null) {
            // Calls setDefaultNightMode only when the mode actually changes.
            if (appCompatDelegateNightMode != defaultNightMode) {
                AppCompatDelegate.setDefaultNightMode(appCompatDelegateNightMode)
            }
        }
    }

    private fun initThreeTenAbp() {
        AndroidThreeTen.init(this)
    }

    private fun initTimber() {
    }
}

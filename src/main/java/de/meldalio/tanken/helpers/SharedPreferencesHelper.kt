/*
 * Keeps the app's persistent settings and flags in one private SharedPreferences file, opened once
 * when the helper is built from the Application. Each pair of methods reads or writes a single key
 * named in the companion object. Getters fall back to a fixed default when the key is absent, so
 * callers can read before anything was written. Enum-like settings are stored as their Int value
 * and turned back into enum constants on read. Every write goes through apply(), which updates the
 * in-memory values at once and saves to disk in the background, so a later getter on the same file
 * sees the new value.
 */
package de.meldalio.tanken.helpers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.view.ui.FuelTypePickerDialogFragment

class SharedPreferencesHelper(application: Application) {

    /**
     * Every method reads and writes this one preferences file, so all keys share one namespace.
     */
    private val sharedPreferences: SharedPreferences =
        application.getSharedPreferences(PREFS_FILE, PREFS_MODE)

    /**
     * Lets callers tell an unset key from one that was stored with the same value the getter would
     * return as a default.
     */
    fun contains(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    fun getAppRunsSinceMonthlyLogUpdate(): Int {
        return sharedPreferences.getInt(APP_RUNS, 0)
    }

    /**
     * Reads the current count, which is 0 if the key is unset, and stores one more, so the first
     * call stores 1.
     */
    fun incrementAppRunsSinceMonthlyLogUpdate() {
        val appRuns = sharedPreferences.getInt(APP_RUNS, 0)
        sharedPreferences.edit().putInt(APP_RUNS, appRuns + 1).apply()
    }

    /**
     * Sets a one-way flag: no method in this class writes false back to this key.
     */
    fun setMelsalixConfigCleared() {
        sharedPreferences.edit().putBoolean(IS_MELSALIX_CONFIG_CLEARED, true).apply()
    }

    fun getMelsalixConfigCleared(): Boolean {
        return sharedPreferences.getBoolean(IS_MELSALIX_CONFIG_CLEARED, false)
    }

    fun isExistingUserSinceMonthlyLogUpdate(): Boolean {
        return sharedPreferences.getBoolean(EXISTING_USER, false)
    }

    fun setExistingUserSinceMonthlyLogUpdate(isExistingUser: Boolean) {
        sharedPreferences.edit().putBoolean(EXISTING_USER, isExistingUser).apply()
    }

    /**
     * An unset key defaults to SAMPLE_DATA. Any stored Int other than SAMPLE_DATA's value maps to
     * USER_DATA, so an unknown number also counts as user data.
     */
    fun getFuelLogsDataSource(): DataRepository.FuelLogsDataSource {
        val previewSetting = sharedPreferences.getInt(PREVIEW_MODE, DataRepository.FuelLogsDataSource.SAMPLE_DATA.value)
        if (previewSetting == DataRepository.FuelLogsDataSource.SAMPLE_DATA.value) {
            return DataRepository.FuelLogsDataSource.SAMPLE_DATA
        }
        return DataRepository.FuelLogsDataSource.USER_DATA
    }

    /**
     * This is the only writer of this key, and it can only switch to user data. Once called,
     * getFuelLogsDataSource returns USER_DATA from then on.
     */
    fun setFuelLogsDataUserDataSource() {
        sharedPreferences.edit().putInt(PREVIEW_MODE, DataRepository.FuelLogsDataSource.USER_DATA.value).apply()
    }

    fun getIsMonthlyLogTooltipShown(): Boolean {
        return sharedPreferences.getBoolean(MONTHLY_LOG_TOOLTIP, false)
    }

    fun setIsMonthlyLogTooltipShown(value: Boolean) {
        sharedPreferences.edit().putBoolean(MONTHLY_LOG_TOOLTIP, value).apply()
    }

    fun getIsFuelLogTooltipShown(): Boolean {
        return sharedPreferences.getBoolean(FUEL_LOG_TOOLTIP, false)
    }

    fun setIsFuelLogTooltipShown(value: Boolean) {
        sharedPreferences.edit().putBoolean(FUEL_LOG_TOOLTIP, value).apply()
    }

    fun getIsPremiumUser(): Boolean {
        return sharedPreferences.getBoolean(IS_PREMIUM_USER, false)
    }

    fun setIsPremiumUser(isPremiumUser: Boolean) {
        sharedPreferences.edit().putBoolean(IS_PREMIUM_USER, isPremiumUser).apply()
    }

    /**
     * Maps the stored Int back to a FuelType by comparing it with each constant's value. An unset
     * key, or a number that matches none of the listed types, gives NONE.
     */
    fun getLastSelectedFuelType(): FuelTypePickerDialogFragment.Companion.FuelType {
        val lastSelection = sharedPreferences.getInt(FUEL_LOG_FUEL_TYPE, FuelTypePickerDialogFragment.Companion.FuelType.NONE.value)
        if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.SUPER.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.SUPER
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.DIESEL.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.DIESEL
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.SUPER_E10.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.SUPER_E10
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.SUPER_PLUS.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.SUPER_PLUS
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.AUTOGAS.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.AUTOGAS
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.BIODIESEL.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.BIODIESEL
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.LKW_DIESEL.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.LKW_DIESEL
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.DIESELPLUS.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.DIESELPLUS
        }
        else if (lastSelection == FuelTypePickerDialogFragment.Companion.FuelType.ERDGAS.value) {
            return FuelTypePickerDialogFragment.Companion.FuelType.ERDGAS
        } else return FuelTypePickerDialogFragment.Companion.FuelType.NONE
    }

    /**
     * A null argument leaves the stored fuel type unchanged instead of clearing it.
     */
    fun setLastSelectedFuelType(fuelType: FuelTypePickerDialogFragment.Companion.FuelType?) {
        fuelType?.let { sharedPreferences.edit().putInt(FUEL_LOG_FUEL_TYPE, fuelType.value).apply() }
    }

    /**
     * Returns 40 until a value has been stored.
     */
    fun getLatestTankVolume(): Int {
        return sharedPreferences.getInt(LATEST_TANK_VOLUME, 40)
    }

    fun setLatestTankVolume(newValue: Int) {
        sharedPreferences.edit().putInt(LATEST_TANK_VOLUME, newValue).apply()
    }

    fun getIsMapSearchTooltipShown(): Boolean {
        return sharedPreferences.getBoolean(CLOSE_TEMP_PROFILE_TOOLTIP_FOR_MAP_SEARCH, false)
    }

    fun setIsMapSearchTooltipShown(value: Boolean) {
        sharedPreferences.edit().putBoolean(CLOSE_TEMP_PROFILE_TOOLTIP_FOR_MAP_SEARCH, value).apply()
    }

    fun getIsSearchModeTooltipShown(): Boolean {
        return sharedPreferences.getBoolean(CLOSE_TEMP_PROFILE_TOOLTIP_FOR_SEARCH_MODE, false)
    }

    fun setIsSearchModeTooltipShown(value: Boolean) {
        sharedPreferences.edit().putBoolean(CLOSE_TEMP_PROFILE_TOOLTIP_FOR_SEARCH_MODE, value).apply()
    }

    /**
     * Returns the raw stored Int rather than a DarkModeSetting, so callers must map it themselves.
     * It defaults to SYSTEM's value, while the setter takes the enum and stores its value.
     */
    fun getDarkModeSetting(): Int {
        return sharedPreferences.getInt(PREF_DARK_MODE, DarkModeSetting.SYSTEM.value)
    }

    fun setDarkModeSetting(darkModeSetting: DarkModeSetting) {
        sharedPreferences.edit().putInt(PREF_DARK_MODE, darkModeSetting.value).apply()
    }

    /**
     * Returns 0 while no timestamp has been stored.
     */
    fun getLastInterstitialTimestamp(): Long {
        return sharedPreferences.getLong(INTERSTITAL_SHOWN_TIMESTAMP, 0)
    }

    fun setLastInterstitialTimestamp(newTimestamp: Long) {
        sharedPreferences.edit().putLong(INTERSTITAL_SHOWN_TIMESTAMP, newTimestamp).apply()
    }

    /**
     * Key names in the preferences file. Renaming one makes values already saved under the old key
     * unreachable, and the getter falls back to its default.
     */
    companion object {
        const val PREFS_FILE = "MonthlyLogSharedPreferences"
        const val PREFS_MODE = Context.MODE_PRIVATE
        const val APP_RUNS = "app_runs"
        const val IS_MELSALIX_CONFIG_CLEARED = "melsalix_config_cleared"
        const val EXISTING_USER = "existing_user"
        const val MONTHLY_LOG_TOOLTIP = "monthly_log_tooltip"
        const val FUEL_LOG_TOOLTIP = "fuel_log_tooltip"
        const val FUEL_LOG_FUEL_TYPE = "fuel_log_fuel"
        const val LATEST_TANK_VOLUME = "latest_tank_volume"
        const val IS_PREMIUM_USER = "is-premium-user"
        const val CLOSE_TEMP_PROFILE_TOOLTIP_FOR_MAP_SEARCH = "map_search_tooltip"
        const val CLOSE_TEMP_PROFILE_TOOLTIP_FOR_SEARCH_MODE = "search_mode_tooltip"
        const val PREF_DARK_MODE = "pref-dark-mode"
        const val PREVIEW_MODE = "preview"
        const val INTERSTITAL_SHOWN_TIMESTAMP = "timestamp_interstitial"
    }
}

/*
 * Holds the year and fuel-type selection shared by the monthly log screens, and switches their
 * data from sample logs to user logs. mode starts from the data-source value stored in shared
 * preferences, and pastYearsWithLogs is switch-mapped from it, so any new mode value queries the
 * repository again for the years that have logs. In sample mode, init seeds the sample logs when
 * the repository holds none. The fuel type is loaded from preferences, changed and saved back by
 * three separate calls, so a change is stored only after saveLastSelectedFuelType runs.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import de.meldalio.tanken.service.DataRepository.FuelLogsDataSource.SAMPLE_DATA
import de.meldalio.tanken.service.DataRepository.FuelLogsDataSource.USER_DATA
import de.meldalio.tanken.service.db.SampleFuelLogData
import de.meldalio.tanken.view.ui.FuelTypePickerDialogFragment
import java.util.Calendar
import kotlinx.coroutines.launch

/*
 Disabling preview mode changes 'mode' from SAMPLE_DATA to USER_DATA, which makes the data source change from db sample data to db user data, resets 'selectedYear' and obtains db data for 'pastYearsWithLogs'.

 'pastYearsWithLogs' is also used to check whether the currently selected year has logs.
*/
class MonthlyLogSharedViewModel(application: Application): BaseViewModel(application) {
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * 0 is a marker that stands for no explicitly chosen year, not a calendar year.
     * doesSelectedYearHaveLogs handles it through referenceCalendar.
     */
    val selectedYear = MutableLiveData(LATEST_YEAR_VALUE)
    val lastAddedFuelLogYear = MutableLiveData<Int>()
    val selectedFuelType = MutableLiveData<FuelTypePickerDialogFragment.Companion.FuelType>()
    val referenceCalendar = MutableLiveData<Calendar>()

    var mode: MutableLiveData<Int>
    var pastYearsWithLogs: LiveData<List<Int>>?

    companion object {
        const val LATEST_YEAR_VALUE = 0
    }

    init {
        mode = MutableLiveData(sharedPreferences.getFuelLogsDataSource().value)

        if (sharedPreferences.getFuelLogsDataSource() == SAMPLE_DATA) {
            // Seeding runs asynchronously. The count check keeps each new instance from inserting
            // the samples again.
            viewModelScope.launch {
                dataRepository?.let {
                    if (it.sampleFuelLogsCount() == 0)
                        it.insertAll(SampleFuelLogData.sampleFuelLogs)
                }
            }
        }

        // The lambda runs again for each new mode value and reads years from whichever source the
        // repository is set to at that moment.
        pastYearsWithLogs = mode.switchMap { dataRepository?.getPastYearsContainingFuelLogs() }
    }

    fun disablePreviewMode(lifecycleOwner: LifecycleOwner) {
        // This must come before setting mode, because the mode change triggers the switchMap query
        // against the repository's current source.
        dataRepository?.fuelLogDataSource = USER_DATA
        mode.value = USER_DATA.value
        sharedPreferences.setFuelLogsDataUserDataSource()

        // The years list follows mode to the new data source, so its observers stay; those of
        // lifecycleOwner are dropped.
        resetSelectedYear()
        pastYearsWithLogs?.apply {
            removeObservers(lifecycleOwner)
        }
    }

    fun resetSelectedYear() {
        lastAddedFuelLogYear.value = LATEST_YEAR_VALUE
        selectedYear.value = LATEST_YEAR_VALUE
    }

    fun requestLastSelectedFuelType() {
        selectedFuelType.value = sharedPreferences.getLastSelectedFuelType()
    }

    fun updateLastSelectedFuelType(fuelType: FuelTypePickerDialogFragment.Companion.FuelType) {
        selectedFuelType.value = fuelType
    }

    fun saveLastSelectedFuelType() {
        sharedPreferences.setLastSelectedFuelType(selectedFuelType.value)
    }

    fun doesSelectedYearHaveLogs(): Boolean {
        var doesSelectedYearHaveLogs = false

        if (selectedYear.value == LATEST_YEAR_VALUE) {
            // The latest-year view covers twelve months ending at referenceCalendar. Example: for
            // March 2024 the years checked are 2024 and 2023 (April 2023). Each value is read from
            // a clone, so referenceCalendar itself is never shifted. referenceCalendar must be set
            // before this call, or the !! throws.
            val earliestYear = (referenceCalendar.value!!.clone() as Calendar).let {
                it.get(Calendar.YEAR)
            }

            val middlePastYear = (referenceCalendar.value!!.clone() as Calendar).let {
                it.add(Calendar.MONTH, -11)
                it.get(Calendar.YEAR)
            }
            if (pastYearsWithLogs?.value?.contains(earliestYear) == true ||
                pastYearsWithLogs?.value?.contains(middlePastYear) == true) {
                doesSelectedYearHaveLogs = true
            }
        } else if (pastYearsWithLogs?.value?.contains(selectedYear.value) == true) {
            doesSelectedYearHaveLogs = true
        }

        return doesSelectedYearHaveLogs
    }
}

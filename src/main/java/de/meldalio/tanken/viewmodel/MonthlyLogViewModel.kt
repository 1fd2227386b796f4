/*
 * Backs the monthly log screen by exposing all fuel logs, computing twelve monthly price totals
 * for the chart and running a two-step CSV export. createEmptyCsvFile first reports whether a file
 * may be created. exportForCreatedFile then gathers the logs for the chosen year, or for the last
 * twelve months, and writes them to the given Uri. Repository work runs in viewModelScope, and
 * results come back through LiveData.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.helpers.StorageHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.FuelLog

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

import timber.log.Timber

class MonthlyLogViewModel(application: Application) : BaseViewModel(application) {

    /**
     * CREATING_EMPTY_FILE means the export may go ahead, not that a file was written.
     */
    enum class ExportResult {
        SUCCESS,
        FAILED_FOR_SAMPLE_DATA,
        FAILED_FOR_NO_LOGS,
        CREATING_EMPTY_FILE
    }

    /**
     * Set only by exportForCreatedFile, even when the Uri is null.
     */
    var createdFileUri: Uri? = null
    var allFuelLogs: LiveData<List<FuelLog>>? = null
    val chartValues = MutableLiveData<Array<Float>>()


    init {
        // Stays null when the base class provides no repository.
        allFuelLogs = dataRepository?.getAllFuelLogs()
    }

    fun requestChartValues(referenceCalendar: Calendar) {
        // Works on a copy, so stepping back month by month leaves the caller's calendar untouched.
        val calendar = referenceCalendar.clone() as Calendar
        viewModelScope.launch {
            // Index 0 is the reference month and each later index is one month earlier, so for
            // March index 3 is December of the year before. A missing repository or total gives 0.
            val values = FloatArray(12) { 0.0F }
            repeat(times = 12) { i ->
                values[i] = dataRepository?.getTotalPrice(
                    year = calendar.get(Calendar.YEAR),
                    month = calendar.get(Calendar.MONTH)
                ) ?: 0.0F
                calendar.add(Calendar.MONTH, -1)
            }
            chartValues.value = values.toTypedArray()
        }
    }

    // Without a year filter, collects the logs of the last twelve months with one request per calendar year.
    private suspend fun getLogsBasedOnSelectedFilter(year: Int?): List<FuelLog>? {
        if (year == null || year == 0) {
            var logsList = mutableListOf<FuelLog>()
            val calendar = Calendar.getInstance(Locale.GERMANY)
            var endMonth = calendar.get(Calendar.MONTH)
            var startMonth: Int
            var startYear: Int
            var endYear = calendar.get(Calendar.YEAR)

            // Walks back eleven months, covering twelve, and requests each calendar year once the
            // walk leaves it. Starting in March, the step to December requests the current year's
            // months 0 to 2. The last step lands on April of the year before and requests months 3
            // to 11 there.
            repeat(times = 11) { i ->
                calendar.add(Calendar.MONTH, -1)
                if (calendar.get(Calendar.YEAR) != endYear) {
                    startMonth = calendar.get(Calendar.MONTH)
                    startYear = calendar.get(Calendar.YEAR)

                    val tempLogs = dataRepository?.getUserFuelLogsForYearWithStartAndEndMonth(
                            endYear,
                            0,
                            endMonth
                        )
                    tempLogs?.let {logsList.addAll(it)}
                    endMonth = startMonth
                    endYear = startYear
                }

                // On the last step the calendar sits eleven months back, which becomes the final
                // request's start month.
                if (i == 10) {
                    startMonth = calendar.get(Calendar.MONTH)

                    val tempLogs = dataRepository?.getUserFuelLogsForYearWithStartAndEndMonth(
                            endYear,
                            startMonth,
                            endMonth
                        )
                    tempLogs?.let {logsList.addAll(it)}
                }
            }
            // No logs at all yields null rather than an empty list.
            return if(logsList.isNotEmpty()) logsList else null
        } else {
            return dataRepository?.getUserFuelLogsForYear(year)
        }
    }

    fun createEmptyCsvFile(doesSelectedFilterHaveLogs: Boolean): LiveData<ExportResult> {
        val result = MutableLiveData<ExportResult>()
        // With no data source, the returned LiveData never receives a value.
        when (dataRepository?.fuelLogDataSource) {
            DataRepository.FuelLogsDataSource.USER_DATA -> {
                viewModelScope.launch {
                    if (doesSelectedFilterHaveLogs) result.value = ExportResult.CREATING_EMPTY_FILE
                    else result.value = ExportResult.FAILED_FOR_NO_LOGS
                }
            }
            DataRepository.FuelLogsDataSource.SAMPLE_DATA -> {
                result.value = ExportResult.FAILED_FOR_SAMPLE_DATA
            }
            null -> {
                Timber.e("MontghlyLogViewModel fuel log data source is null")
            }
        }
        return result
    }

     fun exportForCreatedFile(uri: Uri?, context: Context, year: Int?): LiveData<ExportResult> {
         val result = MutableLiveData<ExportResult>()
        createdFileUri = uri

        viewModelScope.launch {
            // SUCCESS is posted once writeToFile returns, and no other result is posted here.
            val logsListForExport = getLogsBasedOnSelectedFilter(year)
            StorageHelper.writeToFile(logsListForExport, uri, context)
            result.value = ExportResult.SUCCESS
        }
         return result
    }
}

/*
 * Loads fuel logs one month at a time: requestFuelLogs sets a year/month pair, and switchMap
 * re-points fuelLogsInMonth to the repository query for that pair, dropping the previous month's
 * source.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap

import de.meldalio.tanken.service.model.FuelLog

class FuelLogPagerViewModel(application: Application) : BaseViewModel(application) {

    private val yearMonthPair = MutableLiveData<Pair<Int, Int>>()
    val fuelLogsInMonth: LiveData<List<FuelLog>> = yearMonthPair.switchMap {
        dataRepository?.getFuelLogs(it.first, it.second)
    }

    fun requestFuelLogs(year: Int, month: Int) {
        yearMonthPair.value = Pair(year, month)
    }
}

/*
 * Adds, deletes and loads single fuel logs through the repository in viewModelScope;
 * requestFuelLog publishes its result into fuelLogToEdit for observers.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import de.meldalio.tanken.service.model.FuelLog

import kotlinx.coroutines.launch

class FuelLogViewModel(application: Application) : BaseViewModel(application) {

    val fuelLogToEdit = MutableLiveData<FuelLog?>()

    fun addFuelLog(fuelLog: FuelLog) {
        viewModelScope.launch {
            dataRepository?.addFuelLog(fuelLog)
        }
    }

    fun deleteFuelLog(id: Int) {
        viewModelScope.launch {
            dataRepository?.deleteFuelLog(id)
        }
    }

    fun requestFuelLog(id: Int) {
        viewModelScope.launch {
            // Becomes null when the repository is absent or finds no log; setting value directly
            // works because viewModelScope runs on the main thread.
            fuelLogToEdit.value = dataRepository?.getFuelLog(id)
        }
    }
}

package de.meldalio.tanken.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Holds the current view pager position and bottom sheet state.
 */
@Suppress("LeakingThis")
class BottomSheetViewPagerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared between views and unset until one of them posts a value.
     */
    val currentViewPagerPosition = MutableLiveData<Int>()
    val bottomSheetState = MutableLiveData<Int>()
}

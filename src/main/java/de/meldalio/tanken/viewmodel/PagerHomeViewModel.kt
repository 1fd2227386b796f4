/*
 * Keeps the profiles shown in the home pager. The getter hands out a copy, and the setter replaces
 * the whole list.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application

import de.meldalio.tanken.service.model.Profile

class PagerHomeViewModel(application: Application) : BaseViewModel(application) {

    private val pagerProfiles = ArrayList<Profile>()

    var latestPagerProfiles: List<Profile>
        get() = pagerProfiles.toList()
        set(profiles) {
            pagerProfiles.clear()
            pagerProfiles.addAll(profiles)
        }
}

/*
 * Listener contract notified with the ProfileSort chosen as the new ordering.
 */
package de.meldalio.tanken.view.callback

import de.meldalio.tanken.service.model.ProfileSort

interface SortChangedCallback {
    fun sortChanged(newSortBy: ProfileSort)
}

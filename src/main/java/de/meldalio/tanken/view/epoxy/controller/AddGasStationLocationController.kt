/*
 * Lists profiles as selectable Epoxy rows and tracks a single selected profile id. buildModels
 * keeps the latest list, so a row tap can notify the outer callback and then call setData with the
 * tapped profile's id, moving the highlight.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.Typed2EpoxyController
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.model.AddGasStationLocationItemModel_

class AddGasStationLocationController(
    private val selectCallback: ListItemClickCallback<Profile>
) : Typed2EpoxyController<List<Profile>?, Long?>() {

    private var latestProfiles: List<Profile>? = null

    private val selectItemClickCallback by lazy {
        object : ListItemClickCallback<Profile> {
            override fun onClick(data: Profile?) {
                selectCallback.onClick(data)
                // A tap with null data clears the selection, because the id passed on becomes
                // null.
                setData(latestProfiles, data?.id)
            }

        }
    }

    override fun buildModels(profiles: List<Profile>?, selectedId: Long?) {
        latestProfiles = profiles

        profiles?.forEach {
            AddGasStationLocationItemModel_()
                .id(it.id)
                .profile(it)
                .selected(selectedId != null && it.id == selectedId)
                .selectCallback(selectItemClickCallback)
                .addTo(this)
        }
    }
}

package de.meldalio.tanken.view.epoxy.controller

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.TypedEpoxyController

import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.model.SettingsFuelTypeModel_

/**
 * Controller which shows the list of fuel types, marks the selected one
 * and propagates the click event on a fuel type
 */
class SettingsFuelTypesController(
        private val itemCallback: ListItemClickCallback<String>,
        @DrawableRes private val itemBackground: Int? = null
) : TypedEpoxyController<List<Fuel>>() {

    /**
     * Kept across rebuilds so the marked fuel survives each setData call.
     */
    private var selectedFuel: String? = null
    private var latestData: List<Fuel>? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Lazily created callback for item clicks, which selects the clicked fuel,
     * rebuilds the models and scrolls to the clicked position
     */
    private val controllerItemCallback: ListItemClickCallback<Int> by lazy {
        object : ListItemClickCallback<Int> {
            override fun onClick(data: Int?) {
                if(null != data) {
                    // The click payload is the position passed to index() in buildModels, so it
                    // indexes the list from the last build.
                    latestData?.get(data)?.kind?.let {
                        selectedFuel = it
                        itemCallback.onClick(it)
                        // Rebuilding with the same list moves the selection marker to the clicked
                        // fuel.
                        setData(latestData)
                        recyclerView?.smoothScrollToPosition(data)
                    }
                }
            }
        }
    }

    /**
     * Creates a model for every [Fuel] in the data and remembers the data
     * for later rebuilds
     */
    override fun buildModels(data: List<Fuel>?) {
        // Stored so clicks and setSelectedFuel can rebuild without a fresh list.
        latestData = data
        data?.forEachIndexed { index, item ->
            SettingsFuelTypeModel_()
                    .id(item.kind)
                    .index(index)
                    .fuel(item)
                    .callback(controllerItemCallback)
                    .background(itemBackground)
                    .selectedFuel(selectedFuel)
                    .addTo(this)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held only while attached, so scrolling is skipped when detached.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun setSelectedFuel(fuel: String) {
        selectedFuel = fuel
        // Before the first build this only stores the fuel; it is marked once data arrives.
        latestData?.let {
            setData(it)
            val index = it.indexOfFirst { it.kind == fuel }
            // A fuel missing from the list still becomes selected but causes no scroll.
            if(index != -1) {
                recyclerView?.scrollToPosition(index)
            }
        }
    }

}

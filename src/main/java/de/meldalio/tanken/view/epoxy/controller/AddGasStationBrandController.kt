/*
 * Builds an Epoxy list of brand filter rows: a fixed ALL_BRANDS row first, then one row per
 * supplied filter, with the row equal to the selected filter marked. buildModels caches the latest
 * list, so a row tap can forward the filter to the outer callback and then call setData with that
 * filter as the new selection, rebuilding the rows with the moved highlight.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.Typed2EpoxyController
import de.meldalio.tanken.service.model.BrandFilter
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.model.AddGasStationBrandItemModel_

class AddGasStationBrandController(
    private val selectCallback: ListItemClickCallback<BrandFilter>
) : Typed2EpoxyController<List<BrandFilter>?, BrandFilter?>() {

    private var latestBrandFilters: List<BrandFilter>? = null

    private val selectItemClickCallback by lazy {
        object : ListItemClickCallback<BrandFilter> {
            override fun onClick(data: BrandFilter?) {
                selectCallback.onClick(data)
                // Reuses the cached list, so only the selection changes between builds.
                setData(latestBrandFilters, data)
            }

        }
    }

    override fun buildModels(brandFilters: List<BrandFilter>?, selectedBrandFilter: BrandFilter?) {
        latestBrandFilters = brandFilters

        // Added unconditionally, so this row appears even when the filter list is null.
        AddGasStationBrandItemModel_()
            .id(BrandFilter.ALL_BRANDS.id)
            .brandFilter(BrandFilter.ALL_BRANDS)
            .selected(selectedBrandFilter == BrandFilter.ALL_BRANDS)
            .selectCallback(selectItemClickCallback)
            .addTo(this)

        latestBrandFilters?.forEach {
            AddGasStationBrandItemModel_()
                .id(it.id)
                .brandFilter(it)
                .selected(selectedBrandFilter == it)
                .selectCallback(selectItemClickCallback)
                .addTo(this)
        }
    }
}

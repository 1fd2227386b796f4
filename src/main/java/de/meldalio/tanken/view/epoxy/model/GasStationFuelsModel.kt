/*
 * Binds a row holding a button and a nested vertical list of fuels. Each bind passes the fuel
 * list, tank volume, selected fuel and its highest price to a controller owned by this model, then
 * attaches that controller to the nested list. The holder sets up the layout manager and the
 * divider once, when the view is bound, so binds do not stack extra decorations.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.view.epoxy.controller.GasStationFuelsController
import de.meldalio.tanken.view.ui.tool.MiddleDividerItemDecoration

@EpoxyModelClass(layout = R.layout.list_item_gas_station_fuels)
abstract class GasStationFuelsModel: EpoxyModelWithHolder<GasStationFuelsModel.Holder>() {

    @EpoxyAttribute
    var fuels: List<Fuel>? = null

    @EpoxyAttribute
    var selectedFuel: String? = null

    @EpoxyAttribute
    var selectedFuelHighestPrice: Float? = null

    @EpoxyAttribute
    var tankVolume: Int = 40

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    /**
     * Kept for the model's lifetime, so repeated binds reuse the same controller with new data.
     */
    private val gasStationFuelController = GasStationFuelsController()

    override fun bind(holder: Holder) {
        holder.newFuelLogButton?.apply {

            // Set on every bind, so a null listener replaces any listener left from earlier use of
            // the view.
            setOnClickListener(clickListener)
        }

        holder.fuelRecycler?.let {
            gasStationFuelController.setData(fuels, tankVolume, selectedFuel, selectedFuelHighestPrice)
            it.setController(gasStationFuelController)
        }
    }

    class Holder: EpoxyHolder() {
        var newFuelLogButton: Button? = null
        var fuelRecycler: EpoxyRecyclerView? = null

        override fun bindView(itemView: View) {
            newFuelLogButton = itemView.findViewById(R.id.gas_station_new_fuel_log_button)
            fuelRecycler = itemView.findViewById(R.id.gas_station_fuel_recycler_view)

            fuelRecycler?.layoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)

            // The divider uses the custom drawable only when that resource resolves; otherwise
            // setDrawable is not called.
            fuelRecycler?.addItemDecoration(MiddleDividerItemDecoration(
                itemView.context, DividerItemDecoration.VERTICAL
            ).apply {
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.shape_recycler_divider_vertical
                )?.let {
                    setDrawable(it)
                }
            })
        }

    }

}

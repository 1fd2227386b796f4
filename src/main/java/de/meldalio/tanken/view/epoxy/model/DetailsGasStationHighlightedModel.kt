/*
 * Fills one highlighted gas station row in an Epoxy list. The owner sets the station, callback,
 * tank volume, the highest and lowest fuel prices and the sort type on the model, and bind reads
 * them into views that the Holder looked up in bindView. The savings text compares the primary
 * fuel price with the highest price for the tank volume. The info button opens a dialog chosen by
 * sort type and reports the tap to analytics. A tap on the row goes to the callback with false as
 * its second argument.
 */
package de.meldalio.tanken.view.epoxy.model

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.ui.view.PriceView

import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber

abstract class DetailsGasStationHighlightedModel: EpoxyModelWithHolder<DetailsGasStationHighlightedModel.Holder>() {

    var gasStation: GasStation? = null

    var callback: List2ItemClickCallback<GasStation, Boolean>? = null

    /**
     * Defaults to 40 when not set and is passed unchanged to UiHelper.formatSavings.
     */
    var tankVolume: Int = 40

    /**
     * Reference price for the savings text; a null value is passed through to formatSavings.
     */
    var highestFuelPrice: Float? = null

    /**
     * While null, bind leaves the price category icon untouched, so a reused view keeps its old
     * image.
     */
    var lowestFuelPrice: Float? = null

    var sortType: ProfileSort? = null

    override fun bind(holder: Holder) {
        // The station is read at click time, so the click reports whatever was last bound; nothing
        // happens if the station or callback is null.
        holder.gasStationItem?.setOnClickListener {
            gasStation?.let { callback?.onClick(it, false) }
        }

        // With a null station none of the views below are updated and they keep the values from an
        // earlier bind.
        gasStation?.apply {
            val savingsString = UiHelper.formatSavings(holder.gasStationSavings?.context, getPrimaryFuelPrice(), highestFuelPrice, tankVolume)

            holder.gasStationSavings?.text = savingsString

            // The listener is replaced on each bind; it shows the dialog first and then sends the
            // analytics event.
            holder.gasStationSavingsButtonInfo?.setOnClickListener { view ->
                val context = view.context
                showSavingsInfo(context)
                sendDidClickInfoButton(context)
            }

            // A blank savings string hides the wrapper as INVISIBLE rather than GONE, so it still
            // takes up its layout space.
            holder.gasStationSavingsWrapper?.visibility = when (savingsString.isBlank()) {
                true -> View.INVISIBLE
                false -> View.VISIBLE
            }

            // Set fields from gas station model
            holder.gasStationName?.text = name
            holder.gasStationAddress?.text = UiHelper.formatAddress(street, city)
            holder.gasStationDistance?.text = UiHelper.formatDistance(distanceAsFloat())

            // Set fields from primary fuel model
            getPrimaryFuel()?.apply {
                holder.gasStationPrice?.apply {
                    setPrice(price)
                }

                holder.gasStationLastRefresh?.let { textView ->
                    val context = textView.context
                    // A timestamp of 0 counts as unknown and clears the text. Otherwise seconds
                    // become milliseconds for Date, so 1,000 s becomes 1,000,000 ms.
                    textView.text = when (context != null && timestampSeconds != 0L) {
                        true -> context.getString(R.string.gas_station_highlighted_last_refresh_prefix, TimeHelper.getReadableTimeDate(textView.resources, Date(TimeUnit.SECONDS.toMillis(timestampSeconds))))
                        false -> ""
                    }
                }

                lowestFuelPrice?.apply {
                    holder.gasStationPriceCategoryIcon?.let { image ->
                        val priceCategory = getPriceCategory(this)
                        val priceCategoryIconResource = when (priceCategory) {
                            GasStation.PriceCategory.LOW -> R.drawable.ic_price_category_low
                            GasStation.PriceCategory.MEDIUM -> R.drawable.ic_price_category_medium
                            GasStation.PriceCategory.HIGH -> R.drawable.ic_price_category_high
                        }

                        image.setImageResource(priceCategoryIconResource)
                    }
                }
            }
        }
    }

    private fun showSavingsInfo(context: Context?) {
        if (context != null) {
            // Any sort other than BEST_DEAL, null included, gets the price-distance message.
            val messageText = when (sortType) {
                ProfileSort.BEST_DEAL -> R.string.info_dialog_savings_message_best_deal
                else -> R.string.info_dialog_savings_message_price_distance
            }

            // The positive button has no listener, so pressing it only closes the dialog.
            AlertDialog.Builder(context)
                    .setTitle(R.string.info_dialog_savings_title)
                    .setMessage(messageText)
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .show()
        }
    }

    private fun sendDidClickInfoButton(context: Context?) {
        if (context != null) {
            // A null sort, or any value not listed, is logged as an error and no analytics event
            // is sent.
            val sortTypeString = when (sortType) {
                ProfileSort.PRICE -> "Price"
                ProfileSort.DISTANCE -> "Distance"
                ProfileSort.BEST_DEAL -> "BestDeal"
                else -> null.also {
                    Timber.e("Details gas station highlighted model sort type is null")
                }
            }

            if (sortTypeString != null) {
                AnalyticsHelper.instance.didClickInfoButton(context, sortTypeString)
            }

        }
    }

    /**
     * Holds the row's view references. Each one is nullable because findViewById returns null for
     * an id missing from the layout, and bind skips missing views through safe calls.
     */
    class Holder : EpoxyHolder() {

        var gasStationItem: ConstraintLayout? = null

        var gasStationSavingsWrapper: LinearLayout? = null

        var gasStationSavings: TextView? = null

        var gasStationSavingsButtonInfo: ImageView? = null

        var gasStationPriceCategoryIcon: ImageView? = null

        var gasStationName: TextView?= null

        var gasStationAddress: TextView?= null

        var gasStationDistance: TextView?= null

        var gasStationPrice: PriceView?= null

        var gasStationLastRefresh: TextView?= null

        /**
         * Epoxy calls this when the holder is created, before any bind, so the lookups run once
         * per view rather than on every bind.
         */
        override fun bindView(itemView: View) {
            gasStationItem = itemView.findViewById(R.id.gas_station_highlighted_item)
            gasStationSavingsWrapper = itemView.findViewById(R.id.gas_station_highlighted_item_savings_wrapper)
            gasStationSavings = itemView.findViewById(R.id.gas_station_highlighted_item_savings)
            gasStationSavingsButtonInfo = itemView.findViewById(R.id.gas_station_highlighted_item_savings_button_info)
            gasStationPriceCategoryIcon = itemView.findViewById(R.id.gas_station_highlighted_price_category_icon)
            gasStationName = itemView.findViewById(R.id.gas_station_highlighted_item_name)
            gasStationAddress = itemView.findViewById(R.id.gas_station_highlighted_item_address)
            gasStationDistance = itemView.findViewById(R.id.gas_station_highlighted_item_distance)
            gasStationPrice = itemView.findViewById(R.id.gas_station_highlighted_item_price)
            gasStationLastRefresh = itemView.findViewById(R.id.gas_station_highlighted_item_last_refresh)
        }
    }
}

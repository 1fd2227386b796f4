/*
 * Binds an address suggestion row from a Places autocomplete prediction: shows its full text with
 * the matched parts in bold and reports the prediction's place id through placeIdCallback on
 * click.
 */
package de.meldalio.tanken.view.epoxy.model

import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.libraries.places.api.model.AutocompletePrediction
import de.meldalio.tanken.R
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * A place.
 */
abstract class AddressSearchPlaceModel : EpoxyModelWithHolder<AddressSearchPlaceModel.Holder>() {

    var prediction: AutocompletePrediction? = null
    var placeIdCallback: ListItemClickCallback<String>? = null

    /**
     * One bold span per model, passed to getFullText, which applies it to the parts of the text
     * that match the query.
     */
    private val characterStyle = StyleSpan(Typeface.BOLD)

    override fun bind(holder: Holder) {
        // With a null prediction the row keeps its recycled text and listener.
        prediction?.let { prediction ->
            holder.suggestionTitle?.text = prediction.getFullText(characterStyle)

            holder.itemView?.setOnClickListener { placeIdCallback?.onClick(prediction.placeId) }
        }
    }

    /**
     * The holder for a place.
     */
    class Holder : EpoxyHolder() {

        var suggestionTitle: TextView? = null
        var itemView: View? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            suggestionTitle = itemView.findViewById(R.id.suggestion_title)
        }
    }
}

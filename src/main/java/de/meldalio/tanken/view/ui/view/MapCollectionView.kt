/*
 * Map marker for a group of gas stations. It inflates its layout into itself. setData then shows
 * the count text and picks the badge background and pin tip drawable for the price category.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.GasStation.PriceCategory

class MapCollectionView : FrameLayout {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below can find them.
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.view_map_collection, this)
        number = findViewById(R.id.collection_number)
        pin = findViewById(R.id.collection_pin)
    }

    /**
     * Nullable because findViewById returns null when the layout lacks the id; the setters then do
     * nothing for that view.
     */
    private val number: TextView?
    private val pin: ImageView?

    fun setData(size: String, priceCategory: PriceCategory?) {

        number?.text = size

        // A null category leaves the current background and pin image as they were, so a reused
        // view keeps its previous colors.
        priceCategory?.let {
            number?.setBackgroundResource(
                when (it) {
                    PriceCategory.LOW -> R.drawable.shape_map_marker_low
                    PriceCategory.MEDIUM -> R.drawable.shape_map_marker_medium
                    PriceCategory.HIGH -> R.drawable.shape_map_marker_high
                }
            )
            pin?.setImageResource(
                when (it) {
                    PriceCategory.LOW -> R.drawable.ic_map_marker_pin_tip_low
                    PriceCategory.MEDIUM -> R.drawable.ic_map_marker_pin_tip_medium
                    PriceCategory.HIGH -> R.drawable.ic_map_marker_pin_tip_high
                }
            )
        }
    }
}

/*
 * Detail card for one gas station. The constructor inflates its layout and looks up three text
 * views. setGasStation fills in the name, a multi-line address and a formatted distance through
 * UiHelper.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation

class MapDetailView : FrameLayout {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Both shorter constructors delegate here, so inflation and lookups happen once per
        // instance.
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.view_map_detail, this)
        name = findViewById(R.id.detail_name)
        address = findViewById(R.id.detail_address)
        distance = findViewById(R.id.detail_distance)
    }

    /**
     * Nullable, as findViewById yields null for a missing id; the matching text update in
     * setGasStation is then skipped.
     */
    private val name: TextView?
    private val address: TextView?
    private val distance: TextView?

    fun setGasStation(gasStation: GasStation) {
        name?.text = gasStation.name

        address?.text = UiHelper.formatAddressMultiline(
            gasStation.street,
            gasStation.zip,
            gasStation.city
        )

        distance?.text = UiHelper.formatDistance(gasStation.distanceAsFloat())
    }
}

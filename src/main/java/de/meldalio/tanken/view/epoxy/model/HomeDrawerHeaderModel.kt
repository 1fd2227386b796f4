/*
 * Binds a home drawer section header that switches between a title with an edit button and a
 * wrapper holding a done button. setEditEnabled does the switch by swapping the two wrappers'
 * visibility, and both click handlers use it and then report through editCallback. The starting
 * state comes from the editing attribute.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.view.callback.ListItemClickCallback

@EpoxyModelClass(layout = R.layout.item_list_header)
abstract class HomeDrawerHeaderModel : EpoxyModelWithHolder<HomeDrawerHeaderModel.Holder>() {

    @EpoxyAttribute
    var titleRes: Int? = null

    @EpoxyAttribute
    var editing: Boolean = false

    @EpoxyAttribute
    var editCallback: ListItemClickCallback<Boolean>? = null

    override fun bind(holder: Holder) {
        // All binding depends on titleRes: when it is null, no text, listeners or visibility are
        // set, and a recycled view keeps its old state.
        titleRes?.let { titleRes ->
            holder.drawerHeaderText?.setText(titleRes)

            // Toggles from the editing attribute, not from what is shown, and editing is never
            // changed here. So if editing is true, a tap hides the buttons while still reporting
            // true.
            holder.drawerHeaderButtonEdit?.setOnClickListener {
                setEditEnabled(holder, !editing)
                editCallback?.onClick(true)
            }
            // Always leaves edit mode and reports false, whatever editing is.
            holder.drawerHeaderButtonDone?.setOnClickListener {
                setEditEnabled(holder, false)
                editCallback?.onClick(false)
            }

            // Applied after the listeners are attached, so a recycled view shows the mode this
            // model was bound with.
            setEditEnabled(holder, editing)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each wrapper's space in the layout while it is hidden.
     */
    private fun setEditEnabled(holder: Holder, enabled: Boolean) {
        if (enabled) {
            holder.drawerHeaderTitleWrapper?.visibility = View.INVISIBLE
            holder.drawerHeaderButtonsWrapper?.visibility = View.VISIBLE
        } else {
            holder.drawerHeaderButtonsWrapper?.visibility = View.INVISIBLE
            holder.drawerHeaderTitleWrapper?.visibility = View.VISIBLE
        }
    }

    class Holder : EpoxyHolder() {
        var drawerHeaderTitleWrapper: LinearLayout? = null
        var drawerHeaderText: TextView? = null
        var drawerHeaderButtonEdit: TextView? = null
        var drawerHeaderButtonsWrapper: FrameLayout? = null
        var drawerHeaderButtonDone: TextView? = null

        override fun bindView(itemView: View) {
            drawerHeaderTitleWrapper = itemView.findViewById(R.id.drawer_header_title_wrapper)
            drawerHeaderText = itemView.findViewById(R.id.drawer_header_text)
            drawerHeaderButtonEdit = itemView.findViewById(R.id.drawer_header_button_edit)
            drawerHeaderButtonsWrapper = itemView.findViewById(R.id.drawer_header_buttons_wrapper)
            drawerHeaderButtonDone = itemView.findViewById(R.id.drawer_header_button_done)
        }
    }
}

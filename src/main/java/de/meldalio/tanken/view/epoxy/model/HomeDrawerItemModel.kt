/*
 * Binds one saved profile as a drawer row and wires up its edit-mode controls. The bind method
 * picks the icon and text lines by profile type, attaches listeners for delete, drag-to-reorder
 * and row clicks, then sets visibility from the editing flag. Deletion goes through a confirmation
 * dialog whose two buttons share one listener, which passes the type and id to deleteCallback.
 * Holder finds each child view once, and bind must run after it so those references are set.
 */
package de.meldalio.tanken.view.epoxy.model

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.ListDragCallback

@EpoxyModelClass(layout = R.layout.item_drawer_list)
abstract class HomeDrawerItemModel : EpoxyModelWithHolder<HomeDrawerItemModel.Holder>() {

    /**
     * When null, bind does nothing at all, so a reused row keeps its earlier content and
     * listeners.
     */
    @EpoxyAttribute
    var profile: Profile? = null

    @EpoxyAttribute
    var editing: Boolean = false

    @EpoxyAttribute
    var selected: Boolean = false

    @EpoxyAttribute
    var checked: Boolean = false

    /**
     * When true, tapping delete only shows an informational dialog, and no deletion callback can
     * fire.
     */
    @EpoxyAttribute
    var lastLocationProfile : Boolean = false

    /**
     * Called with the row's context and profile when the row is tapped outside edit mode.
     */
    @EpoxyAttribute
    var callback: List2ItemClickCallback<Context, Profile>? = null

    /**
     * Receives the profile type and id after the user confirms deletion.
     */
    @EpoxyAttribute
    var deleteCallback: List2ItemClickCallback<ProfileType, Long>? = null

    /**
     * Notified when a drag starts on the reorder handle and again when the touch is released.
     */
    @EpoxyAttribute
    var reorderHelper: ListDragCallback<Profile>? = null

    /**
     * Both dialog buttons share this listener, which tells them apart by which; it reads profile
     * at click time, not when the dialog is built.
     */
    private val deleteConfirmationCallback: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
            DialogInterface.BUTTON_POSITIVE -> {
                profile?.let { deletedProfile ->
                    deleteCallback?.onClick(deletedProfile.type, deletedProfile.id)
                }
            }
        }
    }

    override fun bind(holder: Holder) {
        profile?.let { profile ->
            holder.drawerItemText2?.setText(null)
            // Only LOCATION, ROUTE and GAS_STATION are handled here; any other type leaves the
            // first text line and the icon untouched.
            if (profile.type == ProfileType.LOCATION) {
                holder.drawerItemText1?.apply { setText(UiHelper.formatProfileName(this.context, profile)) }

                holder.drawerItemIcon?.apply {
                    setImageResource(if (profile.currentLocation) R.drawable.ic_my_location_light else R.drawable.ic_location_light)
                }
            } else if (profile.type == ProfileType.ROUTE) {
                holder.drawerItemText1?.apply {
                    setText(UiHelper.formatProfileName(this.context, profile))
                }
                holder.drawerItemIcon?.apply {
                    setImageResource(R.drawable.ic_route_light)
                }
            } else if (profile.type == ProfileType.GAS_STATION) {
                holder.drawerItemText1?.apply {
                    setText(profile.name)
                }
                // Only gas stations fill the second text line with the formatted address; other
                // types have it cleared above.
                holder.drawerItemText2?.apply {
                    getContext()?.let { context ->
                        holder.drawerItemText2?.apply {
                            setText(context.getString(R.string.drawer_item_gas_station_address, UiHelper.formatAddress(profile.address)))
                        }
                    }

                }
                holder.drawerItemIcon?.apply {
                    setImageResource(R.drawable.ic_gas_station_light)
                }
            }

            holder.drawerItemDelete?.apply {
                // The check runs at tap time, and together with the visibility rules below it
                // means the current-location profile can never be deleted from here.
                setOnClickListener { view ->
                    if (editing && !profile.currentLocation) {

                        if (lastLocationProfile) {
                            // The dialog's only button cancels it, so deleteCallback is not
                            // reached on this path.
                            AlertDialog.Builder(view.context)
                                .setMessage(view.context.getString(R.string.last_location_profile_dialog_message))
                                .setPositiveButton(R.string.dialog_button_ok) { dialog, _ ->
                                    dialog?.cancel()
                                }
                                .show()
                        } else {
                            // The title and the message both name the profile by its name, or by
                            // its primary address when the name is empty.
                            AlertDialog.Builder(view.context)
                                .setTitle(
                                    view.context.getString(
                                        R.string.delete_profile_dialog_title,
                                        if (profile.name!!.isNotEmpty()) profile.name else UiHelper.formatAddressPrimary(
                                            profile.address
                                        )
                                    )
                                )
                                .setMessage(
                                    view.context.getString(
                                        R.string.delete_profile_dialog_message,
                                        if (profile.name!!.isNotEmpty()) profile.name else UiHelper.formatAddressPrimary(
                                            profile.address
                                        )
                                    )
                                )
                                .setPositiveButton(R.string.dialog_button_delete, deleteConfirmationCallback)
                                .setNegativeButton(R.string.dialog_button_cancel, deleteConfirmationCallback)
                                .show()
                        }

                    }
                }
            }

            holder.drawerItemReorder?.apply {
                // Returning true on ACTION_DOWN keeps the gesture's later events coming to this
                // listener, so the matching UP or CANCEL reaches onRelease.
                setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            reorderHelper?.onDrag(profile)
                            true
                        }
                        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                            reorderHelper?.onRelease()
                            false
                        }
                        else -> {
                            false
                        }
                    }
                }
            }

            // Row taps are ignored while editing, so in edit mode only the delete and reorder
            // controls respond.
            holder.itemView?.apply {
                setOnClickListener { view ->
                    if (!editing) {
                        callback?.onClick(view.context, profile)
                    }
                }
            }

            // For example, editing true with currentLocation true hides delete and reorder, and
            // the icon is hidden as well, leaving only the text.
            holder.drawerItemDelete?.setVisibility(if (editing && !profile.currentLocation) View.VISIBLE else View.GONE)
            holder.drawerItemReorder?.setVisibility(if (editing && !profile.currentLocation) View.VISIBLE else View.GONE)
            holder.drawerItemIcon?.setVisibility(if (editing) View.GONE else View.VISIBLE)

            // The selection highlight is suppressed in edit mode: selected true with editing true
            // gives an unselected view.
            holder.itemView?.setSelected(selected && !editing)
        }

    }

    /**
     * Keeps the root view for click and selection handling, plus each child view found in
     * bindView.
     */
    class Holder : EpoxyHolder() {

        var itemView: View? = null
        var drawerItemDelete: ImageView? = null
        var drawerItemIcon: ImageView? = null
        var drawerItemText1: TextView? = null
        var drawerItemText2: TextView? = null
        var drawerItemReorder: ImageView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            drawerItemDelete = itemView.findViewById(R.id.drawer_item_delete)
            drawerItemIcon = itemView.findViewById(R.id.drawer_item_icon)
            drawerItemText1 = itemView.findViewById(R.id.drawer_item_text_1)
            drawerItemText2 = itemView.findViewById(R.id.drawer_item_text_2)
            drawerItemReorder = itemView.findViewById(R.id.drawer_item_reorder)
        }
    }
}

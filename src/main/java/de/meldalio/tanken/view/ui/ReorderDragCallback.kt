/*
 * Drives drag-to-reorder of profiles in HomeActivity's drawer: drags are allowed only on items in
 * editing mode, each move is mirrored into the view model's profiles_2 list, and release clears
 * the activity's dragging flag.
 */
package de.meldalio.tanken.view.ui

import android.view.View
import com.airbnb.epoxy.EpoxyTouchHelper
import de.meldalio.tanken.view.epoxy.model.HomeDrawerItemModel

class ReorderDragCallback(private val activity: HomeActivity) :
    EpoxyTouchHelper.DragCallbacks<HomeDrawerItemModel>() {
    override fun onModelMoved(
        fromPosition: Int,
        toPosition: Int,
        modelBeingMoved: HomeDrawerItemModel?,
        itemView: View
    ) {
        // The profile is reinserted from its own list index, shifted by the drag distance; for
        // example, index 3 moved from position 1 to 2 lands at 4.
        activity.viewModel.profiles_2?.indexOf(modelBeingMoved?.profile)?.let { selectedIndex ->
            val moved = activity.viewModel.profiles_2?.removeAt(selectedIndex)
            if (moved != null) {
                activity.viewModel.profiles_2?.add(selectedIndex + (toPosition - fromPosition), moved)
            }
        }
    }

    override fun onDragReleased(model: HomeDrawerItemModel, itemView: View?) {
        activity.isDraggingProfile = false
        super.onDragReleased(model, itemView)
    }

    override fun isDragEnabledForModel(model: HomeDrawerItemModel?): Boolean {
        return model?.editing ?: false
    }

    override fun clearView(model: HomeDrawerItemModel, itemView: View) {
        // Routing clearView through onDragReleased resets isDraggingProfile however the drag ends.
        onDragReleased(model, itemView)
    }
}

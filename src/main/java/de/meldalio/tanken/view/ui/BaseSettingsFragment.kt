/*
 * Base class for settings screens that edit a Profile held in the profile field. Subclasses call
 * the init helpers with their own view ids to wire a back button, a save button and a horizontal,
 * snapping list of fuel types. Fuel taps and price-category checkbox changes are written straight
 * into profile, so they only take effect once a subclass has set it. initFuelRecycler must run
 * before setFuelRecyclerData or selectFuel, because those two act on the controller it creates and
 * do nothing until it exists.
 */
package de.meldalio.tanken.view.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.SettingsFuelTypesController
import de.meldalio.tanken.view.ui.tool.MiddleDividerItemDecoration
import de.meldalio.tanken.view.ui.view.PriceCategorySelectionView

abstract class BaseSettingsFragment : Fragment() {

    /**
     * Null until a subclass assigns it. Every listener below writes into it through a safe call,
     * so edits made while it is null are dropped.
     */
    protected var profile: Profile? = null
    private var saveButton: TextView? = null
    private var fuelTypeRecycler: EpoxyRecyclerView? = null
    private var fuelTypesController: SettingsFuelTypesController? = null

    /**
     * Built lazily when initFuelRecycler first uses it. The divider drawable is set only if a
     * context is attached at that moment.
     */
    private val fuelTypesItemDecoration: MiddleDividerItemDecoration by lazy {
        MiddleDividerItemDecoration(context, RecyclerView.HORIZONTAL).apply {
            context?.let { ContextCompat.getDrawable(it, R.drawable.shape_recycler_divider_horizontal)?.let { setDrawable(it) } }
        }
    }

    /**
     * Optional hook for subclasses. It is called after profile.fuel is updated, and only for
     * non-null fuel values.
     */
    var extendedFuelItemClickCallback: ListItemClickCallback<String>? = null
    private val fuelItemClickCallback: ListItemClickCallback<String> by lazy {
        object : ListItemClickCallback<String> {
            override fun onClick(data: String?) {
                data?.let {
                    profile?.fuel = data
                    extendedFuelItemClickCallback?.onClick(data)
                }
            }
        }
    }

    protected val priceCategoryOnCheckedListener: PriceCategorySelectionView.OnPriceCategoryCheckedListener by lazy {
        object : PriceCategorySelectionView.OnPriceCategoryCheckedListener {
            override fun onLowChecked(isChecked: Boolean) {
                profile?.showPriceCategoryLow = isChecked
            }

            override fun onMediumChecked(isChecked: Boolean) {
                profile?.showPriceCategoryMedium = isChecked
            }

            override fun onHighChecked(isChecked: Boolean) {
                profile?.showPriceCategoryHigh = isChecked
            }
        }
    }

    /**
     * When editTextId is given, the keyboard for that field is hidden first. The subclass
     * onBackPressed hook then runs before the activity's own back handling, so the subclass sees
     * the event before the screen is left.
     */
    protected fun initBackButton(view: View, id: Int, editTextId: Int? = null) {
        view.findViewById<ImageView>(id)?.setOnClickListener {
            editTextId?.also { UiHelper.hideKeyboard(context, view.findViewById<EditText>(editTextId)) }
            onBackPressed()
            activity?.onBackPressed()
        }
    }

    abstract fun onBackPressed()

    protected fun initStatusBar() {
        (activity as? HomeActivity)?.setStatusBarTransparent(false)
    }

    /**
     * Wires the controller, a horizontal LinearLayoutManager and the divider decoration, then adds
     * a LinearSnapHelper so that scrolling settles on a single item.
     */
    protected fun initFuelRecycler(view: View, id: Int, itemBackground: Int? = null) {
        fuelTypesController = SettingsFuelTypesController(fuelItemClickCallback, itemBackground)
        fuelTypeRecycler = view.findViewById(id)
        fuelTypeRecycler?.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        fuelTypesController?.let { fuelTypeRecycler?.setController(it) }
        fuelTypeRecycler?.addItemDecoration(fuelTypesItemDecoration)
        val snap = LinearSnapHelper()
        snap.attachToRecyclerView(fuelTypeRecycler)
    }

    protected fun setFuelRecyclerData(fuels: List<Fuel>?) {
        fuelTypesController?.setData(fuels)
    }

    protected fun selectFuel(fuel: String) {
        fuelTypesController?.setSelectedFuel(fuel)
    }

    protected fun initSaveButton(view: View, id: Int, onClickListener: View.OnClickListener) {
        saveButton = view.findViewById<TextView>(id)?.apply { setOnClickListener(onClickListener) }
    }

    protected fun setSaveButtonText(@StringRes stringRes: Int) {
        saveButton?.setText(stringRes)
    }

    protected fun sendDidOpenSettings(origin: String) {
        context?.let { AnalyticsHelper.instance.didOpenSettings(it, origin) }
    }

    /**
     * Example: a blank userValue with a 30-character default returns the default's first 20
     * characters plus three dots, 23 in total. A 23-character default is returned unchanged, so a
     * fallback name never exceeds 23 characters. A non-blank userValue is returned as is, with no
     * trimming or shortening.
     */
    protected fun createProfileName(userValue: String?, defaultValue: String): String {
        if (userValue.isNullOrBlank()) {
            // Fall back to the default name, shortened if it is too long
            if (defaultValue.length > 23) {
                return defaultValue.substring(0, 20) + "..."
            } else {
                return defaultValue
            }
        }
        return userValue
    }
}

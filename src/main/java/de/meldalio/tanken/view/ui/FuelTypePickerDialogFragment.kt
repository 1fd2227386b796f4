package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel

/**
 * The {@link DialogFragment} for picking up the user's fuel type.
 */
class FuelTypePickerDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {

        const val TAG = "FuelTypePickerDialogFra"

        enum class FuelType(val value: Int) {
            /**
             * NONE is the fallback for unmatched clicks and leaves all buttons unhighlighted. Each
             * value currently equals the entry's position, from 0 to 9.
             */
            NONE(0),
            SUPER(1), // Super fuel type
            DIESEL(2), // Diesel fuel type
            SUPER_E10(3), // Super E10 fuel type
            SUPER_PLUS(4), // Super plus type
            AUTOGAS(5), // Autogas type
            BIODIESEL(6), // Biodiesel fuel type
            LKW_DIESEL(7), // LKW-Diesel fuel type
            DIESELPLUS(8), // Dieselplus fuel type
            ERDGAS(9), // Erdgas fuel type
        }
    }

    private lateinit var superButton: Button // The button for selecting fuel type as "Super"
    private lateinit var dieselButton: Button // The button for selecting fuel type as "Diesel"
    private lateinit var superE10Button: Button // The button for selecting fuel type as "Super E10"
    private lateinit var superPlusButton: Button // The button for selecting fuel type as "Super+"
    private lateinit var autogasButton: Button // The button for selecting fuel type as "Autogas"
    private lateinit var bioDieselButton: Button // The button for selecting fuel type as "BioDiesel"
    private lateinit var lkwDieselButton: Button // The button for selecting fuel type as "LKW Diesel"
    private lateinit var dieselPlusButton: Button // The button for selecting fuel type as "DieselPlus"
    private lateinit var erdgasButton: Button // The button for selecting fuel type as "Erdgas"

    private lateinit var sharedViewModel: MonthlyLogSharedViewModel // The shared ViewModel between activity and dialog fragment, it's for interactions between activity and dialog fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_fuel_type_picker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity rather than this fragment, so the activity and the dialog share
        // one instance and the selection survives dismissal.
        sharedViewModel = ViewModelProvider(requireActivity()).get(MonthlyLogSharedViewModel::class.java)

        superButton = view.findViewById(R.id.fuel_type_super_button)
        dieselButton = view.findViewById(R.id.fuel_type_diesel_button)
        superE10Button = view.findViewById(R.id.fuel_type_super_e10_button)
        superPlusButton = view.findViewById(R.id.fuel_type_super_plus_button)
        autogasButton = view.findViewById(R.id.fuel_type_autogas_button)
        bioDieselButton = view.findViewById(R.id.fuel_type_biodiesel_button)
        lkwDieselButton = view.findViewById(R.id.fuel_type_lkw_diesel_button)
        dieselPlusButton = view.findViewById(R.id.fuel_type_diesel_plus_button)
        erdgasButton = view.findViewById(R.id.fuel_type_erdgas_button)

        // Every button shares this fragment as its listener, and onClick tells them apart by view
        // identity.
        superButton.setOnClickListener(this)
        dieselButton.setOnClickListener(this)
        superE10Button.setOnClickListener(this)
        superPlusButton.setOnClickListener(this)
        autogasButton.setOnClickListener(this)
        bioDieselButton.setOnClickListener(this)
        lkwDieselButton.setOnClickListener(this)
        dieselPlusButton.setOnClickListener(this)
        erdgasButton.setOnClickListener(this)

        // Only observe once to highlight the currently selected fuel type
        sharedViewModel.selectedFuelType.observeOnce(viewLifecycleOwner) {
            // A null selection leaves every button in its layout default style.
            if (it != null) {
                updateUiOfSelectedButton(it)
            }
        }
    }

    override fun onClick(v: View?) {
        // Any view not wired up in onViewCreated maps to NONE, so an unexpected click still
        // records a value and closes the sheet. The lateinit buttons are always set here, because
        // listeners are attached only after every findViewById.
        val selectedFuelType = when (v) {
            superButton -> FuelType.SUPER
            dieselButton -> FuelType.DIESEL
            superE10Button -> FuelType.SUPER_E10
            superPlusButton -> FuelType.SUPER_PLUS
            autogasButton -> FuelType.AUTOGAS
            bioDieselButton -> FuelType.BIODIESEL
            lkwDieselButton -> FuelType.LKW_DIESEL
            dieselPlusButton -> FuelType.DIESELPLUS
            erdgasButton -> FuelType.ERDGAS
            else -> FuelType.NONE
        }

        // The choice goes to the activity-scoped ViewModel before dismiss(), so the activity sees
        // it even though this fragment is closing.
        sharedViewModel.updateLastSelectedFuelType(selectedFuelType)
        dismiss()
    }

    /**
     * Highlights only the one matching button and never resets the others. This relies on
     * observeOnce calling it a single time on a freshly inflated view. NONE highlights nothing.
     */
    private fun updateUiOfSelectedButton(fuelType: FuelType) {
        // A new Drawable is fetched on each call, but only one button ever receives it.
        val backgroundFuelTypeSelected = ContextCompat.getDrawable(requireContext(), R.drawable.background_fuel_type_selected)
        val textColorFuelTypeSelected = ContextCompat.getColor(requireContext(), R.color.on_surface_white)

        when (fuelType) {
            FuelType.SUPER -> {
                superButton.background = backgroundFuelTypeSelected
                superButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.DIESEL -> {
                dieselButton.background = backgroundFuelTypeSelected
                dieselButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.SUPER_E10 -> {
                superE10Button.background = backgroundFuelTypeSelected
                superE10Button.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.SUPER_PLUS -> {
                superPlusButton.background = backgroundFuelTypeSelected
                superPlusButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.AUTOGAS -> {
                autogasButton.background = backgroundFuelTypeSelected
                autogasButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.BIODIESEL -> {
                bioDieselButton.background = backgroundFuelTypeSelected
                bioDieselButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.LKW_DIESEL -> {
                lkwDieselButton.background = backgroundFuelTypeSelected
                lkwDieselButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.DIESELPLUS -> {
                dieselPlusButton.background = backgroundFuelTypeSelected
                dieselPlusButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.ERDGAS -> {
                erdgasButton.background = backgroundFuelTypeSelected
                erdgasButton.setTextColor(textColorFuelTypeSelected)
            }
            FuelType.NONE -> {
            }
        }
    }

}

/*
 * Runs the screen for adding or editing one fuel entry with gas station, fuel type, price per
 * liter, volume, total price and date. onViewCreated reads the arguments, binds the views, wires
 * the listeners and observes two activity-scoped ViewModels: the shared one supplies the chosen
 * fuel type, which fills the fuel type field and looks up the station's price, and
 * FuelLogViewModel supplies the entry to edit. Three numeric TextWatchers keep price, volume and
 * total consistent by deriving one from the other two, and they coordinate through the calculate*
 * flags. Each save button checks the required fields, builds a FuelLog from the field text and
 * cal, hands it to the ViewModel and pops the back stack. Label colours show the focused field and
 * flag empty required fields; resetLabelsColor leaves a flagged label alone, so only
 * highlightEmptyRequiredFields and the text watchers change it back.
 */
package de.meldalio.tanken.view.ui

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.CalendarHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.view.ui.FuelTypePickerDialogFragment.Companion.FuelType
import de.meldalio.tanken.view.ui.view.PricePerLiterAlertDialog
import de.meldalio.tanken.viewmodel.FuelLogViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel

import java.util.Calendar

/**
 * Implements the focus, click and date-set listener interfaces itself, so one onFocusChange, one
 * onClick and one onDateSet serve several views; each handler tells the views apart by comparing
 * the passed view with the field references.
 */
class FuelLogFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener {

    companion object {
        const val TAG = "FuelLogFragment"
        /**
         * Argument keys read once in onViewCreated; a caller building the arguments Bundle must
         * use these exact keys for the values to be seen.
         */
        const val GAS_STATION_KEY = "gasStation"
        const val GAS_STATION_SELECTED_FUEL_KEY = "gasStationSelectedFuel"
        const val GAS_STATION_FUELS_KEY = "gasStationFuels"
        const val FUEL_LOG_ID_KEY = "fuelLogId"
        /**
         * When true, onViewCreated requests the entry stored under FUEL_LOG_ID_KEY, so the two
         * keys must be supplied together.
         */
        const val EDIT_MODE_KEY = "modeEdit"
        /**
         * Optional; when absent, neither the open event nor the add events are sent to analytics.
         */
        const val KEY_ANALYTICS_ORIGIN = "analytics_origin"
    }

    /**
     * Date that is saved with the entry. It starts as the current moment, and only its year, month
     * and day are later changed (by onDateSet or updateUi), so the time-of-day fields stay those
     * of creation. The instance itself is what collectDataAndSave hands to FuelLog.
     */
    private val cal: Calendar = Calendar.getInstance()
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var toolbar: Toolbar
    private lateinit var deleteButton: Button
    private lateinit var saveAndCloseButton: Button
    private lateinit var saveAndOpenMonthlyLogButton: Button
    private lateinit var saveButton: Button
    private lateinit var barrier: Barrier
    private lateinit var gasStationLabel: TextView
    private lateinit var gasStationField: EditText
    private lateinit var fuelTypeLabel: TextView
    private lateinit var fuelTypeField: EditText
    private lateinit var pricePerLiterLabel: TextView
    private lateinit var pricePerLiterInfo: ImageView
    private lateinit var pricePerLiterField: EditText
    private lateinit var volumeInLitersLabel: TextView
    private lateinit var volumeInLitersField: EditText
    private lateinit var totalPriceLabel: TextView
    private lateinit var totalPriceField: EditText
    private lateinit var dateLabel: TextView
    private lateinit var dateField: TextView
    /**
     * Resolved in onViewCreated and dereferenced with !! everywhere, so any label-colour code must
     * only run after the view has been created.
     */
    private var selectedFieldLabelColor: Int? = null
    private var fieldEmptyLabelColor: Int? = null
    private var defaultLabelColor: Int? = null
    /**
     * Non-null means the screen was opened for a particular station; it decides which save buttons
     * are shown.
     */
    private var gasStation: String? = null
    /**
     * Fuel text preselected by the caller; it is mapped to a FuelType and pushed into the shared
     * ViewModel at the end of onViewCreated.
     */
    private var gasStationSelectedFuel: String? = null
    /**
     * Station price list; when null, choosing a fuel type leaves price per liter untouched and
     * shows no snackbar.
     */
    private var gasStationFuels: Array<Fuel>? = null
    private var modeEdit: Boolean = false    // Add mode : false / Edit mode : true
    /**
     * Set by the fuelLogToEdit observer, and only in edit mode; when non-null, collectDataAndSave
     * copies its id and isSampleData into the saved FuelLog.
     */
    private var fuelLogToEdit: FuelLog? = null
    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when there are no arguments
     * at all.
     */
    private var fuelLogId: Int? = null
    private lateinit var viewModel: FuelLogViewModel
    private lateinit var sharedViewModel: MonthlyLogSharedViewModel
    /**
     * Each flag marks which numeric field a watcher last derived. While set, the watchers keep
     * recomputing that same field even though it is no longer empty. Example: total 50 and price
     * 1,6 with volume empty derives volume 31,25 and sets calculateVolumeInLiters; changing the
     * price to 2 then recomputes volume as 25,00 instead of changing the total. A watcher that
     * writes a field sets that field's flag and clears the other two.
     */
    private var calculateTotalPrice = false
    private var calculateVolumeInLiters = false
    private var calculatePricePerLiter = false
    /**
     * Analytics origin from the arguments; every analytics call is wrapped in origin?.let, so null
     * means no events.
     */
    private var origin: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_fuel_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the window shrink when the keyboard opens, so the lower fields and buttons can
        // still be reached.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Both ViewModels are scoped to the activity, so this fragment gets the same instances as
        // any other component asking with that activity, and their LiveData outlives this
        // fragment's view.
        sharedViewModel = ViewModelProvider(requireActivity()).get(
                MonthlyLogSharedViewModel::class.java
        )
        viewModel = ViewModelProvider(requireActivity()).get(FuelLogViewModel::class.java)

        gasStation = arguments?.getString(GAS_STATION_KEY)
        gasStationSelectedFuel = arguments?.getString(GAS_STATION_SELECTED_FUEL_KEY)
        // getParcelableArray yields an Array<Parcelable>; the cast to Array<Fuel> is done only
        // when the array's runtime element type is Fuel, otherwise gasStationFuels stays null and
        // no price is prefilled.
        arguments?.getParcelableArray(GAS_STATION_FUELS_KEY)?.let {
            if (it.isArrayOf<Fuel>()) {
                @Suppress("UNCHECKED_CAST")
                gasStationFuels = it as Array<Fuel>
            }
        }
        fuelLogId = arguments?.getInt(FUEL_LOG_ID_KEY)
        // The elvis operator covers the case of no arguments at all, which defaults to add mode.
        modeEdit = arguments?.getBoolean(EDIT_MODE_KEY, false) ?: false

        origin = arguments?.getString(KEY_ANALYTICS_ORIGIN)
        // The open event is sent only when the caller supplied an origin.
        origin?.let { sendDidOpenFuelLog(it) }

        defaultLabelColor = ContextCompat.getColor(requireContext(), R.color.on_surface_white_056)
        selectedFieldLabelColor =
                ContextCompat.getColor(requireContext(), R.color.on_surface_switch_checked)
        fieldEmptyLabelColor =
                ContextCompat.getColor(requireContext(), R.color.required_field_empty_label)

        rootLayout = view.findViewById(R.id.fuel_log_root_layout)
        collapsingToolbar = view.findViewById(R.id.fuel_log_collapsing_toolbar)
        toolbar = view.findViewById(R.id.fuel_log_toolbar)
        barrier = view.findViewById(R.id.barrier)
        deleteButton = view.findViewById(R.id.fuel_log_delete_button)
        saveButton = view.findViewById(R.id.fuel_log_save_button)
        saveAndOpenMonthlyLogButton = view.findViewById(R.id.fuel_log_save_and_open_monthly_log_button)
        saveAndCloseButton = view.findViewById(R.id.fuel_log_save_and_close_button)
        gasStationLabel = view.findViewById(R.id.fuel_log_gas_station_label)
        gasStationField = view.findViewById(R.id.fuel_log_gas_station)
        fuelTypeLabel = view.findViewById(R.id.fuel_log_fuel_type_label)
        fuelTypeField = view.findViewById(R.id.fuel_log_fuel_type)
        pricePerLiterLabel = view.findViewById(R.id.fuel_log_price_per_liter_label)
        pricePerLiterInfo = view.findViewById(R.id.fuel_log_price_per_liter_info)
        pricePerLiterField = view.findViewById(R.id.fuel_log_price_per_liter)
        volumeInLitersLabel = view.findViewById(R.id.fuel_log_volume_in_liters_label)
        volumeInLitersField = view.findViewById(R.id.fuel_log_volume_in_liters)
        totalPriceLabel = view.findViewById(R.id.fuel_log_total_price_label)
        totalPriceField = view.findViewById(R.id.fuel_log_total_price)
        dateLabel = view.findViewById(R.id.fuel_log_date_label)
        dateField = view.findViewById(R.id.fuel_log_date)
        // Shows today's date at start, which matches cal; in edit mode updateUi later overwrites
        // both.
        updateDateField(Calendar.getInstance())

        rootLayout.setWindowInsetBottomPadding()
        WindowInsetsControllerCompat(requireActivity().window, view).apply {
            // Dark background -> use white text for status and navigation bar
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        // Exactly one set of save buttons is made visible here: the two station variants when a
        // station was passed, otherwise the plain save button.
        if (gasStation != null) {
            gasStationField.setText(gasStation)
            saveAndOpenMonthlyLogButton.visibility = View.VISIBLE
            saveAndCloseButton.visibility = View.VISIBLE
        } else {
            saveButton.visibility = View.VISIBLE
        }

        // fuelLogId!! needs FUEL_LOG_ID_KEY alongside EDIT_MODE_KEY; the loaded entry arrives
        // asynchronously through the fuelLogToEdit observer further down.
        if (modeEdit) {
            collapsingToolbar.title = resources.getString(R.string.fuel_log_toolbar_title_edit)
            // Request fuel log data to edit (data will be received in fuelLogToEdit LiveData)
            viewModel.requestFuelLog(fuelLogId!!)
        }

        // TYPE_NULL keeps the keyboard from opening for the fuel type field; its value is only set
        // from the picker dialog through the shared ViewModel.
        fuelTypeField.inputType = InputType.TYPE_NULL

        // The keyboard is hidden while the focused view is still attached, because its window
        // token is needed for that.
        toolbar.setNavigationOnClickListener {
            requireActivity().currentFocus?.let { focusView ->
                hideSoftKeyBoard(focusView)
            }
            activity?.onBackPressed()
        }
        saveButton.setOnClickListener { saveButtonClicked() }
        deleteButton.setOnClickListener { deleteFuelLog() }
        saveAndOpenMonthlyLogButton.setOnClickListener { saveAndOpenMonthlyLogButtonClicked() }
        saveAndCloseButton.setOnClickListener { saveAndCloseButtonClicked() }
        pricePerLiterInfo.setOnClickListener { pricePerLiterInfoClicked() }

        // All six fields get watchers; only the three numeric ones validate input and derive
        // values, the other three only adjust their label colour.
        gasStationField.addTextChangedListener(GasStationFieldTextWatcher())
        fuelTypeField.addTextChangedListener(FuelTypeFieldTextWatcher())
        pricePerLiterField.addTextChangedListener(PricePerLiterTextWatcher())
        volumeInLitersField.addTextChangedListener(VolumeInLitersTextWatcher())
        totalPriceField.addTextChangedListener(TotalPriceTextWatcher())
        dateField.addTextChangedListener(DateFieldTextWatcher())

        // Focus handling covers the five editable fields; the date field reacts to clicks only, in
        // onClick.
        gasStationField.onFocusChangeListener = this
        fuelTypeField.onFocusChangeListener = this
        pricePerLiterField.onFocusChangeListener = this
        volumeInLitersField.onFocusChangeListener = this
        totalPriceField.onFocusChangeListener = this

        // The fuel type field opens the picker both from this click and when it gains focus in
        // onFocusChange.
        fuelTypeField.setOnClickListener(this)
        dateField.setOnClickListener(this)

        // LiveData hands its current value to a new observer, so if a fuel type was already chosen
        // this runs once right after the view is created. Each emission sets the field text and
        // then looks up the station price for that type.
        sharedViewModel.selectedFuelType.observe(viewLifecycleOwner, Observer {
            updateFuelTypeField(it)
            updatePricePerLiterField(it)
        })

        // Observe data when new fuel log data for editing is retrieved
        viewModel.fuelLogToEdit.observe(viewLifecycleOwner, { fuelLog ->
            if (modeEdit) {
                // Because the ViewModel is activity-scoped it may still hold an entry loaded
                // earlier; the modeEdit guard keeps add mode from filling the form with it.
                fuelLogToEdit = fuelLog
                fuelLog?.let { updateUi(it) }
            }
        })

        // Update last selected fuel type
        if (gasStationSelectedFuel != null) {
            // A preselected station fuel is mapped to its FuelType and pushed into the shared
            // ViewModel, whose observer above then fills the field and the price; text that maps
            // to no type changes nothing.
            updateLastSelectedFuelType()
        } else if (!modeEdit && gasStationSelectedFuel == null) {
            // In add mode without a preselection the shared ViewModel is asked for the remembered
            // type; in edit mode updateUi pushes the entry's own type instead.
            sharedViewModel.requestLastSelectedFuelType()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the status bar is restored each time this screen becomes visible
        // again, for example on return from another fragment.
        initStatusBar()
    }

    /**
     * Fills the form from a loaded entry. Only year, month and day are copied into cal. Numbers
     * are formatted with two decimals (three for price per liter) and shown with a decimal comma,
     * e.g. a total of 45.5 becomes "45,50"; a null price or volume becomes an empty field. The
     * numeric watchers run on these setText calls but derive values only while their own field is
     * focused.
     */
    private fun updateUi(fuelLog: FuelLog) {
        val date = fuelLog.time.get(Calendar.DAY_OF_MONTH)
        val month = fuelLog.time.get(Calendar.MONTH)
        val year = fuelLog.time.get(Calendar.YEAR)
        cal.set(year, month, date)

        val totalPriceText = UiHelper.replaceDecimalPointToComma(String.format("%.2f", fuelLog.totalPrice))

        val pricePerLiterText = fuelLog.pricePerLiter?.let {
            UiHelper.replaceDecimalPointToComma(String.format("%.3f", fuelLog.pricePerLiter))
        } ?: ""

        val volumeInLitersText = fuelLog.volumeInLiter?.let {
            UiHelper.replaceDecimalPointToComma(String.format("%.2f", fuelLog.volumeInLiter))
        } ?: ""

        pricePerLiterField.setText(pricePerLiterText)
        volumeInLitersField.setText(volumeInLitersText)
        gasStationField.setText(fuelLog.gasStation)

        // The fuel type goes through the shared ViewModel rather than into the field directly; its
        // observer sets the text and also runs the station price lookup, which does nothing when
        // no station fuels were passed.
        fuelTypeTextToFuelTypeEnum(fuelLog.fuelType)?.let { fuelType ->
            sharedViewModel.updateLastSelectedFuelType(fuelType)
        }

        totalPriceField.setText(totalPriceText)
        // Same layout as updateDateField: day of month, the short month name from CalendarHelper,
        // a comma, then the year.
        dateField.text = date.toString() + " " + CalendarHelper(resources).getMonthShortName(month) + ", " + year.toString()

        // The delete button becomes visible only once an entry has been loaded, so it is never
        // shown in add mode.
        deleteButton.visibility = View.VISIBLE
    }

    /**
     * The parameter shadows the cal field; onViewCreated passes a fresh calendar, and onDateSet
     * passes the field itself.
     */
    private fun updateDateField(cal: Calendar) {
        val date = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH)
        val year = cal.get(Calendar.YEAR)
        dateField.text = date.toString() + " " + CalendarHelper(resources).getMonthShortName(month) + ", " + year.toString()
    }

    private fun pricePerLiterInfoClicked() {
        showInfoDialog()
    }

    /**
     * Save for the plain button. Empty required fields abort with highlighting and focus and keep
     * the screen open. After saving, the fuel type is remembered and the entry's year is published
     * through lastAddedFuelLogYear, in edit mode too. The first entry added while the repository
     * reports sample data turns preview mode off. The keyboard is hidden before popping, while the
     * focused view is still attached.
     */
    private fun saveButtonClicked() {
        if (anyRequiredFieldEmpty()) {
            highlightEmptyRequiredFields()
            focusOnFirstEmptyRequiredField()
            return
        }

        collectDataAndSave()

        if (!modeEdit) {
            // The add event is sent only for new entries, never for edits.
            origin?.let { sendDidAddFuelLog(it, "SaveButton") }
        }

        sharedViewModel.saveLastSelectedFuelType()
        sharedViewModel.lastAddedFuelLogYear.value = cal.get(Calendar.YEAR)

        if (sharedViewModel.getFuelLogDataSource() == DataRepository.FuelLogsDataSource.SAMPLE_DATA && !modeEdit) {
            sharedViewModel.disablePreviewMode(viewLifecycleOwner)
        }

        requireActivity().currentFocus?.let { focusView ->
            hideSoftKeyBoard(focusView)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Same sequence as saveButtonClicked, shown when a station was passed; the analytics label is
     * "SaveAndCloseButton", and the event is sent without a mode check.
     */
    private fun saveAndCloseButtonClicked() {
        if (anyRequiredFieldEmpty()) {
            highlightEmptyRequiredFields()
            focusOnFirstEmptyRequiredField()
            return
        }

        collectDataAndSave()

        origin?.let { sendDidAddFuelLog(it, "SaveAndCloseButton") }

        sharedViewModel.saveLastSelectedFuelType()
        sharedViewModel.lastAddedFuelLogYear.value = cal.get(Calendar.YEAR)

        if (sharedViewModel.getFuelLogDataSource() == DataRepository.FuelLogsDataSource.SAMPLE_DATA && !modeEdit) {
            sharedViewModel.disablePreviewMode(viewLifecycleOwner)
        }

        requireActivity().currentFocus?.let { focusView ->
            hideSoftKeyBoard(focusView)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Same save sequence, then opens the monthly log. popBackStack and the later commit are both
     * queued on the FragmentManager and run in that order, so this screen is removed first and
     * MonthlyLogFragment is then added on top of whatever lay beneath it.
     */
    private fun saveAndOpenMonthlyLogButtonClicked() {
        if (anyRequiredFieldEmpty()) {
            highlightEmptyRequiredFields()
            focusOnFirstEmptyRequiredField()
            return
        }

        collectDataAndSave()

        origin?.let { sendDidAddFuelLog(it, "SaveAndOpenMonthlyLogButton") }

        sharedViewModel.saveLastSelectedFuelType()
        sharedViewModel.lastAddedFuelLogYear.value = cal.get(Calendar.YEAR)

        if (sharedViewModel.getFuelLogDataSource() == DataRepository.FuelLogsDataSource.SAMPLE_DATA && !modeEdit) {
            sharedViewModel.disablePreviewMode(viewLifecycleOwner)
        }

        requireActivity().currentFocus?.let { focusView ->
            hideSoftKeyBoard(focusView)
        }
        parentFragmentManager.popBackStack()

        navigateToMonthlyLog()
    }

    /**
     * Builds the entry from the field text. The station name is trimmed, the fuel type is stored
     * as displayed text, and the numbers are turned from decimal comma to point before parsing,
     * e.g. "1,659" becomes 1.659f. Price and volume are optional and become null when empty or
     * unparsable. The total is parsed with toFloat and so must hold a number; the callers'
     * non-blank check runs first.
     */
    private fun collectDataAndSave() {
        val gasStation = gasStationField.text.toString().trim()
        val fuelType = fuelTypeField.text.toString()

        val pricePerLiterText = UiHelper.replaceDecimalCommaToPoint(pricePerLiterField.text.toString())
        val pricePerLiter = pricePerLiterText.toFloatOrNull()

        val volumeInLitersText = UiHelper.replaceDecimalCommaToPoint(volumeInLitersField.text.toString())
        val volumeInLiters = volumeInLitersText.toFloatOrNull()

        val totalPriceText = UiHelper.replaceDecimalCommaToPoint(totalPriceField.text.toString())
        val totalPrice = totalPriceText.toFloat()

        // Both paths call addFuelLog; the edit path differs only in carrying over the existing id
        // and isSampleData flag from the loaded entry.
        if (fuelLogToEdit != null) {
            val fuelLog = FuelLog(
                    fuelLogToEdit!!.id,
                    gasStation,
                    fuelType,
                    pricePerLiter,
                    volumeInLiters,
                    totalPrice,
                    cal,
                    fuelLogToEdit!!.isSampleData
            )
            viewModel.addFuelLog(fuelLog)
        } else {
            // Named arguments leave id and isSampleData to FuelLog's defaults for a new entry.
            val fuelLog = FuelLog(
                    gasStation = gasStation,
                    fuelType = fuelType,
                    pricePerLiter = pricePerLiter,
                    volumeInLiter = volumeInLiters,
                    totalPrice = totalPrice,
                    time = cal
            )
            viewModel.addFuelLog(fuelLog)
        }
    }

    /**
     * Deletes by the id from the arguments, then closes the screen the same way the save handlers
     * do.
     */
    private fun deleteFuelLog() {
        if (fuelLogId != null) {
            viewModel.deleteFuelLog(fuelLogId!!)
        }
        requireActivity().currentFocus?.let { focusView ->
            hideSoftKeyBoard(focusView)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Only these four fields are required; price per liter and volume may stay empty. isBlank also
     * counts whitespace-only text as empty.
     */
    private fun anyRequiredFieldEmpty(): Boolean {
        return gasStationField.text.isBlank()
                || fuelTypeField.text.isBlank()
                || totalPriceField.text.isBlank()
                || dateField.text.isBlank()
    }

    /**
     * NONE leaves the field as it was; every other type writes its resource string, the same text
     * fuelTypeTextToFuelTypeEnum later maps back.
     */
    private fun updateFuelTypeField(fuelType: FuelType) {
        when (fuelType) {
            FuelType.NONE -> {
                // Do nothing
            }
            FuelType.SUPER -> fuelTypeField.setText(resources.getText(R.string.fuel_type_super))
            FuelType.DIESEL -> fuelTypeField.setText(resources.getText(R.string.fuel_type_diesel))
            FuelType.SUPER_E10 -> fuelTypeField.setText(resources.getText(R.string.fuel_type_super_e10))
            FuelType.SUPER_PLUS -> fuelTypeField.setText(resources.getText(R.string.fuel_type_super_plus))
            FuelType.AUTOGAS -> fuelTypeField.setText(resources.getText(R.string.fuel_type_autogas))
            FuelType.BIODIESEL -> fuelTypeField.setText(resources.getText(R.string.fuel_type_biodiesel))
            FuelType.LKW_DIESEL -> fuelTypeField.setText(resources.getText(R.string.fuel_type_lkw_diesel))
            FuelType.DIESELPLUS -> fuelTypeField.setText(resources.getText(R.string.fuel_type_diesel_plus))
            FuelType.ERDGAS -> fuelTypeField.setText(resources.getText(R.string.fuel_type_erdgas))
        }
    }

    /**
     * Does something only when the station's price list was passed. Both fuel names have non-word
     * characters stripped and are compared ignoring case; every matching fuel overwrites the
     * price, so the last match wins, e.g. a price of 1.659 shows as "1,659". With no match the
     * field is cleared and a snackbar is shown. Focusing the price field runs onFocusChange, which
     * highlights its label and opens the keyboard, and the keyboard is then hidden again right
     * away.
     */
    private fun updatePricePerLiterField(fuelType: FuelType) {
        gasStationFuels?.let { fuels ->
            var fuelPriceFound = false
            fuels.forEach { fuel ->
                val fuelTypeTextSanitized = UiHelper.removeAllNonWordCharacters(fuelTypeEnumToFuelTypeText(fuelType))

                if (UiHelper.removeAllNonWordCharacters(fuel.kind).compareTo(fuelTypeTextSanitized, ignoreCase = true) == 0) {
                    pricePerLiterField.setText(UiHelper.replaceDecimalPointToComma(String.format("%.3f", fuel.price)))
                    fuelPriceFound = true
                }
            }

            if (!fuelPriceFound) {
                pricePerLiterField.setText("")
                showSnackBar()
            }

            pricePerLiterField.requestFocus()

            requireActivity().currentFocus?.let { focusView ->
                hideSoftKeyBoard(focusView)
            }
        }
    }

    /**
     * Long snackbar with the app's background colour, telling the user that no price is available
     * for this fuel.
     */
    private fun showSnackBar() {
        val snackbar = Snackbar.make(rootLayout, R.string.fuel_price_not_available, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.fuel_log_snackbar_background
                )
        )
        // Keeps the snackbar from moving up by the system gesture inset.
        snackbar.setGestureInsetBottomIgnored(true)

        snackbar.show()
    }

    /**
     * Pushes the station's preselected fuel into the shared ViewModel so that the fuel type
     * observer fills the field and looks up the price.
     */
    private fun updateLastSelectedFuelType() {
        fuelTypeTextToFuelTypeEnum(gasStationSelectedFuel)?.let { fuelType ->
            sharedViewModel.updateLastSelectedFuelType(fuelType)
        }
    }

    //region Helper functions
    private fun fuelTypeEnumToFuelTypeText(fuelType: FuelType): String? {
        // Uses the same string resources as updateFuelTypeField, so the text matches the field and
        // can be compared with station fuel names; NONE has no text and yields null.
        return when (fuelType) {
            FuelType.SUPER -> {
                resources.getText(R.string.fuel_type_super).toString()
            }
            FuelType.DIESEL -> {
                resources.getText(R.string.fuel_type_diesel).toString()
            }
            FuelType.SUPER_E10 -> {
                resources.getText(R.string.fuel_type_super_e10).toString()
            }
            FuelType.SUPER_PLUS -> {
                resources.getText(R.string.fuel_type_super_plus).toString()
            }
            FuelType.AUTOGAS -> {
                resources.getText(R.string.fuel_type_autogas).toString()
            }
            FuelType.BIODIESEL -> {
                resources.getText(R.string.fuel_type_biodiesel).toString()
            }
            FuelType.LKW_DIESEL -> {
                resources.getText(R.string.fuel_type_lkw_diesel).toString()
            }
            FuelType.DIESELPLUS -> {
                resources.getText(R.string.fuel_type_diesel_plus).toString()
            }
            FuelType.ERDGAS -> {
                resources.getText(R.string.fuel_type_erdgas).toString()
            }
            FuelType.NONE -> null
        }
    }

    private fun fuelTypeTextToFuelTypeEnum(fuelTypeText: String?): FuelType? {
        // Inverse of fuelTypeEnumToFuelTypeText: the text is compared with each fuel type resource
        // string in turn; null or text matching none of them yields null, and callers use ?.let to
        // skip the update.
        return when (fuelTypeText) {
            resources.getText(R.string.fuel_type_super) -> {
                FuelType.SUPER
            }
            resources.getText(R.string.fuel_type_diesel) -> {
                FuelType.DIESEL
            }
            resources.getText(R.string.fuel_type_super_e10) -> {
                FuelType.SUPER_E10
            }
            resources.getText(R.string.fuel_type_super_plus) -> {
                FuelType.SUPER_PLUS
            }
            resources.getText(R.string.fuel_type_autogas) -> {
                FuelType.AUTOGAS
            }
            resources.getText(R.string.fuel_type_biodiesel) -> {
                FuelType.BIODIESEL
            }
            resources.getText(R.string.fuel_type_lkw_diesel) -> {
                FuelType.LKW_DIESEL
            }
            resources.getText(R.string.fuel_type_diesel_plus) -> {
                FuelType.DIESELPLUS
            }
            resources.getText(R.string.fuel_type_erdgas) -> {
                FuelType.ERDGAS
            }
            else -> {
                null
            }
        }
    }
    //endregion Helper functions

    private fun showFuelTypePickerFragment() {
        // Only opens the dialog; this fragment learns of a choice solely through
        // sharedViewModel.selectedFuelType.
        val fuelTypePickerDialogFragment = FuelTypePickerDialogFragment()
        fuelTypePickerDialogFragment.show(parentFragmentManager, "FuelTypePickerDialogFra")
    }

    /**
     * The dialog starts at the date held in cal; Calendar months and DatePickerDialog months both
     * count from zero, so the month passes through unchanged.
     */
    private fun showDatePicker() {
        val date = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH)
        val year = cal.get(Calendar.YEAR)

        val datePickerDialog = DatePickerDialog(requireContext(), this, year, month, date)
        // Today is the latest date that can be picked.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis // Lock future date selection
        datePickerDialog.show()
    }

    /**
     * Returns labels to the default colour before another field is highlighted. Required-field
     * labels keep the empty-field colour, so a flagged field stays marked until it is filled; the
     * price and volume labels are optional, never flagged, and so are always reset.
     */
    private fun resetLabelsColor() {
        if (defaultLabelColor != gasStationLabel.currentTextColor && // Not default color
                fieldEmptyLabelColor != gasStationLabel.currentTextColor) { // Not empty field color
            gasStationLabel.setTextColor(defaultLabelColor!!)
        }
        if (defaultLabelColor != fuelTypeLabel.currentTextColor && // Not default color
                fieldEmptyLabelColor != fuelTypeLabel.currentTextColor) { // Not empty field color
            fuelTypeLabel.setTextColor(defaultLabelColor!!)
        }
        pricePerLiterLabel.setTextColor(defaultLabelColor!!)
        volumeInLitersLabel.setTextColor(defaultLabelColor!!)
        if (defaultLabelColor != totalPriceLabel.currentTextColor && // Not default color
                fieldEmptyLabelColor != totalPriceLabel.currentTextColor) { // Not empty field color
            totalPriceLabel.setTextColor(defaultLabelColor!!)
        }
        if (defaultLabelColor != dateLabel.currentTextColor && // Not default color
                fieldEmptyLabelColor != dateLabel.currentTextColor) { // Not empty field color
            dateLabel.setTextColor(defaultLabelColor!!)
        }
    }

    private fun clearFocus() {
        // Clears whichever view in the activity holds focus, so no text field keeps its
        // highlighted label while the date picker is open.
        activity?.currentFocus?.clearFocus()
    }

    private fun hideSoftKeyBoard(currentFocusView: View) {
        // The input method service is looked up from the activity on each call, and the keyboard
        // is hidden for the given view's window.
        val imm: InputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocusView.windowToken, 0)
    }

    private fun showSoftKeyBoard(currentFocusView: View) {
        val imm: InputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than an explicit user
        // one.
        imm.showSoftInput(currentFocusView, InputMethodManager.SHOW_IMPLICIT)
    }

    //region Custom click listeners
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only gaining focus does anything. Labels are reset first, then the focused field is
        // highlighted unless it is flagged empty. Setting a field's own text again and selecting
        // its end puts the cursor after the last character. That setText also runs the field's
        // TextWatcher while the field already counts as focused, so focusing a numeric field can
        // recompute a dependent field from the current values.
        if (hasFocus) {
            resetLabelsColor()
            when (v) {
                gasStationField -> {
                    gasStationField.setText(gasStationField.text) // To move cursor to end of text
                    gasStationField.setSelection(gasStationField.text.length)
                    if (fieldEmptyLabelColor != gasStationLabel.currentTextColor) { // Only change color if not empty field color
                        gasStationLabel.setTextColor(selectedFieldLabelColor!!)
                    }
                    showSoftKeyBoard(gasStationField)
                }
                fuelTypeField -> {
                    if (fieldEmptyLabelColor != fuelTypeLabel.currentTextColor) { // Only change color if not empty field color
                        fuelTypeLabel.setTextColor(selectedFieldLabelColor!!)
                    }
                    // The fuel type field opens the picker instead of a keyboard, in line with its
                    // TYPE_NULL input type.
                    showFuelTypePickerFragment()
                }
                pricePerLiterField -> {
                    pricePerLiterField.setText(pricePerLiterField.text) // To move cursor to end of text
                    pricePerLiterField.setSelection(pricePerLiterField.text.length)
                    pricePerLiterLabel.setTextColor(selectedFieldLabelColor!!)
                    showSoftKeyBoard(pricePerLiterField)
                }
                volumeInLitersField -> {
                    volumeInLitersField.setText(volumeInLitersField.text) // To move cursor to end of text
                    volumeInLitersField.setSelection(volumeInLitersField.text.length)
                    volumeInLitersLabel.setTextColor(selectedFieldLabelColor!!)
                    showSoftKeyBoard(volumeInLitersField)
                }
                totalPriceField -> {
                    totalPriceField.setText(totalPriceField.text) // To move cursor to end of text
                    totalPriceField.setSelection(totalPriceField.text.length)
                    if (fieldEmptyLabelColor != totalPriceLabel.currentTextColor) { // Only change color if not empty field color
                        totalPriceLabel.setTextColor(selectedFieldLabelColor!!)
                    }
                    showSoftKeyBoard(totalPriceField)
                }
            }
        }
    }

    /**
     * month is zero-based, as Calendar expects, and only the date part of cal changes.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        cal.set(year, month, dayOfMonth)
        updateDateField(cal)
    }

    // Click listeners
    override fun onClick(v: View?) {
        // The date field is not editable, so it clears the keyboard and any focus, highlights its
        // own label unless it is flagged empty, and opens the date picker.
        when (v) {
            fuelTypeField -> {
                showFuelTypePickerFragment()
            }
            dateField -> {
                hideSoftKeyBoard(dateField)
                clearFocus()
                resetLabelsColor()
                if (fieldEmptyLabelColor != dateLabel.currentTextColor) { // Only change color if not empty field color
                    dateLabel.setTextColor(selectedFieldLabelColor!!)
                }
                showDatePicker()
            }
        }
    }
    //endregion Custom click listeners

    private fun initStatusBar() {
        // as? yields null for any other host activity, which skips both status bar calls.
        val activity = activity as? HomeActivity
        activity?.setStatusBarTransparent(false)
        activity?.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.background_dark))
    }

    private fun sendDidAddFuelLog(origin: String, type: String) {
        // The event is dropped when the fragment is no longer attached to a context.
        context?.let {
            AnalyticsHelper.instance.didAddFuelLog(
                    it,
                    origin,
                    type
            )
        }
    }

    private fun sendDidOpenFuelLog(origin: String) {
        // Same detach guard as sendDidAddFuelLog.
        context?.let {
            AnalyticsHelper.instance.didOpenFuelLog(
                    it, origin
            )
        }
    }

    private fun showInfoDialog() {
        val pricePerLiterAlertDialog = PricePerLiterAlertDialog()
        // Explains the price per liter field; it is opened from the info icon next to that field.
        pricePerLiterAlertDialog.show(parentFragmentManager, "PricePerLiterAlertDialo")
    }

    /**
     * Unlike resetLabelsColor, this sets every required label both ways, so fields filled in since
     * the last failed save lose their empty-field colour.
     */
    private fun highlightEmptyRequiredFields() {
        if (gasStationField.text.isBlank()) {
            gasStationLabel.setTextColor(fieldEmptyLabelColor!!)
        } else {
            gasStationLabel.setTextColor(defaultLabelColor!!)
        }

        if (fuelTypeField.text.isBlank()) {
            fuelTypeLabel.setTextColor(fieldEmptyLabelColor!!)
        } else {
            fuelTypeLabel.setTextColor(defaultLabelColor!!)
        }

        if (totalPriceField.text.isBlank()) {
            totalPriceLabel.setTextColor(fieldEmptyLabelColor!!)
        } else {
            totalPriceLabel.setTextColor(defaultLabelColor!!)
        }

        if (dateField.text.isBlank()) {
            dateLabel.setTextColor(fieldEmptyLabelColor!!)
        } else {
            dateLabel.setTextColor(defaultLabelColor!!)
        }
    }

    /**
     * Focuses the first empty field in the order station, fuel type, total, date; focusing the
     * fuel type field opens the picker through onFocusChange.
     */
    private fun focusOnFirstEmptyRequiredField() {
        if (gasStationField.text.isBlank()) {
            gasStationField.requestFocus()
        } else if (fuelTypeField.text.isBlank()) {
            fuelTypeField.requestFocus()
        } else if (totalPriceField.text.isBlank()) {
            totalPriceField.requestFocus()
        } else if (dateField.text.isBlank()) {
            dateField.requestFocus()
        }
    }

    /**
     * Adds MonthlyLogFragment over the container instead of replacing it and puts it on the back
     * stack, so going back returns to the screen below. The four animations are for enter, exit,
     * pop enter and pop exit.
     */
    private fun navigateToMonthlyLog() {
        parentFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                )
                .add(R.id.fragment_container_main, MonthlyLogFragment())
                .addToBackStack("MonthlyLogFragment")
                .commit()
    }

    //region TextWatchers
    inner class DateFieldTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        /**
         * The date label turns to the selected colour only when the new text is not empty and the
         * date field holds focus; programmatic date changes while unfocused leave the colour as it
         * is.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s.toString().isNotEmpty()) {
                if (dateField.hasFocus()) {
                    dateLabel.setTextColor(selectedFieldLabelColor!!)
                }
            }
        }

    }

    inner class FuelTypeFieldTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        /**
         * Same rule as the date watcher: the label turns selected only for non-empty text while
         * the fuel type field holds focus, which also replaces an empty-field colour.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s.toString().isNotEmpty()) {
                if (fuelTypeField.hasFocus()) {
                    fuelTypeLabel.setTextColor(selectedFieldLabelColor!!)
                }
            }
        }

    }

    inner class GasStationFieldTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        /**
         * Same rule for the station name: non-empty text while focused sets the selected colour,
         * which also clears an empty-field flag once the user types.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s.toString().isNotEmpty()) {
                if (gasStationField.hasFocus()) {
                    gasStationLabel.setTextColor(selectedFieldLabelColor!!)
                }
            }
        }

    }

    /**
     * Formats price per liter input with an automatic comma and at most three decimals, then
     * derives volume or total from it; beforeTextChanged holds the text as it was before the edit,
     * for reverting.
     */
    inner class PricePerLiterTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        override fun afterTextChanged(s: Editable?) {

            // The watcher detaches itself so its own append and setText calls do not run it again;
            // it is reattached at the end, and the body has no early return.
            pricePerLiterField.removeTextChangedListener(this)

            // Add a comma after user enters first character (but only if comma not deleted)
            if (s.toString().length == 1 && beforeTextChanged.isEmpty()) {
                // Typing "1" into an empty field gives "1,". append edits s itself, so the checks
                // below already see the comma.
                pricePerLiterField.append(",")
            }

            // Clear comma if user deletes entire input e.g. "1," after deleting "1"
            if (s.toString().length == 1 && beforeTextChanged.length == 2) {
                // This also covers deleting the comma itself, e.g. "1," to "1" empties the field.
                pricePerLiterField.setText("")
            }

            // Allow only 3 decimal places & only 1 comma allowed
            if (numOfDecimalPlaces(s.toString()) > 3 ||
                    numOfCommaOccurrences(s.toString()) > 1) {
                // An edit that gives more than three decimals, e.g. "1,6599", or a second comma,
                // e.g. "1,6,5", is undone by restoring the earlier text with the cursor at its
                // end.
                pricePerLiterField.setText(beforeTextChanged)
                pricePerLiterField.setSelection(beforeTextChanged.length)
            }

            // If volume in liters or total price is empty, then update it
            val pricePerLiterText = UiHelper.replaceDecimalCommaToPoint(pricePerLiterField.text.toString())
            val pricePerLiter = pricePerLiterText.toFloatOrNull()

            val volumeInLitersText = UiHelper.replaceDecimalCommaToPoint(volumeInLitersField.text.toString())
            val volumeInLiters = volumeInLitersText.toFloatOrNull()

            val totalPriceText = UiHelper.replaceDecimalCommaToPoint(totalPriceField.text.toString())
            val totalPrice = totalPriceText.toFloatOrNull()

            if ((volumeInLiters == null && totalPrice != null) || (totalPrice != null && calculateVolumeInLiters)) {
                if (pricePerLiterField.isFocused) {
                    calculateVolumeInLiters = true
                    calculatePricePerLiter = false
                    calculateTotalPrice = false

                    if (pricePerLiter != null) {
                        // Both alternatives of the branch condition require totalPrice to be
                        // non-null, so the !! here cannot fail.
                        val requiredVolumeInLiters = totalPrice!! / pricePerLiter

                        // Writing the volume runs the volume watcher, which only reformats and
                        // validates because it derives values only while its own field is focused;
                        // this keeps the watchers from recomputing each other in a loop.
                        volumeInLitersField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.2f", requiredVolumeInLiters)
                                )
                        )
                    } else {
                        // A price that is cleared or cannot be parsed clears the derived volume
                        // and drops the flag, so the next total or volume edit chooses its branch
                        // afresh.
                        volumeInLitersField.setText("")
                        calculateVolumeInLiters = false
                    }
                }
            } else if (volumeInLiters != null) {
                if (pricePerLiterField.isFocused) {
                    calculatePricePerLiter = false
                    calculateVolumeInLiters = false
                    calculateTotalPrice = true

                    if (pricePerLiter != null) {
                        // The product is rounded to two decimals, the same precision the total
                        // field accepts.
                        val price = pricePerLiter * volumeInLiters

                        totalPriceField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.2f", price)
                                )
                        )
                    } else {
                        totalPriceField.setText("")
                        calculateTotalPrice = false
                    }
                }
            }

            pricePerLiterField.addTextChangedListener(this)
        }

    }

    /**
     * Turns decimal points into commas, limits input to two decimals and one comma, then derives
     * price per liter or total from the volume.
     */
    inner class VolumeInLitersTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        override fun afterTextChanged(s: Editable?) {

            // Same self-detach as the price watcher, so the rewrites below do not run this watcher
            // again.
            volumeInLitersField.removeTextChangedListener(this)

            var text = s.toString()

            // Replace any period (.) with a comma (,)
            if (text.contains(".")) {
                // Typing "12.5" rewrites the field to "12,5" with the cursor at the end; later
                // checks use the rewritten text.
                text = UiHelper.replaceDecimalPointToComma(text)
                volumeInLitersField.setText(text)
                volumeInLitersField.setSelection(text.length)
            }

            // Allow max 2 decimal places & only 1 comma allowed
            if (numOfDecimalPlaces(text) > 2 ||
                    numOfCommaOccurrences(text) > 1) {
                // More than two decimals or a second comma restores the text from before the edit,
                // e.g. "12,345" goes back to "12,34".
                volumeInLitersField.setText(beforeTextChanged)
                volumeInLitersField.setSelection(beforeTextChanged.length)
            }

            // If price per liter or total price is empty, then update it
            val pricePerLiterText = UiHelper.replaceDecimalCommaToPoint(pricePerLiterField.text.toString())
            val pricePerLiter = pricePerLiterText.toFloatOrNull()

            val volumeInLitersText = UiHelper.replaceDecimalCommaToPoint(volumeInLitersField.text.toString())
            val volumeInLiters = volumeInLitersText.toFloatOrNull()

            val totalPriceText = UiHelper.replaceDecimalCommaToPoint(totalPriceField.text.toString())
            val totalPrice = totalPriceText.toFloatOrNull()

            // First branch: price is empty with a total given, or price was the last derived
            // field, so price = total / volume with three decimals, e.g. 50 / 31,25 gives "1,600".
            // Otherwise, with a price given, total = price × volume. Both act only while the
            // volume field holds focus.
            if ((pricePerLiter == null && totalPrice != null) || (totalPrice != null && calculatePricePerLiter)) {
                if (volumeInLitersField.isFocused) {
                    calculateVolumeInLiters = false
                    calculatePricePerLiter = true
                    calculateTotalPrice = false

                    if (volumeInLiters != null) {
                        // Both alternatives of the condition require totalPrice, so !! holds here;
                        // clearing the volume instead clears the derived price below.
                        val requiredPricePerLiter = totalPrice!! / volumeInLiters

                        pricePerLiterField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.3f", requiredPricePerLiter)
                                )
                        )
                    } else {
                        pricePerLiterField.setText("")
                        calculatePricePerLiter = false
                    }
                }
            } else if (pricePerLiter != null) {
                if (volumeInLitersField.isFocused) {
                    calculatePricePerLiter = false
                    calculateVolumeInLiters = false
                    calculateTotalPrice = true

                    if (volumeInLiters != null) {
                        val price = pricePerLiter * volumeInLiters

                        totalPriceField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.2f", price)
                                )
                        )
                    } else {
                        totalPriceField.setText("")
                        calculateTotalPrice = false
                    }
                }
            }

            volumeInLitersField.addTextChangedListener(this)
        }

    }

    /**
     * Same formatting rules as the volume watcher, plus label colouring, then derives volume or
     * price per liter from the total.
     */
    inner class TotalPriceTextWatcher : TextWatcher {

        private var beforeTextChanged: String = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing to do here
        }

        override fun afterTextChanged(s: Editable?) {

            totalPriceField.removeTextChangedListener(this)

            var text = s.toString()

            // Replace period (.) with a comma (,)
            if (text.contains(".")) {
                text = UiHelper.replaceDecimalPointToComma(text)
                // The text is already converted in the line above, so converting it again changes
                // nothing further; the cursor goes to the end.
                totalPriceField.setText(UiHelper.replaceDecimalPointToComma(text))
                totalPriceField.setSelection(text.length)
            }

            // Handle label color
            if (text.isNotEmpty()) {
                if (totalPriceField.hasFocus()) {
                    totalPriceLabel.setTextColor(selectedFieldLabelColor!!)
                } else {
                    totalPriceLabel.setTextColor(defaultLabelColor!!)
                }
            }

            // Allow max 2 decimal places & only 1 comma allowed
            if (numOfDecimalPlaces(text) > 2 ||
                    numOfCommaOccurrences(text) > 1) {
                // More than two decimals or a second comma restores the text from before the edit.
                totalPriceField.setText(beforeTextChanged)
                totalPriceField.setSelection(beforeTextChanged.length)
            }

            // If price per liter or volume in liters is empty, then update it
            val pricePerLiterText = UiHelper.replaceDecimalCommaToPoint(pricePerLiterField.text.toString())
            val pricePerLiter = pricePerLiterText.toFloatOrNull()

            val volumeInLitersText = UiHelper.replaceDecimalCommaToPoint(volumeInLitersField.text.toString())
            val volumeInLiters = volumeInLitersText.toFloatOrNull()

            val totalPriceText = UiHelper.replaceDecimalCommaToPoint(totalPriceField.text.toString())
            val totalPrice = totalPriceText.toFloatOrNull()

            // First branch: price is given and volume is empty or was last derived, so volume =
            // total / price, e.g. 60 / 1,5 gives "40,00". Second branch: volume is given and price
            // is empty or was last derived, so price = total / volume. With both filled and
            // neither flag set, neither branch runs and editing the total changes nothing else.
            if ((volumeInLiters == null && pricePerLiter != null) || (pricePerLiter != null && calculateVolumeInLiters)) {
                if (totalPriceField.isFocused) {
                    calculateVolumeInLiters = true
                    calculatePricePerLiter = false
                    calculateTotalPrice = false

                    if (totalPrice != null) {
                        // Both alternatives of the first condition require pricePerLiter to be
                        // non-null, so !! holds here.
                        val requiredVolumeInLiters = totalPrice / pricePerLiter!!

                        volumeInLitersField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.2f", requiredVolumeInLiters)
                                )
                        )
                    } else {
                        volumeInLitersField.setText("")
                        calculateVolumeInLiters = false
                    }
                }
            } else if (pricePerLiter == null && volumeInLiters != null || (calculatePricePerLiter && volumeInLiters != null)) {
                if (totalPriceField.isFocused) {
                    calculatePricePerLiter = true
                    calculateVolumeInLiters = false
                    calculateTotalPrice = false

                    if (totalPrice != null) {
                        val requiredPricePerLiter = totalPrice / volumeInLiters!!

                        pricePerLiterField.setText(
                                UiHelper.replaceDecimalPointToComma(
                                        String.format("%.3f", requiredPricePerLiter)
                                )
                        )
                    } else {
                        pricePerLiterField.setText("")
                        calculatePricePerLiter = false
                    }
                }
            }

            totalPriceField.addTextChangedListener(this)
        }

    }

    /**
     * Counts only comma characters; the watchers reject input with more than one.
     */
    private fun numOfCommaOccurrences(string: String): Int {
        var counter = 0
        string.toCharArray().forEach {
            if (it == ',') { counter++ }
        }

        return counter
    }

    /**
     * Number of characters after the comma when there is exactly one comma, e.g. "12,345" gives 3.
     * Text without a comma, or with several commas, gives 0; the latter case is caught by the
     * comma count.
     */
    private fun numOfDecimalPlaces(string: String): Int {
        val substrings = string.split(",")

        return if (substrings.size == 2) {
            substrings[1].length
        } else {
            0
        }
    }
    //endregion TextWatchers

}

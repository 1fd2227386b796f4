/*
 * Lets the user pick a start and an end address for a route, looks up the route between them and
 * hands the result back either to the hosting activity or to a target fragment. Each address field
 * has its own text watcher that queues a delayed suggestion query and drops a picked address once
 * the text no longer shows it. A touch listener on each field records which field is active. A
 * picked suggestion or the current location is written into the active field, stored as the
 * selected address, and triggers route calculation once both ends are set. The shared flags
 * selectedAddressType and skipTextChange tie these steps together, so code that sets field text
 * itself must raise the skip flag first when it does not want a new search.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.epoxy.EpoxyRecyclerView

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.getLocalityOrName
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.AddressSearchSuggestionsController
import de.meldalio.tanken.viewmodel.RouteSearchViewModel

import java.util.Locale

import timber.log.Timber

/**
 * Holds two independent selections, one per field, and finishes only when both are non-null and a
 * non-blank route string has been found.
 */
class RouteSearchFragment : BaseSearchFragment() {

    companion object {
        const val TAG = "RouteSearchFragment"

        const val INTENT_EXTRA_ROUTE_START_ADDRESS = "route_start_address"
        const val INTENT_EXTRA_ROUTE_END_ADDRESS = "route_end_address"
        const val INTENT_EXTRA_STRING_FROM_LOCALITY = "route_search_intent_extra_from_locality"
        const val INTENT_EXTRA_STRING_FROM_ADDRESS_LINE = "route_search_intent_extra_from_address_line"
        const val INTENT_EXTRA_DOUBLE_FROM_LATITUDE = "route_search_intent_extra_from_latitude"
        const val INTENT_EXTRA_DOUBLE_FROM_LONGITUDE = "route_search_intent_extra_from_longitude"
        const val INTENT_EXTRA_STRING_TO_LOCALITY = "route_search_intent_extra_to_locality"
        const val INTENT_EXTRA_STRING_TO_ADDRESS_LINE = "route_search_intent_extra_to_address_line"
        const val INTENT_EXTRA_DOUBLE_TO_LATITUDE = "route_search_intent_extra_to_latitude"
        const val INTENT_EXTRA_DOUBLE_TO_LONGITUDE = "route_search_intent_extra_to_longitude"
        const val INTENT_EXTRA_STRING_ROUTE = "route_search_intent_extra_route"

        /**
         * Argument key read in onActivityCreated to choose between handing the result to the
         * activity and returning it to the target fragment.
         */
        private const val IS_NEW_PROFILE = "route_search_is_new_profile"

        /**
         * Get a fragment instance for creating a new saved route
         *
         * @return A cleaned RouteSearchFragment
         */
        fun forNewProfile(): RouteSearchFragment {
            return instance(true)
        }

        /**
         * Get a fragment instance for editing an existing saved route
         *
         * @return A cleaned RouteSearchFragment
         */
        fun forEdit(): RouteSearchFragment {
            return instance()
        }

        /**
         * The default false makes forEdit and instance() produce the same fragment; only
         * forNewProfile stores true.
         */
        private fun instance(newProfile: Boolean = false): RouteSearchFragment {
            val fragment = RouteSearchFragment()

            val bundle = Bundle()
            bundle.putBoolean(IS_NEW_PROFILE, newProfile)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Created on first use because requireActivity() throws until the fragment is attached.
     */
    private val viewModel: RouteSearchViewModel by lazy {
        ViewModelProvider(this, RouteSearchViewModel.Factory(requireActivity().application)).get(RouteSearchViewModel::class.java)
    }

    private var fromAddress: EditText? = null
    private var fromClearButton: ImageView? = null
    private var toAddress: EditText? = null
    private var toClearButton: ImageView? = null
    private var suggestionRecycler: EpoxyRecyclerView? = null

    private var currentLocationButton: LinearLayout? = null
    private var backButton: ImageView? = null
    private var reverseButton: ImageView? = null

    /**
     * Encoded polyline of the first route found; it is only read when building the result.
     */
    private var selectedRoute: String? = null
    private var selectedFromAddress: Address? = null
    private var selectedToAddress: Address? = null
    /**
     * Tells the watchers, touch listeners and selection code which field is active; it starts on
     * FROM, so a suggestion picked before any touch fills the start field.
     */
    private var selectedAddressType: AddressType = AddressType.FROM
    private var isNewProfile: Boolean = false

    // set before programmatic text changes so the next watcher call does not start a search
    private var skipTextChange = false

    enum class AddressType {
        FROM,
        TO
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route_search, container, false)
    }

    /**
     * Runs after onViewCreated, so the EditText fields already exist when the prefilled addresses
     * are written into them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing arguments count as editing an existing route rather than creating a new one.
        isNewProfile = arguments?.getBoolean(IS_NEW_PROFILE, false) ?: false

        selectedFromAddress = arguments?.getParcelable(INTENT_EXTRA_ROUTE_START_ADDRESS)
        selectedToAddress = arguments?.getParcelable(INTENT_EXTRA_ROUTE_END_ADDRESS)

        // Writing the formatted text runs the from watcher, but textMatchesAddress accepts the
        // formatted form, so the address read from the arguments stays selected.
        selectedFromAddress?.let {
            fromAddress?.setText(UiHelper.formatAddress(it))
        }
        selectedToAddress?.let {
            toAddress?.setText(UiHelper.formatAddress(it))
        }
        subscribeToViewModel()
    }

    /**
     * A start field that already has text regains focus and shows its clear button, and it also
     * becomes the target for the next picked suggestion.
     */
    override fun onResume() {
        super.onResume()
        if (fromAddress?.text.toString().isNotBlank()) {
            selectedAddressType = AddressType.FROM
            fromAddress?.requestFocus()
            fromClearButton?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initStatusBar()

        backButton = view.findViewById(R.id.route_search_button_back)
        backButton?.setOnClickListener {
            closeKeyboard()
            closeFragment()
        }

        reverseButton = view.findViewById(R.id.route_search_button_reverse)
        reverseButton?.setOnClickListener { reverseAddresses() }

        fromAddress = view.findViewById(R.id.route_search_from_address_edit_text)
        fromAddress?.addTextChangedListener(fromAddressTextWatcher)
        fromAddress?.setOnTouchListener(fromAddressTouchListener)
        // The keyboard opens on the start field because that field is filled first.
        UiHelper.showKeyboard(context, fromAddress)

        fromClearButton = view.findViewById(R.id.route_search_from_address_button_clear)
        fromClearButton?.setOnClickListener { clearInput(AddressType.FROM) }

        currentLocationButton = view.findViewById(R.id.route_search_current_location)
        currentLocationButton?.setOnClickListener(useCurrentLocationClickListener)

        toAddress = view.findViewById(R.id.route_search_to_address_edit_text)
        toAddress?.addTextChangedListener(toAddressTextWatcher)
        toAddress?.setOnTouchListener(toAddressTouchListener)

        toClearButton = view.findViewById(R.id.route_search_to_address_button_clear)
        toClearButton?.setOnClickListener { clearInput(AddressType.TO) }

        suggestionRecycler = view.findViewById(R.id.route_search_suggestion_recycler)
        suggestionRecycler?.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
        )
        suggestionRecycler?.setController(suggestionController)
    }

    /**
     * Each click on a suggestion observes the place lookup with the fragment as lifecycle owner. A
     * place is turned into an Address only when latitude, longitude, a locality or name, and an
     * address line are all present; otherwise the click does nothing.
     */
    private val suggestionClickedPlaceIdCallback: ListItemClickCallback<String> by lazy {
        object : ListItemClickCallback<String> {
            override fun onClick(data: String?) {
                data?.let { placeId ->
                    val liveData = viewModel.getPlace(placeId)
                    liveData?.observe(this@RouteSearchFragment, Observer { place ->
                        if (place != null) {
                            val latitude = place.latLng?.latitude
                            val longitude = place.latLng?.longitude
                            val locality = place.getLocalityOrName()
                            val addressLine = place.address

                            if (latitude != null && longitude != null && locality != null && addressLine != null) {
                                // Only these four fields are filled, matching what
                                // setReturnDataAndFinish later reads from the address.
                                val address = Address(Locale.GERMANY)
                                address.latitude = latitude
                                address.longitude = longitude
                                address.locality = locality
                                address.setAddressLine(0, addressLine)

                                selectItemAndCalculateRoute(address)
                            }
                        }
                    })
                }
            }
        }
    }

    private val useCurrentLocationClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            useCurrentLocationOnClick()
        }
    }

    /**
     * Built when the fragment object is constructed, so both lazy callbacks above are created at
     * that moment; the callbacks reach the view model only when they fire.
     */
    private val suggestionController = AddressSearchSuggestionsController(suggestionClickedPlaceIdCallback, useCurrentLocationClickListener)

    /**
     * Every edit of the start field, typed or set in code, passes through afterTextChanged, which
     * consumes a pending skip flag, updates the clear button and keeps selectedFromAddress
     * consistent with the visible text.
     */
    private val fromAddressTextWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Read before the reassignment below. If the user had been in the destination
                // field, the first edit here leaves the start clear button hidden even though the
                // text is not blank.
                val oldType = selectedAddressType
                if (skipTextChange) {
                    skipTextChange = false
                } else {
                    selectedAddressType = AddressType.FROM
                    queSuggestionQuery(s)
                }
                fromClearButton?.let {
                    it.visibility = if (s?.toString().isNullOrBlank() || oldType != AddressType.FROM) View.GONE else View.VISIBLE
                }

                // Emptying the field also tells the view model, while any other text that does not
                // match drops only the local selection.
                if (s.toString().isEmpty()) {
                    selectedFromAddress = null
                    viewModel.clearedAddress(AddressType.FROM)
                } else if (!textMatchesAddress(s.toString(), selectedFromAddress)) {
                    // Text that no longer shows the picked address drops it as well.
                    selectedFromAddress = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    private val toAddressTextWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val oldType = selectedAddressType
                if (skipTextChange) {
                    skipTextChange = false
                } else {
                    selectedAddressType = AddressType.TO
                    queSuggestionQuery(s)
                }
                toClearButton?.let {
                    it.visibility = if (s?.toString().isNullOrBlank() || oldType != AddressType.TO) View.GONE else View.VISIBLE
                }

                if (s.toString().isEmpty()) {
                    selectedToAddress = null
                    viewModel.clearedAddress(AddressType.TO)
                } else if (!textMatchesAddress(s.toString(), selectedToAddress)) {
                    selectedToAddress = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    /**
     * Returning false lets the EditText handle the touch as usual, so focus and cursor placement
     * still happen.
     */
    private val fromAddressTouchListener: View.OnTouchListener by lazy {
        View.OnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (selectedAddressType != AddressType.FROM) {
                    // clear suggestions from the other EditText
                    clearSuggestions()
                }
                selectedAddressType = AddressType.FROM
                if (!fromAddress?.text.toString().isNullOrEmpty()) {
                    fromClearButton?.visibility = View.VISIBLE
                }
                toClearButton?.visibility = View.GONE
            }
            false
        }
    }

    private val toAddressTouchListener: View.OnTouchListener by lazy {
        View.OnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (selectedAddressType != AddressType.TO) {
                    // clear suggestions from the other EditText
                    clearSuggestions()
                }
                selectedAddressType = AddressType.TO
                if (!toAddress?.text.toString().isNullOrEmpty()) {
                    toClearButton?.visibility = View.VISIBLE
                }
                fromClearButton?.visibility = View.GONE
            }
            false
        }
    }

    /**
     * Shows the current-location entry only while the view model reports no field as filled from
     * the current location; a value of FROM or TO hides it.
     */
    private val currentLocationAddressObserver: Observer<RouteSearchFragment.AddressType> by lazy {
        Observer<AddressType> { addressType ->
            when (addressType) {
                RouteSearchFragment.AddressType.FROM ->
                    currentLocationButton?.visibility = View.GONE
                RouteSearchFragment.AddressType.TO ->
                    currentLocationButton?.visibility = View.GONE
                else -> currentLocationButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both observers are tied to the view lifecycle, so they stop when the view is destroyed even
     * if the fragment lives on.
     */
    private fun subscribeToViewModel() {
        viewModel.getSuggestions().observe(viewLifecycleOwner, Observer {
            it?.let { suggestions ->
                suggestionController.setData(suggestions, false)
            }
        })

        viewModel.currentLocationAddressType.observe(viewLifecycleOwner, currentLocationAddressObserver)
        // Gives the debounced runnable the view model it queries when it finally runs.
        autoCompleteRunnable.viewModel = viewModel
    }

    /**
     * Debounces typing: each call cancels the pending query, and a non-blank text schedules a new
     * one 300 ms later. Typing "Ber" quickly therefore sends one query for "Ber", not three. Blank
     * text clears the suggestion list instead.
     */
    private fun queSuggestionQuery(s: Editable?) {
        handler.removeCallbacks(autoCompleteRunnable)
        if (s?.toString().isNullOrBlank()) {
            clearSuggestions()
        } else {
            autoCompleteRunnable.constraint = s.toString()
            // The constraint is stored before posting, so the runnable always searches the latest
            // text.
            handler.postDelayed(autoCompleteRunnable, 300)
        }
    }

    /**
     * Does nothing until both selections are non-null, which lets the first pick wait for the
     * second.
     */
    private fun calculateRoute() {
        val start = selectedFromAddress
        val destination = selectedToAddress
        if (start != null && destination != null) {
            closeKeyboard()

            viewModel.getRouteWithAlternatives(start, destination)?.observe(viewLifecycleOwner, Observer { routeList ->
                if (routeList.isNullOrEmpty()) {
                    showNoRouteFoundError()
                } else {
                    // Only the first route in the returned list is used, and a blank polyline
                    // counts as no route.
                    val selectedRoute = routeList[0]
                    val decodedRoute = selectedRoute.getCompletePolylineAsString()
                    if (decodedRoute.isNullOrBlank()) {
                        showNoRouteFoundError()
                    } else {
                        this.selectedRoute = decodedRoute
                        setReturnDataAndFinish()
                    }
                }
            })
        }
    }

    /**
     * Reads all three values into locals, so the null checks below cover exactly the values that
     * get passed on.
     */
    private fun setReturnDataAndFinish() {
        val from = selectedFromAddress
        val to = selectedToAddress
        val route = selectedRoute
        // A new profile continues in the activity, and this fragment does not close itself on that
        // path; an edit reports back to the target fragment and then closes.
        if (isNewProfile) {
            val activity = activity as? HomeActivity
            if (activity?.isFinishing == false && from != null && to != null && route != null) {
                val fromLocality = from.locality
                val fromAddressLine = from.getAddressLine(0)
                val fromLatitude = from.latitude
                val fromLongitude = from.longitude

                val toLocality = to.locality
                val toAddressLine = to.getAddressLine(0)
                val toLatitude = to.latitude
                val toLongitude = to.longitude

                activity.continueRouteProfileCreation(
                        fromLocality,
                        fromAddressLine,
                        fromLatitude,
                        fromLongitude,
                        toLocality,
                        toAddressLine,
                        toLatitude,
                        toLongitude,
                        route
                )
            }
        } else {
            // The fragment closes even when a value is missing or no target fragment is set, and
            // in that case no result is delivered.
            if (from != null && to != null && route != null) {
                targetFragment?.let {
                    val intent = Intent()
                            .putExtra(INTENT_EXTRA_DOUBLE_FROM_LATITUDE, from.latitude)
                            .putExtra(INTENT_EXTRA_DOUBLE_FROM_LONGITUDE, from.longitude)
                            .putExtra(INTENT_EXTRA_STRING_FROM_LOCALITY, from.locality)
                            .putExtra(INTENT_EXTRA_STRING_FROM_ADDRESS_LINE, from.getAddressLine(0))
                            .putExtra(INTENT_EXTRA_DOUBLE_TO_LATITUDE, to.latitude)
                            .putExtra(INTENT_EXTRA_DOUBLE_TO_LONGITUDE, to.longitude)
                            .putExtra(INTENT_EXTRA_STRING_TO_LOCALITY, to.locality)
                            .putExtra(INTENT_EXTRA_STRING_TO_ADDRESS_LINE, to.getAddressLine(0))
                            .putExtra(INTENT_EXTRA_STRING_ROUTE, route)
                    it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                }
            }
            closeFragment()
        }
    }

    private fun showNoRouteFoundError() {
        Toast.makeText(context, R.string.route_search_error_no_route_found, Toast.LENGTH_LONG).show()
    }

    private fun skipNextTextChange() {
        skipTextChange = true
    }

    /**
     * With no selection there is nothing to drop, so the method returns true. Text matches if it
     * equals the first address line, which selectItemAndCalculateRoute writes, or the formatted
     * form, which onActivityCreated writes.
     */
    private fun textMatchesAddress(text: String, address: Address?): Boolean {
        if (address == null) return true
        return text == address.getAddressLine(0) || text == UiHelper.formatAddress(address).toString()
    }

    /**
     * Swaps the stored selections and the field texts. Only the active field's text change may
     * start a search; the other field's change is muted with the skip flag.
     */
    private fun reverseAddresses() {
        viewModel.reverseAddress()

        val fromText = selectedFromAddress
        selectedFromAddress = selectedToAddress
        selectedToAddress = fromText

        // Kept so the start text can still be moved into the destination field after the start
        // field has been overwritten.
        val oldFromText = fromAddress?.text
        // skipTextChange is one flag consumed by the next watcher call of either field, so it is
        // raised just before the one setText that should stay silent. Example: with TO active, the
        // start field's update is skipped and the destination update queries suggestions.
        if (selectedAddressType != AddressType.FROM) {
            skipNextTextChange()
        }
        fromAddress?.setText(toAddress?.text)
        if (selectedAddressType != AddressType.TO) {
            skipNextTextChange()
        }
        // The watchers run during these setText calls, and the swapped selections already match
        // the swapped texts, so textMatchesAddress keeps them.
        toAddress?.setText(oldFromText)

        when (selectedAddressType) {
            AddressType.FROM -> fromAddress?.setSelection(0, fromAddress?.text?.length ?: 0)
            AddressType.TO -> toAddress?.setSelection(0, toAddress?.text?.length ?: 0)
            else -> {
                Timber.e("${TAG} selected address type is null")
            }
        }
    }

    /**
     * Clearing the active field lets its watcher run and clear the suggestions. Clearing the other
     * field is muted, and the watcher still nulls that selection and informs the view model
     * because the text is empty.
     */
    private fun clearInput(addressType: AddressType) {
        if (addressType != selectedAddressType) {
            skipNextTextChange()
        }
        when (addressType) {
            AddressType.FROM -> {
                fromAddress?.setText("")
                fromAddress?.requestFocus()
                selectedAddressType = AddressType.FROM
            }
            AddressType.TO -> {
                toAddress?.setText("")
                toAddress?.requestFocus()
                selectedAddressType = AddressType.TO
            }
        }
    }

    private fun clearSuggestions() {
        suggestionController.setData(null, false)
    }

    /**
     * Writes the chosen address into the active field, stores it, clears the suggestions and tries
     * to build the route.
     */
    private fun selectItemAndCalculateRoute(address: Address) {
        when (selectedAddressType) {
            AddressType.FROM -> {
                skipNextTextChange()
                fromAddress?.setText(address.getAddressLine(0), TextView.BufferType.EDITABLE)
                // Assigned after setText because the watcher, running during setText, compares the
                // text with the previous selection and may null it; assigning first would let that
                // erase the new pick.
                selectedFromAddress = address
                // when from address is selected, directly move focus to the to address
                toAddress?.requestFocus()
            }
            AddressType.TO -> {
                skipNextTextChange()
                toAddress?.setText(address.getAddressLine(0), TextView.BufferType.EDITABLE)
                selectedToAddress = address
            }
            else -> {
                Timber.e("Route search fragment selected address type is null")
            }
        }
        // calculateRoute returns at once while the other end is still unset, so the first pick
        // only fills a field.
        clearSuggestions()
        calculateRoute()
    }

    private fun closeKeyboard() {
        UiHelper.hideKeyboard(context, fromAddress)
        UiHelper.hideKeyboard(context, toAddress)
    }

    /**
     * Asks the activity for location permission and repeats the current-location flow only if the
     * permission result is true.
     */
    private fun startCurrentLocationCreation() {
        if (activity is HomeActivity) {
            (activity as HomeActivity).requestLocationPermissions()?.observeOnce(this, Observer {
                if (it) {
                    useCurrentLocationOnClick()
                }
            })
        }
    }

    /**
     * Location setting off opens the settings dialog. Location available fetches one address while
     * the inputs are disabled and fills the active field with it. Otherwise permissions are
     * requested first.
     */
    override fun useCurrentLocationOnClick() {
        if (viewModel.isLocationSettingEnabled(context)) {
            if (viewModel.isLocationEnabled(context)) {
                (activity as? HomeActivity)?.showLoading()
                // Disabled so the active field and the selection cannot change while the address
                // is being fetched; all three are enabled again when the result arrives.
                fromAddress?.isEnabled = false
                toAddress?.isEnabled = false
                reverseButton?.isEnabled = false

                viewModel.startLocationUpdatesIfNecessary(context)?.observeOnce(viewLifecycleOwner, Observer { address ->
                    (activity as? HomeActivity)?.hideLoading()
                    fromAddress?.isEnabled = true
                    toAddress?.isEnabled = true
                    reverseButton?.isEnabled = true

                    if (address != null) {
                        viewModel.updateCurrentLocationAddressType(selectedAddressType)
                        selectItemAndCalculateRoute(address)
                    } else {
                        (activity as? HomeActivity)?.showLocationFailedSnackBar()
                    }
                })
            } else {
                startCurrentLocationCreation()
            }
        } else {
            // The request code lets the activity recognise the settings dialog's result.
            viewModel.showLocationSettingsDialog(requireActivity(), BaseActivity.REQUEST_CODE_LOCATION_SETTINGS)
        }
    }
}

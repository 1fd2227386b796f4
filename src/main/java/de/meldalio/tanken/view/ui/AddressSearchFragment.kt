/*
 * Lets the user search for an address, turn a chosen suggestion or the device location into
 * coordinates, and pass the result on. Typing is debounced through the base class's handler and
 * autoCompleteRunnable. Results come back through the view model's suggestions LiveData and are
 * drawn by the Epoxy controller. A suggestion click resolves its place id to a place, then
 * selectItemAndFinish routes locality, address and coordinates to the hosting OnboardingActivity
 * or HomeActivity for a new profile, or back to the target fragment as an activity result when
 * editing. The mode flags and backup profile come from the arguments bundle written by the
 * companion factories; without that bundle both flags read as false, which selects the edit path.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.helpers.LocationHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.getLocalityOrName
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.AddressSearchSuggestionsController
import de.meldalio.tanken.viewmodel.AddressSearchViewModel
import de.meldalio.tanken.viewmodel.BaseSearchViewModel
import kotlin.text.isBlank
import de.meldalio.tanken.R

class AddressSearchFragment : BaseSearchFragment() {

    /**
     * Built on first access, so requireActivity() runs only once the fragment is attached and the
     * view model is actually needed.
     */
    internal val viewModel: AddressSearchViewModel by lazy {
        ViewModelProvider(this, AddressSearchViewModel.Factory(requireActivity().application)).get(
            AddressSearchViewModel::class.java)
    }

    /**
     * Receives the place id of a tapped suggestion from the Epoxy controller.
     */
    private val suggestionClickedPlaceIdCallback: ListItemClickCallback<String> by lazy {
        object : ListItemClickCallback<String> {
            override fun onClick(data: String?) {
                closeKeyboard()

                // A null id does nothing, and so does a null result from getPlace. observeOnce
                // takes only the first place emitted for the view lifecycle, so a click selects at
                // most once. A place without latLng is dropped silently, after the keyboard is
                // already closed.
                data?.let { placeId ->
                    viewModel.getPlace(placeId)?.let { placeLiveData ->
                        placeLiveData.observeOnce(viewLifecycleOwner) { place ->
                            if (place.latLng != null) {
                                place.latLng?.let {
                                    // Passes the fragment's tempProfile field, which only the
                                    // HomeActivity search-mode branch uses.
                                    selectItemAndFinish(place.getLocalityOrName(),
                                                        place.address,
                                                        it.latitude,
                                                        it.longitude,
                                                        tempProfile)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handed to the controller for its current-location entry; the work is done in
     * useCurrentLocationOnClick.
     */
    private val useCurrentLocationClickListener : View.OnClickListener by lazy {
        View.OnClickListener {
            closeKeyboard()
            useCurrentLocationOnClick()
        }
    }

    private val addressTextChangeWatcher : TextWatcher by lazy {
        object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                // Cancels any pending search so only the last edit inside 300 ms runs one. Typing
                // "B", "e", "r" quickly reposts the runnable each time, and it fires once, 300 ms
                // after "r", with constraint "Ber".
                handler.removeCallbacks(autoCompleteRunnable)

                editable?.let { editString ->
                    val string = editString.toString()
                    // Blank input clears the list at once and queues no request, so an emptied
                    // field never searches.
                    if (string.isBlank()) {
                        clearSuggestions()
                    } else {
                        autoCompleteRunnable.constraint = string
                        handler.postDelayed(autoCompleteRunnable, 300)
                    }
                    // The clear button is shown only while there is non-blank text to clear.
                    clearButton?.visibility = if(string.isBlank()) View.GONE else View.VISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Created at construction, which forces both lazy callbacks above to be built then; they reach
     * viewModel and the views only when invoked.
     */
    private val suggestionsController = AddressSearchSuggestionsController(suggestionClickedPlaceIdCallback, useCurrentLocationClickListener)

    private var address: EditText? = null
    private var backButton: ImageView? = null
    internal var clearButton: ImageView? = null

    /**
     * isNewProfile, fromSearchMode and tempProfile are filled from the arguments in
     * onActivityCreated and decide which branch selectItemAndFinish takes.
     */
    private var isNewProfile: Boolean = false
    private var fromSearchMode:Boolean = false
    private var suggestionRecycler: EpoxyRecyclerView? = null
    internal var tempProfile : Profile? = null

    companion object {
        /**
         * Creation and data recovery for other Activities and Fragments
         */

        /**
         * Fragment for an edit Address context
         */
        fun forEdit(): AddressSearchFragment = instance()

        /**
         * Fragment for searchMode with context
         *
         * @param tempProfile backUp of current editable [Profile]
         */
        fun forSearchMode(tempProfile: Profile?): AddressSearchFragment = instance(isNewProfile = true, fromSearchMode = true, tempProfile = tempProfile)

        /**
         * Fragment for [Profile] creation
         */
        fun forNewProfile(): AddressSearchFragment = instance(isNewProfile = true)

        const val INTENT_EXTRA_STRING_LOCALITY = "address_search_intent_extra_locality"
        const val INTENT_EXTRA_STRING_ADDRESS = "address_search_intent_extra_address"
        const val INTENT_EXTRA_DOUBLE_LATITUDE = "address_search_intent_extra_latitude"
        const val INTENT_EXTRA_DOUBLE_LONGITUDE = "address_search_intent_extra_longitude"

        const val TAG = "AddressSearchFragment"

        /**
         * Fragment construction
         *
         * @param isNewProfile Check for new Profile creation vs Edit
         */
        private fun instance(isNewProfile: Boolean = false, fromSearchMode: Boolean = false, tempProfile: Profile? = null): AddressSearchFragment {
            return AddressSearchFragment().apply {
                arguments = Bundle().also {
                    it.putBoolean(IS_NEW_PROFILE, isNewProfile)
                    it.putBoolean(FROM_SEARCH_MODE, fromSearchMode)
                    // The stored backup is a copy with id 0L, not the profile passed in; a null
                    // profile stays null.
                    it.putParcelable(KEY_SEARCH_TEMP_PROFILE, tempProfile?.copy(id = 0L))
                }
            }
        }

        private const val IS_NEW_PROFILE = "address_search_is_new_profile"
        private const val FROM_SEARCH_MODE = "from_search_mode"
        const val KEY_SEARCH_TEMP_PROFILE = "location_temp_profile"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_address_search, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing arguments fall back to false, the edit mode.
        isNewProfile = arguments?.getBoolean(IS_NEW_PROFILE, false) ?: false
        fromSearchMode = arguments?.getBoolean(FROM_SEARCH_MODE, false) ?: false

        tempProfile = arguments?.getParcelable(KEY_SEARCH_TEMP_PROFILE)

        subscribeToViewModel()

        // Fills the list right away with the current suggestions and the same true flag the
        // observer would compute in this case, without waiting for a LiveData emission.
        if (isNewProfile && !viewModel.currentLocationProfileExists()) {
            suggestionsController.setData(viewModel.getSuggestions().value, true)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initStatusBar()

        backButton = view.findViewById(R.id.address_search_button_back)
        backButton?.let {
            it.setOnClickListener {
                closeKeyboard()
                closeFragment()
            }
        }

        address = view.findViewById(R.id.address_search_address_edit_text)
        address?.let {
            it.addTextChangedListener(addressTextChangeWatcher)
        }
        // Opens the keyboard on the address field as soon as the view exists.
        UiHelper.showKeyboard(context, address)

        clearButton = view.findViewById(R.id.address_search_button_clear)
        clearButton?.let {
            it.setOnClickListener {
                clearInput()
            }
        }

        suggestionRecycler = view.findViewById(R.id.address_search_suggestion_recycler)
        suggestionRecycler?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // Binds the controller only after the layout manager is set on the same recycler.
        suggestionRecycler?.setController(suggestionsController)
    }

    private fun subscribeToViewModel() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed. Null lists are
        // ignored, and the flag is recomputed on every emission, so it follows whether a
        // current-location profile exists at that moment.
        viewModel.getSuggestions().observe(viewLifecycleOwner, Observer {list ->
            list?.let {
                suggestionsController.setData(it, isNewProfile && ! viewModel.currentLocationProfileExists())
            }
        })
        // Gives the debounced runnable the view model it uses to run searches.
        autoCompleteRunnable.viewModel = viewModel
    }

    private fun clearInput() {
        // Setting empty text goes through the text watcher, which clears the suggestions and hides
        // the clear button.
        address?.setText("")
    }

    internal fun clearSuggestions() {
        suggestionsController.setData(null, isNewProfile && ! viewModel.currentLocationProfileExists())
    }

    /**
     * Hands the current-location case to the host activity; unlike the edit path it never closes
     * the fragment itself.
     */
    private fun selectCurrentItemAndFinish() {
        if (isNewProfile) {
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    if (activity is OnboardingActivity) {
                        activity.continueCurrentLocationCreation(false)
                    } else if (activity is HomeActivity) {
                        activity.continueCurrentLocationProfileCreation(false)
                    }
                }
            }
        }
    }

    /**
     * Does nothing in new-profile mode if the activity is gone, finishing, or neither
     * OnboardingActivity nor HomeActivity.
     */
    internal fun selectItemAndFinish(locality:String?, address:String?, latitude: Double, longitude: Double, tempProfile: Profile?) {
        if (isNewProfile) {
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    if (activity is OnboardingActivity) {
                        activity.continueManualLocationCreation(locality, address, latitude, longitude)
                    } else if (activity is HomeActivity) {
                        if (fromSearchMode) {
                            // Only the search-mode HomeActivity branch builds an address object
                            // and a modified profile; the other branches pass the raw values.
                            val newAddress = LocationHelper.createAddress(locality, address, latitude, longitude)
                            // The backup profile becomes a LOCATION profile named after the
                            // locality, or named "" when locality is null. A null backup is passed
                            // on as null.
                            activity.showLocation(locality, address, latitude, longitude, tempProfile?.run {copy(
                                name = locality ?: "",
                                type = ProfileType.LOCATION,
                                address = newAddress
                            ) })
                        } else {
                            activity.continueLocationProfileCreation(locality, address, latitude, longitude)
                        }
                    }
                }
            }
        } else {
            // In edit mode the result goes directly to the target fragment as RESULT_OK with the
            // four extras. The fragment closes even when no target fragment is set.
            targetFragment?.let {
                val intent = Intent()
                intent.putExtra(INTENT_EXTRA_STRING_LOCALITY, locality)
                intent.putExtra(INTENT_EXTRA_STRING_ADDRESS, address)
                intent.putExtra(INTENT_EXTRA_DOUBLE_LATITUDE, latitude)
                intent.putExtra(INTENT_EXTRA_DOUBLE_LONGITUDE, longitude)
                it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
            closeFragment()
        }
    }

    internal fun closeKeyboard() {
        UiHelper.hideKeyboard(context, address)
    }

    /**
     * Only new-profile mode reacts. The chain is: location setting enabled, then permission
     * granted, then a location fix, then selectCurrentItemAndFinish.
     */
    override fun useCurrentLocationOnClick() {
        if (isNewProfile) {
            if (viewModel.isLocationSettingEnabled(context)) {
                (activity as? BaseActivity)?.requestLocationPermissions()?.observeOnce(viewLifecycleOwner){
                    if (it) {
                        (activity as? HomeActivity)?.showLoading()
                        // Loading is shown and hidden only on a HomeActivity host. A null address
                        // from the first emission shows the failure snackbar instead of selecting.
                        viewModel.startLocationUpdatesIfNecessary(context)?.observeOnce(viewLifecycleOwner) { address ->
                            (activity as? HomeActivity)?.hideLoading()
                            if (address != null) {
                                selectCurrentItemAndFinish()
                            }
                            else {
                                (activity as? HomeActivity)?.showLocationFailedSnackBar()
                            }
                        }
                    }
                }
            } else  {
                // With location settings off, the user is sent to the settings dialog under
                // REQUEST_CODE_LOCATION_SETTINGS instead of asking for permissions.
                viewModel.showLocationSettingsDialog(
                    requireActivity(),
                    BaseActivity.REQUEST_CODE_LOCATION_SETTINGS)
            }
        }
    }
}

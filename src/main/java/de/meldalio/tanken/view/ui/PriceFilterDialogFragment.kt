/*
 * Shows a bottom sheet where the user switches the low, medium and high price categories of one
 * profile on or off. The profile is either a stored one, looked up by id, or a temporary one
 * passed in whole. The factory methods put these into the arguments, and the lazy ViewModel reads
 * them. Once the activity is created, the fragment takes a copy of the profile and binds it to the
 * selection view. Checkbox callbacks then change only that copy, and dismissing the sheet hands it
 * to saveProfileChanges.
 */
package de.meldalio.tanken.view.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.ui.view.PriceCategorySelectionView
import de.meldalio.tanken.viewmodel.PriceCategoryFilterViewModel

class PriceFilterDialogFragment : BottomSheetDialogFragment() {

    /**
     * Built on first access from the arguments. Bundle.getLong returns 0 for a missing key, so a
     * sheet made by forTempProfile passes profileId 0 rather than null. The id is null only when
     * there are no arguments at all.
     */
    private val viewModel: PriceCategoryFilterViewModel by lazy {
        val application = requireActivity().application
        val profileId = arguments?.getLong(KEY_PROFILE_ID)
        val tempProfile = arguments?.getParcelable<Profile>(KEY_TEMP_PROFILE)
        val factory = PriceCategoryFilterViewModel.Factory(application, profileId, tempProfile)
        ViewModelProvider(this, factory)[PriceCategoryFilterViewModel::class.java]
    }

    private var priceCategorySelectionView: PriceCategorySelectionView? = null

    /**
     * Working copy that the checkbox callbacks edit. It stays null until data arrives, so toggles
     * made before then are dropped by the safe calls.
     */
    var profile: Profile? = null

    override fun getTheme(): Int {
        return R.style.TankenPriceFilterBottomSheet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_price_filter_dialog, container, false)
    }

    /**
     * Subscribing here runs after onViewCreated, so the selection view is already found when
     * bindProfileData runs. viewLifecycleOwner is also available at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeToViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        priceCategorySelectionView = view.findViewById(R.id.price_category_selection_view)
        priceCategorySelectionView?.setOnPriceCategoryCheckedListener(priceCategoryOnCheckedListener)
    }

    /**
     * Saves whatever the working copy holds at dismissal, which may still be null if no profile
     * was ever loaded.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.saveProfileChanges(profile)
    }

    private fun subscribeToViewModel() {
        // A temporary profile is bound at once without waiting for LiveData. Only this branch also
        // forwards update values to the host.
        if (viewModel.tempProfile != null) {
            val tempProfile = viewModel.tempProfile
            profile = tempProfile?.copy()
            bindProfileData()

            viewModel.tempProfileForUpdate.observe(viewLifecycleOwner) {
                if (it != null) {
                    // Non-null updates reach showLocation only when the host is a HomeActivity;
                    // any other host ignores them.
                    val homeActivity = activity as? HomeActivity
                    homeActivity?.showLocation(it)
                }
            }
        } else {
            // If getProfile returns null, nothing is observed and the view stays unbound.
            viewModel.getProfile()?.observe(viewLifecycleOwner) {
                if (it != null) {
                    profile = it.copy()
                    bindProfileData()
                }
            }
        }
    }

    private fun bindProfileData() {
        profile?.let { profile ->
            priceCategorySelectionView?.setProfile(profile)
        }
    }

    /**
     * Created lazily, on its first use in onViewCreated.
     */
    private val priceCategoryOnCheckedListener by lazy {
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

    companion object {
        const val TAG = "PriceDialogFragment"
        private const val KEY_PROFILE_ID = "profile_id"
        private const val KEY_TEMP_PROFILE = "temp_profile"

        /**
         * Opens the sheet for a stored profile, identified by its id.
         */
        fun forProfile(id: Long): PriceFilterDialogFragment {
            return PriceFilterDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, id)
                }
            }
        }

        /**
         * Opens the sheet for a profile that is passed in whole as a Parcelable instead of being
         * loaded.
         */
        fun forTempProfile(profile: Profile): PriceFilterDialogFragment {
            return PriceFilterDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_TEMP_PROFILE, profile)
                }
            }
        }
    }
}

/*
 * Shows the user's profiles as pages of a ViewPager in a bottom sheet and keeps the pager, the
 * view model and the host activity in step. The profile list from PagerHomeViewModel goes to
 * setupPager, which hands it to ProfilePagerAdapter; the adapter builds one fragment per profile
 * type and records it by page position, so the pager and this fragment can look up the fragment
 * shown at a page. When a page is selected, the activity's buttons are updated, the selection is
 * stored in the view model, an analytics event is sent and the page's fragment is initialized.
 * When the stored selection changes, the pager scrolls to the matching page.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.SelectedProfile
import de.meldalio.tanken.view.ui.tool.BottomSheetViewPager
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel
import de.meldalio.tanken.viewmodel.PagerHomeViewModel

/**
 * Fragment that displays the ViewPager which contains the different kinds of profiles.
 */
class PagerHomeFragment: BaseHomeFragment() {
    companion object {
        const val TAG = "PagerHomeFragment"
    }
    /**
     * Scoped to this fragment, so the view model, and the latestPagerProfiles it holds, lasts as
     * long as this fragment rather than the activity.
     */
    internal val viewModel: PagerHomeViewModel by lazy {
        ViewModelProvider(this).get(PagerHomeViewModel::class.java)
    }
    private var viewPager: BottomSheetViewPager? = null

    internal class ProfilePagerAdapter(fragmentManager: FragmentManager): FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

        private val profiles: MutableList<Profile> = mutableListOf()
        /**
         * Page position to fragment. Filled by both getItem and instantiateItem, and emptied by
         * setProfiles.
         */
        private val fragmentMap: MutableMap<Int, Fragment> = mutableMapOf()

        override fun getItem(position: Int): Fragment {
            val profile = this.profiles[position]

            // A LOCATION profile that follows the current location but has no address yet gets
            // AddCurrentLocationFragment. With an address, it gets LocationFragment. Types not
            // listed fall back to EmptyFragment.
            val fragment = when (profile.type) {
                ProfileType.LOCATION -> if( profile.currentLocation && profile.address == null)
                    AddCurrentLocationFragment.forProfile(profileId = profile.id, totalProfiles = profiles.size, position = position)
                else
                    LocationFragment.forProfile(profileId = profile.id,totalProfiles = profiles.size, position = position)
                ProfileType.ROUTE -> RouteFragment.forProfile(profileId = profile.id, totalProfiles = profiles.size, position = position)
                ProfileType.GAS_STATION -> GasStationFragment.forProfile(id = profile.id, totalProfiles = profiles.size, position = position)
                else -> EmptyFragment()
            }
            fragmentMap[position] = fragment
            return fragment
        }

        /**
         * The state adapter can return a fragment it already holds without calling getItem, so the
         * fragment is recorded here as well.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val obj = super.instantiateItem(container, position)

            if(obj is Fragment) {
                fragmentMap[position] = obj
            }

            return obj
        }

        /**
         * After setProfiles empties the map, every old BaseProfileFragment is missing from it and
         * gets POSITION_NONE. On notifyDataSetChanged, the pager then drops that fragment and asks
         * for a new one. Other objects keep the PagerAdapter default.
         */
        override fun getItemPosition(obj: Any): Int {
            return when(obj is BaseProfileFragment){
                true ->
                    when(fragmentMap.containsValue(obj)) {
                        // If the same fragment is stored under several positions, the first key in
                        // map iteration order is returned.
                        true -> fragmentMap.filterValues { it == obj }.keys.first()
                        false -> PagerAdapter.POSITION_NONE
                    }
                false -> super.getItemPosition(obj)
            }
        }

        override fun getCount(): Int {
            return profiles.size
        }

        /**
         * The map must be cleared before notifyDataSetChanged, because getItemPosition relies on
         * the empty map to mark every old page as gone.
         */
        fun setProfiles(newProfiles: List<Profile>) {
            fragmentMap.clear()
            profiles.clear()
            profiles.addAll(newProfiles)
            notifyDataSetChanged()
        }

        fun getProfile(position: Int): Profile? {
            // Out-of-range positions, such as -1 or any position on an empty list, give null
            // instead of throwing.
            return if(position < 0 || position >= profiles.size){
                null
            } else {
                profiles[position]
            }
        }

        fun getFragment(position: Int): Fragment? {
            return fragmentMap[position]
        }

        /**
         * A profile matches only when both id and type agree. The result is -1 when nothing
         * matches, and callers treat -1 as "do not scroll".
         */
        fun getProfilePosition(selectedProfile: SelectedProfile): Int {
            profiles.forEachIndexed { index, profile ->
                if(profile.id == selectedProfile.id && profile.type == selectedProfile.type) {
                    return index
                }
            }
            return -1
        }
    }

    internal var profilePagerAdapter: ProfilePagerAdapter? = null

    /**
     * Lazy, so the same listener instance is built once and added to the pager.
     */
    private val onPageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            /**
             * Makes sure the first page the pager reports at rest is handled as selected, and only
             * once.
             */
            var initialized = false

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The first scroll callback with zero offset, for example position 0 with offset
                // 0f and 0 px, calls onPageSelected for that page.
                if( !initialized && positionOffset == 0f && positionOffsetPixels == 0) {
                        initialized = true
                        onPageSelected(position)
                }
            }

            override fun onPageSelected(position: Int) {
                profilePagerAdapter?.getProfile(position)?.let { profile ->
                    (activity as? HomeActivity)?.let { homeActivity ->
                        homeActivity.hideSearchThisAreaButton()
                        // The price button is hidden for GAS_STATION and UNKNOWN profiles and
                        // shown for all other types.
                        homeActivity.priceButton?.visibility = when (profile.type) {
                            ProfileType.GAS_STATION,
                            ProfileType.UNKNOWN -> View.GONE
                            else -> View.VISIBLE
                        }
                    }

                    // Storing the selection also fires the selected-profile observer in
                    // subscribeToViewModel, which scrolls to the page with that id and type.
                    viewModel.setSelectedProfile(id = profile.id, type = profile.type)

                    when (profile.type) {
                        ProfileType.LOCATION -> sendDidOpenLocation(isCurrentLocation = profile.currentLocation)
                        ProfileType.GAS_STATION -> sendDidOpenGasStation()
                        ProfileType.ROUTE -> sendDidOpenRoute()
                        else -> null
                    }
                }

                (profilePagerAdapter?.getFragment(position) as? BaseProfileFragment)?.let { fragment ->
                    initProfileFragment(baseProfileFragment = fragment)
                    // The shared position is published only when a BaseProfileFragment is already
                    // recorded for this page.
                    sharedViewModel.currentViewPagerPosition.value = position
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers use viewLifecycleOwner, which exists once the view has been created.
        subscribeToViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity-scoped, so this instance is shared with every fragment that gets it from the
        // same activity. Its bottomSheetState is reset to null on each view creation.
        sharedViewModel = ViewModelProvider(requireActivity()).get(BottomSheetViewPagerViewModel::class.java)
        sharedViewModel.bottomSheetState.value = null

        viewPager = view.findViewById(R.id.view_pager)

        viewPager?.addOnPageChangeListener(onPageChangeListener)

        profilePagerAdapter = ProfilePagerAdapter(childFragmentManager)

        viewPager?.adapter = profilePagerAdapter

        // The non-null cast throws if R.id.view_pager is missing from the layout.
        initBottomSheetBehavior(bottomSheetView = viewPager as View)
        initStatusBar()
        initMap(expand = true, mapTouchEnable = false)
    }

    override fun onResume() {
        super.onResume()
        // On each resume, the views that depend on the active profile fragment are reapplied, if
        // there is one.
        activeProfileFragment?.let { profileFragment ->
            setProfileDependentViews(profileFragment)
        }
    }

    override fun getActiveChildFragment(): Fragment? {
        // Gives the fragment recorded for the current page, or null if the pager or adapter is
        // missing or the page is not instantiated yet.
        viewPager?.currentItem?.let { position ->
            profilePagerAdapter?.let { adapter ->
                return adapter.getFragment(position)
            }
        }
        return null
    }

    @Suppress("NAME_SHADOWING")
    private fun subscribeToViewModel() {
        // Decides for each emitted list whether the pager must be rebuilt and which page to scroll
        // to.
        viewModel.getProfiles()?.observe(viewLifecycleOwner, { it ->
            val oldProfiles = viewModel.latestPagerProfiles

            // a profile that already was in the pager now sits at another position
            var isOrderChanged = false
            // The labelled run lets return@loop stop the forEach at the first moved profile, so a
            // true value is never overwritten. Example: old [A, B] and new [B, A] gives B at index
            // 0 but previously at 1, so the result is true. Profiles that are not in the old list
            // are skipped.
            run loop@{
                it.forEachIndexed { index, profile ->
                    oldProfiles.firstOrNull { oldProfile -> oldProfile.id == profile.id }?.let { oldProfile ->
                        val oldIndex = oldProfiles.indexOf(oldProfile)
                        isOrderChanged = oldIndex != -1 && oldIndex != index
                        if (isOrderChanged) return@loop
                    }
                }
            }

            val indexToScrollTo = when { // if a new profile was added to the list, scroll to it
                // Example: 2 old profiles, 3 new ones and addedNewProfile true gives index 2, the
                // last page. The flag is reset so that later emissions do not scroll again.
                profilePagerAdapter != null && it.size > oldProfiles.size -> when((activity as HomeActivity).addedNewProfile) {
                    true -> {
                        (activity as HomeActivity).addedNewProfile = false
                        it.size-1 // we need to scroll the viewpager to the last item
                    }
                    else -> -1
                }
                else -> -1
            }

            val sortChanged = (activity as? HomeActivity)?.isSortChanged ?: false // when only the sort order changed, the pager is not rebuilt

            var selectedProfileIndex = indexToScrollTo
            var hasCurrentProfile = false
            // A pending new-profile index wins. Otherwise the target is the selected profile's
            // index in the new list, or -1 when that profile is absent. With no selection, the
            // new-profile index is kept.
            viewModel.getSelectedProfile()?.value?.let { selectedProfile ->
                selectedProfileIndex = indexToScrollTo.takeIf { it != -1 } ?: it.indexOfFirst { profile -> profile.id == selectedProfile.id } // otherwise scroll to the selected profile

                // True only when the fragment recorded for the selected profile's page is exactly
                // AddCurrentLocationFragment. If nothing is recorded there, the class of the plain
                // Fragment() is compared, which gives false.
                hasCurrentProfile = (profilePagerAdapter?.getFragment(profilePagerAdapter?.getProfilePosition(selectedProfile) ?: 0)
                        ?: Fragment()).javaClass == AddCurrentLocationFragment::class.java
            }

            // Rebuilds when the page count differs, when the selected page is still waiting for a
            // location, or when a profile moved. When the sort changed, the flag is only consumed
            // and the pager is left as it is.
            if( profilePagerAdapter?.count != it.size || hasCurrentProfile || isOrderChanged || sortChanged) {
                when( sortChanged ){
                    true -> (activity as HomeActivity).isSortChanged = false
                    else -> setupPager(it, selectedProfileIndex)
                }
            }
        })

        // Scrolls smoothly to the page with the selected id and type, if there is one. The search
        // button is hidden for GAS_STATION and shown otherwise.
        viewModel.getSelectedProfile()?.observe(viewLifecycleOwner, {it?.let { selectedProfile ->
            val scrollIndex = profilePagerAdapter?.getProfilePosition(selectedProfile) ?: -1

            if(scrollIndex != -1){
                viewPager?.setCurrentItem(scrollIndex, true)
            }

            if (selectedProfile.type == ProfileType.GAS_STATION) {
                hideSearchButton()
            } else showSearchButton()
        }})


    }

    /**
     * The profiles are replaced first, then latestPagerProfiles is saved, so the next emission is
     * compared against this list. The fragment at the current item is initialized if one is
     * already recorded.
     */
    private fun setupPager(it: List<Profile>, scrollPosition: Int) {
        profilePagerAdapter?.setProfiles(it)
        viewModel.latestPagerProfiles = it
        viewPager?.let { pager ->
            (profilePagerAdapter?.getFragment(pager.currentItem) as? BaseProfileFragment)?.let { activeProfile ->
                initProfileFragment(baseProfileFragment = activeProfile)
            }

            if(scrollPosition != -1) {
                // The jump happens 300 ms later, without animation, on the looper of the calling
                // thread.
                Handler().postDelayed({
                    pager.setCurrentItem(scrollPosition)
                },300)
            }
        }
    }

    protected fun showSearchButton() {
        (activity as? HomeActivity)?.showSearchButton()
    }

    protected fun hideSearchButton() {
        (activity as? HomeActivity)?.hideSearchButton()
    }

    internal fun sendDidOpenLocation(isCurrentLocation: Boolean) {
        // The label sent depends on whether the profile follows the current location.
        AnalyticsHelper.instance.didOpenLocation(
            requireContext(), if(isCurrentLocation) "CurrentLocation" else "Location")
    }

    internal fun sendDidOpenRoute() {
        AnalyticsHelper.instance.didOpenRoute(requireContext())
    }

    internal fun sendDidOpenGasStation() {
        AnalyticsHelper.instance.didOpenGasStation(requireContext())
    }
}

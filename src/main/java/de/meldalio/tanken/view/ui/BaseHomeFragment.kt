/*
 * Shared base for home screen fragments that run a persistent bottom sheet over a map hosted by
 * HomeActivity. A subclass calls initBottomSheetBehavior with its sheet view after onViewCreated
 * has fetched the activity-scoped view model, because that method reads and writes the view
 * model's bottomSheetState. From then on, bottomSheetCallback receives each state change. It
 * stores the state in the view model, tells the active profile fragment, and passes map touch,
 * content expansion and status bar settings to the activity. Map clicks and long presses on the
 * sheet also move it between collapsed and half expanded.
 */
package de.meldalio.tanken.view.ui

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.bottomsheet.BottomSheetBehavior

import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.isOnlyFragment
import de.meldalio.tanken.view.callback.MapClickCallback
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel

abstract class BaseHomeFragment : Fragment() {
    companion object {
        const val TAG = "BaseHomeFragment"
        /**
         * Fraction of the parent height the sheet takes in STATE_HALF_EXPANDED. It applies because
         * fitToContents is turned off in initBottomSheetBehavior.
         */
        const val HALF_EXPANDED_RATIO = 0.8f
    }

    /**
     * Scoped to the activity, so the sheet state outlives this fragment's view and is shared with
     * its sibling fragments. It is set in onViewCreated, which must run before any method that
     * reads it.
     */
    internal lateinit var sharedViewModel: BottomSheetViewPagerViewModel
    /**
     * Null until initBottomSheetBehavior runs. Every use goes through a safe call, so earlier
     * calls do nothing.
     */
    internal var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    protected var activeProfileFragment: BaseProfileFragment? = null

    private var staticAdView: AdManagerAdView? = null
    /**
     * Set only when the attaching context is a HomeActivity. Otherwise it stays null and every
     * method that forwards to the activity does nothing.
     */
    private var homeActivity: HomeActivity? = null

    abstract fun getActiveChildFragment(): Fragment?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireActivity is the owner, so all fragments of the host activity get the same view
        // model instance.
        sharedViewModel = ViewModelProvider(requireActivity()).get(
            BottomSheetViewPagerViewModel::class.java
        )
        initShowMapClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the callback so later state changes no longer reach this fragment or the
        // activity through it.
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeActivity = context as? HomeActivity
    }

    override fun onDetach() {
        super.onDetach()
        homeActivity = null
    }

    override fun onPause() {
        super.onPause()
        pauseStaticAd()
    }

    override fun onResume() {
        super.onResume()
        resumeStaticAd()
        // The drawer is enabled only when isOnlyFragment is true; otherwise its setting is left as
        // it is.
        if (isOnlyFragment()) homeActivity?.setNavigationDrawerEnabled(true)
    }

    private fun initShowMapClick() {
        // The callback is created lazily, so repeated calls register the same instance.
        homeActivity?.setMapClickedCallback(onMapClickCallback)
    }

    private fun pauseStaticAd() {
        staticAdView?.pause()
    }

    private fun resumeStaticAd() {
        staticAdView?.resume()
    }

    protected fun initProfileFragment(baseProfileFragment: BaseProfileFragment) {
        // Without a context the fragment is not attached, so the profile is neither stored nor
        // shown.
        if (context != null) {
            activeProfileFragment = baseProfileFragment
            setProfileDependentViews(baseProfileFragment)
            baseProfileFragment.updateMap()
        }
    }

    protected fun setProfileDependentViews(baseProfileFragment: BaseProfileFragment?) {
        baseProfileFragment?.adjustTopViewsForBottomSheetState(bottomSheetBehavior?.state)
    }

    protected fun initBottomSheetBehavior(bottomSheetView: View) {
        val currentBottomSheetState = sharedViewModel.bottomSheetState.value

        // Dragging and settling are not resting positions, so they become half expanded, as does a
        // missing value. For example, a stored STATE_DRAGGING yields STATE_HALF_EXPANDED, while a
        // stored STATE_COLLAPSED is kept.
        var modifiedBottomSheetState =
            if (currentBottomSheetState == null || currentBottomSheetState == BottomSheetBehavior.STATE_SETTLING || currentBottomSheetState == BottomSheetBehavior.STATE_DRAGGING) {
                BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                currentBottomSheetState
            }

        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)

        sharedViewModel.bottomSheetState.value = modifiedBottomSheetState
        this.bottomSheetBehavior = bottomSheetBehavior

        // The base peek height is captured once, so each insets pass adds to the base and not to
        // an earlier result. For example, a 100 px peek with a 48 px bar gives 148 on every pass,
        // not 196 on the second.
        val initialPaddingBottom = bottomSheetBehavior?.getPeekHeight() ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(bottomSheetView) { v, insets ->
            // add system bottom to bottomSheet peekHeight
            val systemInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            this.bottomSheetBehavior?.setPeekHeight(initialPaddingBottom + systemInsets.bottom)

            insets
        }

        // With fitToContents off, the sheet gains a half expanded stop at HALF_EXPANDED_RATIO.
        bottomSheetBehavior?.setFitToContents(false)
        bottomSheetBehavior?.setGestureInsetBottomIgnored(true)
        bottomSheetBehavior?.setHalfExpandedRatio(HALF_EXPANDED_RATIO)

        // The callback is added before the state is assigned, so a change caused by that
        // assignment reaches onStateChanged.
        bottomSheetBehavior?.addBottomSheetCallback(bottomSheetCallback)
        // "setting" state to the last known state, to show persistent bottom sheet at the same position as last time
        bottomSheetBehavior?.state = modifiedBottomSheetState

        bottomSheetView.setOnTouchListener(bottomSheetOnTouchListener)
    }

    protected fun initStatusBar() {
        // Same rule as in onStateChanged: transparent unless expanded. A null state, meaning an
        // uninitialised sheet, also gives a transparent bar.
        setStatusBarTransparent(!(bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED))
    }

    protected fun initMap(expand: Boolean, mapTouchEnable: Boolean) {
        setMapTouchEnabled(mapTouchEnable)
        setContentExpanded(expand, true)
    }

    /**
     * Send didViewMap Analytics event
     */
    protected fun sendDidViewMap() {
        context?.apply {
            AnalyticsHelper.instance.didViewMap(this)
        }
    }

    protected fun setMapTouchEnabled(enabled: Boolean) {
        homeActivity?.let { activity ->
            activity.setMapTouchEnabled(enabled)
        }
    }

    protected fun setStatusBarTransparent(enable: Boolean) {
        homeActivity?.let { activity ->
            activity.setStatusBarTransparent(enable)
        }
    }

    internal fun setContentExpanded(expand: Boolean, setFullScreen: Boolean) {
        homeActivity?.let { activity ->
            activity.setContentExpanded(expand, setFullScreen)
        }

    }

    private val bottomSheetOnTouchListener by lazy {
        View.OnTouchListener { _, event ->
            bottomSheetGestureDetector.onTouchEvent(event)
        }
    }

    private val bottomSheetGestureDetector by lazy {
        GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down makes the touch listener consume the event, so the detector
            // keeps receiving the gesture and can detect the long press.
            override fun onDown(p0: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(p0: MotionEvent) {
                val bottomBehavior : BottomSheetBehavior<*>? = bottomSheetBehavior // store current behavior to avoid NullPointer

                // A long press toggles the sheet: collapsed goes to half expanded, and half
                // expanded or expanded go to collapsed. Dragging, settling and hidden are left
                // unchanged.
                bottomBehavior?.let {bh ->
                    if(bh.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        bh.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    } else if((bh.state == BottomSheetBehavior.STATE_HALF_EXPANDED || bh.state == BottomSheetBehavior.STATE_EXPANDED)) {
                        bh.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }
        })
    }

    private val bottomSheetCallback by lazy {
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Transient states are stored as well. initBottomSheetBehavior maps them back to
                // half expanded when it restores the sheet.
                sharedViewModel.bottomSheetState.value = newState
                activeProfileFragment?.adjustTopViewsForBottomSheetState(newState)

                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setMapTouchEnabled(false)
                        setContentExpanded(true, true)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        setMapTouchEnabled(true)
                        setContentExpanded(false, true)
                        // Collapsed is the state in which the map is in full view, so the map view
                        // event is sent only here.
                        sendDidViewMap()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        setMapTouchEnabled(false)
                        setContentExpanded(true, true)
                    }
                }

                setStatusBarTransparent(newState != BottomSheetBehavior.STATE_EXPANDED)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
    }


    private val onMapClickCallback by lazy {
        object : MapClickCallback {
            override fun onMapClick() {
                // Returns early so an already collapsed sheet is not set to collapsed again.
                if(bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) return
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Syncs the bottom sheet state in the view model with the current behavior state
     * and re-attaches the MapClickCallback, e.g. when the user returns to Home
     * from a child of home (Bottom sheet static tab).
     */
    fun resetVMBottomSheetStateAndMapClickCallback(): Int? {
        // postValue is asynchronous, so the view model may still hold the old state when this
        // method returns. The return value therefore comes straight from the behavior.
        if (sharedViewModel.bottomSheetState.value != bottomSheetBehavior?.state) {
            sharedViewModel.bottomSheetState.postValue(bottomSheetBehavior?.state)
        }
        initShowMapClick()
        return bottomSheetBehavior?.state
    }
}

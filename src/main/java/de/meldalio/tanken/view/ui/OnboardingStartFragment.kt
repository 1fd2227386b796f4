/*
 * Shows the first onboarding screen with two buttons, each handing off to the hosting
 * OnboardingActivity: one starts current-location setup with this fragment's positioning listener,
 * the other starts manual address entry. Clicks do nothing when the fragment is not hosted by an
 * OnboardingActivity.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding

class OnboardingStartFragment : Fragment() {
    /**
     * Internal so OnboardingPositioningListener can toggle it during positioning.
     */
    internal var onboardingButtonCurrentLocation: TextView? = null
    private var onboardingButtonManualLocation: TextView? = null
    /**
     * One instance per fragment, created on first click and stored by the activity for later
     * retries.
     */
    private val locationPositioningListener: LocationPositioningListener by lazy {
        OnboardingPositioningListener(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_onboarding_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onboardingButtonCurrentLocation = view.findViewById<TextView>(
            R.id.onboarding_button_current_location
        )?.apply {
            setOnClickListener {
                (activity as? OnboardingActivity)?.startCurrentLocationCreation(locationPositioningListener)
            }
        }
        onboardingButtonManualLocation = view.findViewById<TextView>(
            R.id.onboarding_button_manual_location
        )?.apply {
            setOnClickListener {
                (activity as? OnboardingActivity)?.startManualLocationCreation()
            }
        }
        // Bottom inset padding complements the activity, which pads only the top.
        view.findViewById<View>(R.id.onboarding_content_holder).setWindowInsetBottomPadding()
    }

    interface LocationPositioningListener {
        fun startedPositioning()
        fun finishedPositioning()
    }

    companion object {
        const val TAG = "OnboardingStartFragment"
    }
}

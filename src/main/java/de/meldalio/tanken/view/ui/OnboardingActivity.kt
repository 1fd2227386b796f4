/*
 * Hosts the onboarding flow in one fragment container: it starts with OnboardingStartFragment, and
 * fragments call its public methods to move through current-location or manual address setup
 * toward SettingsLocationFragment. On creation it checks the view model's selected profile and
 * skips straight to HomeActivity when a real profile exists. The current-location path chains the
 * location-setting check, the permission request and location updates, toggling the progress bar
 * and a stored LocationPositioningListener around the wait. The listener field is shared state:
 * calls passing null reuse the last one, which the settings-dialog result and the snackbar retry
 * rely on.
 */
package de.meldalio.tanken.view.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.viewmodel.OnboardingViewModel

class OnboardingActivity : BaseActivity() {
    private var root: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private val viewModel: OnboardingViewModel by lazy {
        ViewModelProvider(this).get(OnboardingViewModel::class.java)
    }
    /**
     * Kept across calls so retries that pass null still update the start fragment's button.
     */
    private var listener: OnboardingStartFragment.LocationPositioningListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        enableEdgeToEdge()
        root = findViewById(R.id.onboarding_root)
        progressBar = findViewById(R.id.onboarding_progress_bar)
        subscribeToViewModel()
        root?.let {
            // Only the top system-bar inset is applied here; the insets are returned as received,
            // so child views can still apply their own, such as the start fragment's bottom
            // padding.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                val systemBarsInsets = WindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.systemBars())
                view.updatePadding(top = systemBarsInsets.top)
                insets
            }
        }
        // After recreation the FragmentManager restores the current fragment itself, so the start
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_onboarding, OnboardingStartFragment(), OnboardingStartFragment.TAG)
                .commit()
        }
    }

    private fun subscribeToViewModel() {
        viewModel.getSelectedProfile()?.observeOnce(this) {
            // Ids -1 and 0 count as no stored profile; any other id skips onboarding.
            if (it != null && it.id != -1L && it.id != 0L) {
                startNext()
            }
        }
    }

    /**
     * A null argument leaves the previously stored listener in place.
     */
    fun startCurrentLocationCreation(locationPositioningListener: OnboardingStartFragment.LocationPositioningListener?) {
        locationPositioningListener?.let {
            listener = it
        }
        // Permissions are requested only while the location setting is on; otherwise the settings
        // dialog is shown instead.
        if (viewModel.isLocationSettingEnabled(this)) {
            requestLocationPermissions()
                ?.observeOnce(this) { checked ->
                    if (checked) {
                        // Disables the start button and shows the progress bar until the location
                        // result arrives.
                        listener?.startedPositioning()
                        progressBar?.isVisible = true
                        viewModel.startLocationUpdatesIfNecessary(this)
                            ?.observeOnce(this) {
                                listener?.finishedPositioning()
                                progressBar?.isVisible = false
                                // A non-null result continues in quick mode, but only while the
                                // start fragment is still shown, so a result arriving after the
                                // user has moved on does not push another screen.
                                if (it != null) {
                                    supportFragmentManager.findFragmentById(R.id.fragment_container_onboarding).let { fragment ->
                                        if (fragment is OnboardingStartFragment) {
                                            continueCurrentLocationCreation(true)
                                        }
                                    }
                                } else {
                                    // A null result means no location was found; the snackbar's
                                    // action retries this method.
                                    showSnackBar(R.string.location_failed_message)
                                }
                            }
                    }
                }
        } else {
            // request code of the location settings dialog, handled in onActivityResult
            viewModel.showLocationSettingsDialog(this, REQUEST_CODE_LOCATION_SETTINGS)
        }
    }

    fun continueCurrentLocationCreation(quick: Boolean) {
        showFragment(SettingsLocationFragment.forNewCurrentProfile(quick), "SettingsLocationFragment")
    }

    fun startManualLocationCreation() {
        // Resets the positioning UI in case a current-location attempt is still running.
        listener?.finishedPositioning()
        progressBar?.isVisible = false
        showFragment(AddressSearchFragment.forNewProfile(), "AddressSearchFragment")
    }

    fun continueManualLocationCreation(
            locality: String?,
            address: String?,
            latitude: Double?,
            longitude: Double?
    ) {
        showFragment(
                SettingsLocationFragment.forNewProfile(
                        locality,
                        address,
                        latitude,
                        longitude),
                "SettingsLocationFragment")
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        // Each step goes on the back stack so Back returns to the previous screen;
        // setCustomAnimations comes before replace so the enter, exit and pop animations apply to
        // it.
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right)
            .replace(R.id.fragment_container_onboarding, fragment, tag)
            .commit()
    }

    fun displaySearchFragment(sourceFragment: Fragment, requestCode: Int) {
        // setTargetFragment links the search screen to sourceFragment under requestCode so the
        // chosen address can be handed back to it.
        showFragment(AddressSearchFragment.forEdit().apply {
            setTargetFragment(sourceFragment, requestCode)
        }, "AddressSearchFragment")
    }

    private fun startNext() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes onboarding from the task, so Back from HomeActivity does not return
        // here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_LOCATION_SETTINGS is the request code passed to the settings dialog above;
        // when it returns OK, the flow restarts with the stored listener.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS && resultCode == RESULT_OK) {
            startCurrentLocationCreation(null)
        }
    }

    private fun showSnackBar(@StringRes stringRes: Int) {
        // root is assigned in onCreate, so this must not run before it.
        Snackbar.make(
            root!!,
            stringRes,
            Snackbar.LENGTH_LONG
        )
            .apply {
                view.setBackgroundColor(ContextCompat.getColor(this@OnboardingActivity, R.color.fuel_log_snackbar_background))
                // Keeps the snackbar from being lifted by the bottom gesture inset.
                setGestureInsetBottomIgnored(true)
                setActionTextColor(ContextCompat.getColor(this@OnboardingActivity, R.color.on_surface_white))
                setAction(R.string.location_failed_action) {
                    startCurrentLocationCreation(null)
                }
                show()
            }
    }
}

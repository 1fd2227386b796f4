/*
 * Startup screen that checks the network on each resume, starts the view model's API requests, and
 * reacts to the view model's splash state by opening the update, onboarding or home screen or by
 * showing an error dialog. Every navigation goes through one ContinueRunnable, which starts the
 * chosen activity and finishes this one only while it is still alive. Only one error dialog is
 * kept at a time, and each new error replaces the previous one.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.SplashViewModel
import de.meldalio.tanken.viewmodel.states.SplashLoadingState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class SplashActivity : FragmentActivity() {
    /**
     * Created lazily on first access, which happens inside setUpListeners.
     */
    private val viewModel: SplashViewModel by lazy { ViewModelProvider(this)[SplashViewModel::class.java] }
    private val continueHandler = Handler()
    /**
     * Reused for every navigation; startNext sets its intent before running it.
     */
    private val continueRunnable = ContinueRunnable(this)
    /**
     * Kept so that a later error or a successful check can dismiss the dialog being shown.
     */
    private var errorDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setUpListeners()
        // Skipped only on API level 31 (S); the exit listener is empty.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.S) {
            val splashScreen = installSplashScreen()
            splashScreen.setOnExitAnimationListener { }
        }
        setContentView(R.layout.activity_splash)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen checks the connection again.
        fetchData()
    }

    override fun onPause() {
        super.onPause()
        // Drops any queued continue callback while the activity is not in the foreground.
        continueHandler.removeCallbacks(continueRunnable)
    }

    private fun setUpListeners() {
        lifecycleScope.launch {
            // distinctUntilChanged skips a state equal to the previous one, and collectLatest
            // cancels handling of an older state when a newer one arrives; all other states are
            // ignored.
            viewModel.splashScreenState.distinctUntilChanged().collectLatest { state ->
                when (state) {
                    is SplashLoadingState.StartUpdateActivity -> startUpdateRequired()
                    is SplashLoadingState.ShowWrongDataError -> showDataErrorDialog()
                    is SplashLoadingState.ContinueStartupProcess -> continueStartupChecks(state.profiles)
                    else -> {}
                }
            }
        }
    }

    /**
     * The first LOCATION profile ends the loop: the result of the selection init is awaited once,
     * true opens home as an existing user and false finishes; a null result leaves the screen as
     * is. With an empty list or no LOCATION profile, the user goes to onboarding.
     */
    fun continueStartupChecks(profileList: List<Profile>) {
        for (profile in profileList) {
            if (profile.type == ProfileType.LOCATION) {
                val selectedProfile = viewModel.initSelectedProfile()
                selectedProfile?.observeOnce(this) { success ->
                    if (success) {
                        viewModel.setExistingUserSinceMonthlyLogUpdate(true)
                        startHome()
                    } else {
                        finish()
                    }
                }
                return
            }
        }
        viewModel.setExistingUserSinceMonthlyLogUpdate(false)
        startOnboarding()
    }

    private fun fetchData() {
        // On a connection, any shown error is cleared and the requests start, and their outcome
        // comes back through splashScreenState.
        viewModel.getNetworkConnectionAvailable(this).observeOnce(this) { isConnected ->
            if (isConnected) {
                dismissErrorDialog()
                viewModel.startApiRequests()
            } else {
                showNoInternetErrorDialog()
            }
        }
    }

    private fun startOnboarding() {
        startNext(Intent(this, OnboardingActivity::class.java))
    }

    private fun startHome() {
        startNext(Intent(this, HomeActivity::class.java))
    }

    /**
     * Runs the runnable at once on the main thread instead of posting it.
     */
    private fun startNext(intent: Intent) {
        continueHandler.removeCallbacks(continueRunnable)
        continueRunnable.intent = intent
        continueRunnable.run()
    }

    fun showDataErrorDialog() {
        this.dismissErrorDialog()
        val builder = this.getBasicAlertDialogBuilder(R.string.error_dialog_message_no_data)
        // Retry repeats the whole connectivity check.
        builder?.setPositiveButton(R.string.dialog_button_retry) { _, _ -> this.fetchData() }
        this.errorDialog = builder?.create()
        this.errorDialog?.setCanceledOnTouchOutside(false)
        this.errorDialog?.show()
    }

    /**
     * This dialog has only Cancel, which finishes; recovery happens on the next onResume.
     */
    private fun showNoInternetErrorDialog() {
        this.dismissErrorDialog()
        val builder = this.getBasicAlertDialogBuilder(R.string.error_dialog_message_no_internet)
        this.errorDialog = builder?.create()
        this.errorDialog?.setCanceledOnTouchOutside(false)
        this.errorDialog?.show()
    }

    private fun getBasicAlertDialogBuilder(message: Int): AlertDialog.Builder? {
        // Returns null once the activity is finishing or destroyed, and the callers' safe calls
        // then skip creating and showing a dialog.
        if (!this.isFinishing && !this.isDestroyed) {
            return AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_button_cancel) { _, _ -> this.finish() }
                .setCancelable(false)
        }
        return null
    }

    private fun dismissErrorDialog() {
        this.errorDialog?.let {
            // The reference is cleared only if the dialog was showing; a hidden one stays
            // referenced until it is replaced.
            if (it.isShowing) {
                it.dismiss()
                this.errorDialog = null
            }
        }
    }

    override fun onBackPressed() {
        this.finish()
        super.onBackPressed()
    }

    fun startUpdateRequired() {
        startNext(Intent(this, UpdateRequiredActivity::class.java))
    }

    private class ContinueRunnable(private val activity: Activity) : Runnable {
        var intent: Intent? = null

        override fun run() {
            val intent = intent
            // Guards against a second navigation after the activity has finished, and against
            // running before an intent is set.
            if (!activity.isFinishing && !activity.isDestroyed && intent != null) {
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}

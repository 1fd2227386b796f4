/*
 * Holds app-wide consent and telvador subscription state as StateFlows in a companion object and
 * builds the consent dialogs that change that state. initialize must run first: it builds the
 * TelvaDor client and registers an observer. State from that observer, from assignTelvaDorState
 * and from telvaDorLogin is mapped onto three flows: consent, login and active subscription.
 * getConsent returns a MelsalixConsent whose listener overlays the consent UI on the activity's
 * content view, reopens the privacy manager while too few categories are accepted, and records
 * failures in Crashlytics.
 */
package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.ActionType
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.melsalix.adIntegration.MelsalixConsent
import com.melsalix.adIntegration.MelsalixConsentListener

import de.telvador.lib.TelvaDor
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.exceptions.GeneralNonFatalExceptions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConsentAndCPHelper {

    companion object {

        private const val TAG = "ConsentHelper"


        /**
         * Readable inside the module, but only initialize assigns it.
         */
        internal var telvaDor: TelvaDor? = null
            private set
        /**
         * Three states: null means unknown, true means given, false means refused. Writers are
         * setConsentGiven, an Authenticated state, the end or failure of a consent dialog, the
         * login outcome, and logout, which resets it to null.
         */
        private val isConsentGiven =
            MutableStateFlow<Boolean?>(null)
        private val _isTelvadorSubActive =
            MutableStateFlow<Boolean?>(null)

        val isTelvadorSubActive = _isTelvadorSubActive.asStateFlow()

        private val _telvadorLoginState = MutableStateFlow(false)

        val telvadorLoginState = _telvadorLoginState.asStateFlow()

        /**
         * Passes recoverFromError=true and isTelvaDorInit=false, so Initializing leaves every flow
         * unchanged and Error schedules a recovery instead of clearing the flags.
         */
        private val telvaDorObserver = object : TelvaDor.Observer {
            override fun onNewState(state: TelvaDor.State) {

                checkTelvaDorState(state, true, false)
            }
        }

        /**
         * Unauthenticated clears login and subscription but leaves consent alone. Authenticated
         * copies hasValidSubscription into both subscription and consent and marks login true. For
         * example, Authenticated with hasValidSubscription=false gives subscription false, consent
         * false and login true.
         */
        private fun checkTelvaDorState(
            state: TelvaDor.State,
            recoverFromError: Boolean,
            isTelvaDorInit: Boolean
        ) {
            when (state) {
                TelvaDor.State.Initializing -> {
                    if (isTelvaDorInit) {
                        _telvadorLoginState.value = false
                        _isTelvadorSubActive.value = false
                    }
                }
                TelvaDor.State.Unauthenticated -> {
                    _telvadorLoginState.value = false
                    _isTelvadorSubActive.value = false
                }
                is TelvaDor.State.Authenticated -> {
                    _isTelvadorSubActive.value = state.hasValidSubscription
                    isConsentGiven.value = state.hasValidSubscription

                    _telvadorLoginState.value = true
                }
                is TelvaDor.State.Error -> {
                    // Every Error is recorded, whichever branch follows.
                    FirebaseCrashlytics.getInstance().recordException(state.exception)
                    if (recoverFromError) {
                        // Runs on the main looper 500 ms later and reads telvaDor at that moment,
                        // so a null client by then skips the recovery.
                        Handler(Looper.getMainLooper()).postDelayed({
                            telvaDor?.recoverFromError()
                        }, 500)
                    } else {
                        _isTelvadorSubActive.value = false
                        _telvadorLoginState.value = false
                    }
                }
            }
        }

        /**
         * A missing client or a null state clears both flags. Otherwise this passes
         * recoverFromError=false and isTelvaDorInit=true, so Initializing and Error also clear the
         * flags instead of waiting or retrying.
         */
        fun assignTelvaDorState() {
            if (telvaDor?.state == null) {
                _isTelvadorSubActive.value = false
                _telvadorLoginState.value = false
                return
            }
            telvaDor?.state?.let {
                checkTelvaDorState(it, false, true)
            }
        }

        internal fun observeConsentGiven(): StateFlow<Boolean?> {
            return isConsentGiven.asStateFlow()
        }

        fun setConsentGiven(isGiven: Boolean?) {
            isConsentGiven.value = isGiven
        }

        /**
         * Until this runs, telvaDor is null and every telvaDor call here does nothing.
         */
        fun initialize(applicationContext: Context) {
            val assetManager = applicationContext.resources


            // Configuration comes from the raw resource stream opened here.
            telvaDor = TelvaDor.Builder()
                .context(applicationContext)
                .configurationFile(assetManager.openRawResource(R.raw.telvador_configuration))
                .build()

            // unregisterObserver removes this same object, so calling initialize twice registers
            // the shared observer on a second client.
            telvaDor?.registerObserver(telvaDorObserver)

        }

        /**
         * Only builds the consent object; the caller decides how to start it, as the calls to
         * collect and showPrivacyManager below do. setConsentOnFinish controls whether finishing
         * or failing writes isConsentGiven, and isPrivacyManagerRequest only changes the error
         * label.
         */
        fun getConsent(
            activity: Activity,
            isPrivacyManagerRequest: Boolean,
            setConsentOnFinish: Boolean,
            callbackOnFinished: (() -> Unit)? = null,
            handlePrivacyManagerBackButton: Boolean = false,
            callbackOnFailure: (() -> Unit)? = null
        ): MelsalixConsent {

            // Shared by the listener callbacks: created when the UI is ready and removed when it
            // finishes or when consent is ready.
            var consentBackgroundView: View? = null
            val rootAppLayout = activity.findViewById<ViewGroup>(android.R.id.content)

            return MelsalixConsent(
                activity,
                object : MelsalixConsentListener {
                    override fun OnConsentUIReady(view: View?) {
                        // Only a view that has no parent yet is inserted. The background is added
                        // before the consent view, so the consent view is drawn above it within
                        // the content view.
                        if (view?.parent == null && view != null) {
                            consentBackgroundView = LinearLayout(activity)
                                .apply {
                                    setBackgroundColor(
                                        activity.resources.getColor(
                                            R.color.surface_white,
                                            null
                                        )
                                    )
                                    layoutParams =
                                        ViewGroup.MarginLayoutParams(
                                            ViewGroup.MarginLayoutParams.MATCH_PARENT,
                                            ViewGroup.MarginLayoutParams.MATCH_PARENT
                                        )
                                }
                            view.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.MarginLayoutParams.MATCH_PARENT
                                )
                            view.updateBottomAndTopMarginWithSystemInsets()
                            view.bringToFront()
                            rootAppLayout.addView(consentBackgroundView)
                            rootAppLayout.addView(view)
                        }
                    }

                    override fun OnConsentUIFinished(view: View?) {
                        // Removal happens only while the consent view is still attached.
                        if (view?.parent != null) {
                            rootAppLayout.removeView(consentBackgroundView)
                            rootAppLayout.removeView(view)
                        }
                    }

                    override fun OnConsentReady(consent: SPConsents) {
                        // Null when any step of the GDPR chain is missing, and then it counts as
                        // finished.
                        val spconsent =
                            consent.gdpr?.consent?.acceptedCategories?.size

                        // Fewer than 10 accepted categories: reopen the privacy manager
                        if (spconsent != null && spconsent < 10) {
                            // With 7 accepted categories, this waits 50 ms and then shows the
                            // privacy manager again with setConsentOnFinish and back-button
                            // handling on. callbackOnFailure is not passed along, so a later
                            // failure there calls nothing. With 12 categories, the else branch
                            // runs instead.
                            Handler(Looper.getMainLooper()).postDelayed({
                                getConsent(
                                    activity,
                                    isPrivacyManagerRequest = true,
                                    setConsentOnFinish = true,
                                    callbackOnFinished = callbackOnFinished,
                                    handlePrivacyManagerBackButton = true
                                ).showPrivacyManager()
                            }, 50)
                        } else {
                            if (callbackOnFinished != null) {
                                callbackOnFinished()
                            }
                            if (setConsentOnFinish) {
                                isConsentGiven.value = true
                            }
                            // Removes only the background; the consent view itself is removed in
                            // OnConsentUIFinished.
                            rootAppLayout.removeView(consentBackgroundView)
                        }
                    }

                    override fun OnError(error: Throwable?) {
                        if (setConsentOnFinish) {
                            isConsentGiven.value = false
                        }
                        if (callbackOnFailure != null) {
                            callbackOnFailure()
                        }


                        // A privacy manager request with a null error is recorded as "Privacy
                        // Manager Request: Unknown cause". With a non-null error the label stays
                        // plain and the error becomes the cause.
                        var requestStr = if (isPrivacyManagerRequest) {
                            "Privacy Manager Request"
                        } else {
                            "Consent Request"
                        }

                        requestStr = if (error == null) {
                            "$requestStr: Unknown cause"
                        } else {
                            requestStr
                        }

                        val consentException =
                            GeneralNonFatalExceptions.ConsentException(requestStr, error)
                        FirebaseCrashlytics.getInstance().recordException(consentException)
                    }

                    override fun onAction(
                        view: View,
                        consentAction: ConsentAction
                    ): ConsentAction {

                        when (consentAction.actionType) {
                            // When handling is on, dismissing the privacy manager starts a fresh
                            // consent request (not a privacy manager request) after 50 ms, passing
                            // on both callbacks.
                            ActionType.PM_DISMISS -> {
                                if (handlePrivacyManagerBackButton) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        getConsent(
                                            activity,
                                            isPrivacyManagerRequest = false,
                                            setConsentOnFinish = true,
                                            callbackOnFinished = callbackOnFinished,
                                            handlePrivacyManagerBackButton = true,
                                            callbackOnFailure = callbackOnFailure
                                        ).collect()
                                    }, 50)
                                }
                            }
                            // CUSTOM actions start the telvador login flow.
                            ActionType.CUSTOM -> {
                                telvaDorLogin(activity, callbackOnFinished)
                            }
                            else -> {}
                        }

                        // The action is returned unchanged, so the listener only reacts and never
                        // alters what the consent library does next.
                        return consentAction
                    }
                }
            )
        }

        fun getMessageLanguage(context: Context): MessageLanguage {
            // Only the first entry of the configured locale list counts.
            val systemLocale = context.resources.configuration.locales.get(0)

            // Compares the locale's language, ignoring case, with the value of
            // MessageLanguage.GERMAN; anything else gets English.
            return if (systemLocale.language.equals(MessageLanguage.GERMAN.value, ignoreCase = true)) {
                MessageLanguage.GERMAN
            } else {
                MessageLanguage.ENGLISH
            }
        }

        /**
         * Null until initialize has run.
         */
        fun getTelvaDorState(): TelvaDor.State? {
            return telvaDor?.state
        }

        fun logoutFromTelvaDor() {
            telvaDor?.logout()
            // Consent returns to null, the unknown state, while both telvador flags become
            // false.
            isConsentGiven.value = null
            _isTelvadorSubActive.value = false
            _telvadorLoginState.value = false
        }

        /**
         * Has no effect on the flows; their values stay as they were.
         */
        fun unregisterObserver() {
            telvaDor?.unregisterObserver(telvaDorObserver)
        }

        /**
         * Unlike checkTelvaDorState, both Unauthenticated and Error set consent to false here as
         * well as clearing login and subscription. Initializing changes nothing.
         */
        fun telvaDorLogin(
            activity: Activity,
            callbackOnFinished: (() -> Unit)? = null
        ) {
            telvaDor?.authenticate(
                activity.applicationContext,
                object : TelvaDor.AuthenticationCallback {

                    override fun onSuccess(state: TelvaDor.State) {
                        when (state) {
                            TelvaDor.State.Initializing -> {

                            }

                            TelvaDor.State.Unauthenticated -> {
                                isConsentGiven.value = false
                                _telvadorLoginState.value = false
                                _isTelvadorSubActive.value = false
                            }
                            is TelvaDor.State.Authenticated -> {

                                _isTelvadorSubActive.value = state.hasValidSubscription
                                _telvadorLoginState.value = true
                                isConsentGiven.value = state.hasValidSubscription
                            }

                            is TelvaDor.State.Error -> {
                                _isTelvadorSubActive.value = false
                                isConsentGiven.value = false
                                _telvadorLoginState.value = false
                            }
                        }
                    }

                    // A failure falls back to a plain consent request only when callbackOnFinished
                    // was given; otherwise it leaves every flow untouched.
                    override fun onFailure(exception: Throwable) {
                        callbackOnFinished?.let {
                            getConsent(
                                activity,
                                false,
                                setConsentOnFinish = true,
                                callbackOnFinished = it
                            ).collect()
                        }
                    }
                }
            )
        }
    }
}

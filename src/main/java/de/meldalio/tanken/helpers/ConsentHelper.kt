/*
 * Builds a consent dialog for an activity and reports its outcome through a LiveData shared across
 * the process. getConsent creates a MelsalixConsent whose listener attaches the UI view to the
 * activity's content root when ready and detaches it when finished. On success or error it can
 * post true or false to consentLiveData, and then runs the optional callback. getMessageLanguage
 * picks the dialog language from the device locale.
 */
package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.melsalix.adIntegration.MelsalixConsent
import com.melsalix.adIntegration.MelsalixConsentListener

class ConsentHelper {
    companion object{
        private const val TAG = "ConsentHelper"

        /**
         * Starts with no value, so observers get nothing until a result is posted; postValue also
         * allows posting from a background thread.
         */
        private val consentLiveData: MutableLiveData<Boolean> = MutableLiveData()

        /**
         * Read-only view of the same object, so outside callers can observe the result but cannot
         * post to it.
         */
        private val isConsentGiven: LiveData<Boolean> = consentLiveData

        fun isConsentGiven(): LiveData<Boolean>{
            return isConsentGiven
        }

        internal fun observeConsentGiven(): LiveData<Boolean>{
            return consentLiveData
        }


        fun getConsent(activity: Activity, setConsentOnFinish: Boolean, callbackOnFinished: (() -> Unit)? = null): MelsalixConsent {

            val melsalixConsent = MelsalixConsent(activity, object: MelsalixConsentListener{
                override fun OnConsentUIReady(v: View?) {
                    // Adding only a view with no parent avoids addView throwing for a view that is
                    // already attached.
                    if(v?.parent == null){
                        activity.findViewById<ViewGroup>(android.R.id.content).addView(v)
                    }
                }

                override fun OnConsentUIFinished(v: View?) {
                    if(v?.parent != null){
                        activity.findViewById<ViewGroup>(android.R.id.content).removeView(v)
                    }
                }

                override fun OnConsentReady(c: SPConsents) {
                    // With setConsentOnFinish false, nothing is posted and only the callback runs;
                    // the error path below posts false under the same rule.
                    if(setConsentOnFinish) {
                        consentLiveData.postValue(true)
                    }
                    callbackOnFinished?.invoke()
                }

                override fun OnError(error: Throwable?) {
                    if(setConsentOnFinish){
                        consentLiveData.postValue(false)
                    }
                    callbackOnFinished?.invoke()
                }

                // Returns the action unchanged, so every user choice passes through as given.
                override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
                    return consentAction
                }
            })

            return melsalixConsent
        }

        fun getMessageLanguage(context: Context): MessageLanguage{
             // Only the primary locale's language is compared; any language other than a
             // case-insensitive match with GERMAN.value falls back to English.
             if(context.resources.configuration.locales[0].language.equals(MessageLanguage.GERMAN.value, ignoreCase = true)){
                 return MessageLanguage.GERMAN
             }else{
                 return MessageLanguage.ENGLISH
             }
        }
    }
}

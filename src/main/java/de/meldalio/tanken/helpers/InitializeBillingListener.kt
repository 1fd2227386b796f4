/*
 * Receives the billing client's connection callbacks: a successful setup starts the product and
 * purchase queries, a failed one is logged and signalled as finished, and a dropped connection
 * starts a new attempt.
 */
package de.meldalio.tanken.helpers

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class InitializeBillingListener : BillingClientStateListener {

    var resultLiveData: MutableLiveData<Unit>? = null

    override fun onBillingSetupFinished(setupBillingResult: BillingResult) {
        if (setupBillingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            SubscriptionHelper.logError(setupBillingResult.debugMessage)
            resultLiveData?.postValue(Unit)
        } else {
            SubscriptionHelper.fetchAllSubscriptions(resultLiveData)
        }

        // Drops the result holder after one setup, so a later callback after a reconnect cannot
        // signal the same caller again.
        resultLiveData?.let {
            resultLiveData = null
        }
    }

    override fun onBillingServiceDisconnected() {
        SubscriptionHelper.connectToBilling()
    }
}

/*
 * Keeps the app's subscription state in one process-wide companion object, backed by the Play
 * Billing client and the default shared preferences. initialize must run before anything else,
 * because it sets the lateinit client and preferences, restores the last active subscription and
 * returns a LiveData that is posted when setup finishes or fails. Connection goes through
 * InitializeBillingListener, which calls back into fetchAllSubscriptions; that leads to
 * fetchPurchases and then processPurchases. Purchases are signature-checked, acknowledged if
 * needed and kept in memory, and the newest known one becomes the active subscription, mirrored to
 * preferences and activeSkuIdLive.
 */
package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class SubscriptionHelper {

    companion object {
        private const val TAG = "SubscriptionHelper"

        /**
         * The same three keys must be used by saveToPreferences, clearPreference and
         * loadFromPreferences.
         */
        private const val PREF_ACTIVE_SUBSCRIPTION_SKU_ID = "pref-active-subscription-sku-id"
        private const val PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TOKEN = "pref-active-subscription-purchase-token"
        private const val PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TIME = "pref-active-subscription-purchase-time"

        // subscription SKU -> period in months
        private val SKU_ID_PERIOD_MAP = mapOf(
            "live.sub.one.month" to 1,
            "live.sub.six.month" to 6,
            "live.sub.twelve.month" to 12
        )

        private lateinit var billingClient: BillingClient
        private lateinit var sharedPreferences: SharedPreferences
        /**
         * Product details keyed by SKU; mutableMapOf keeps insertion order, so after
         * fetchAllSubscriptions the subscriptions list runs from cheapest to most expensive.
         */
        private val localSkuDetailsList: MutableMap<String, SkuDetails> = mutableMapOf()
        /**
         * Valid purchases saved by savePurchase, keyed by SKU, and emptied at the start of every
         * processPurchases pass.
         */
        private val localPurchasesList: MutableMap<String, Purchase> = mutableMapOf()
        val subscriptions: List<SkuDetails>
            get() = localSkuDetailsList.values.toList()

        /**
         * The active subscription fields are restored from preferences in initialize and changed
         * only through saveActivePurchase or clearActivePurchase.
         */
        private var activeSubscriptionSkuId: String? = null
        val activeSkuId: String? get() = activeSubscriptionSkuId
        private var activeSubscriptionPurchaseToken: String? = null
        private var activeSubscriptionPurchaseTime: Long? = null

        private val activeSkuIdLiveData = MutableLiveData<String?>()
        val activeSkuIdLive: LiveData<String?> get() = activeSkuIdLiveData

        /**
         * Set when any processed purchase is pending, and cleared only by
         * setPendingPurchasesShown, not by a later pass that finds none pending.
         */
        private var shouldShowPendingPurchaseDialog: Boolean = false
        fun shouldShowPendingPurchases(): Boolean = shouldShowPendingPurchaseDialog
        /**
         * True as soon as any valid purchase has been saved in the current pass, including one
         * whose SKU has no entry in the period map.
         */
        val isSubscriptionActive: Boolean get() = !localPurchasesList.isEmpty()
        /**
         * Null when no subscription is active or its SKU is not in the map; live.sub.six.month
         * gives 6.
         */
        val periodForActiveSubscription: Int?
            get() = SKU_ID_PERIOD_MAP[activeSubscriptionSkuId]

        /**
         * Handles the results of flows launched by startPurchaseFlow: an OK result processes the
         * returned list (nothing happens if it is null), an already-owned item re-queries all
         * purchases, and other codes are only logged.
         */
        private val purchaseListener: PurchasesUpdatedListener by lazy {
            PurchasesUpdatedListener { billingResult: BillingResult, list: List<Purchase>? ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> list?.let { processPurchases(it.toSet()) }
                    BillingClient.BillingResponseCode.USER_CANCELED -> logError("User canceled purchase")
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> fetchPurchases()
                    else -> logError(billingResult.debugMessage)
                }
            }
        }

        /**
         * One listener is shared by all connection attempts, so each connectToBilling call
         * replaces the result holder it will signal.
         */
        private val initializeBillingListener: InitializeBillingListener by lazy { InitializeBillingListener() }

        fun initialize(context: Context): LiveData<Unit> {
            // Registers the observer that re-queries purchases when the app returns from the
            // background.
            ProcessLifecycleOwner.get().lifecycle.addObserver(SubscriptionLifecycleListener())
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Restoring the cached subscription first lets activeSkuIdLive report it before
            // billing answers.
            loadFromPreferences()
            activeSkuIdLiveData.postValue(activeSubscriptionSkuId)

            // Pending purchases are enabled on the client; in processPurchases a PENDING purchase
            // only sets the dialog flag.
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchaseListener)
                .build()
            // Posted when the connection, product query and purchase processing finish, or at the
            // first failure along the way.
            val result = MutableLiveData<Unit>()
            connectToBilling(result)
            return result
        }

        fun startPurchaseFlow(
            activity: Activity,
            skuDetails: SkuDetails
        ) {
            // Without subscription support no flow starts, and the caller receives no result.
            if (!areSubscriptionsSupported()) {
                logError("Device does not support subscriptions")
                return
            }
            val buildParams: BillingFlowParams.Builder =
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
            // When both an active SKU and its token are stored, the flow replaces that
            // subscription immediately, without proration, instead of adding a second one.
            activeSubscriptionSkuId?.let { oldSkuId ->
                activeSubscriptionPurchaseToken?.let { oldPurchaseToken ->
                    buildParams.setOldSku(oldSkuId, oldPurchaseToken)
                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                }
            }
            val billingParams = buildParams.build()
            billingClient.launchBillingFlow(activity, billingParams)
        }

        /**
         * Reflects only the purchases saved by the latest processing pass.
         */
        fun isSubscriptionPurchased(skuDetails: SkuDetails): Boolean {
            return localPurchasesList[skuDetails.sku] != null
        }

        fun getActivePurchaseTimeForSkuId(skuId: String): Long? {
            // Returns the time only for the active SKU; any other SKU, or no active subscription,
            // gives null.
            return if(skuId == activeSubscriptionSkuId) activeSubscriptionPurchaseTime else null
        }

        fun setPendingPurchasesShown() {
            shouldShowPendingPurchaseDialog = false
        }

        internal fun connectToBilling(resultLiveData: MutableLiveData<Unit>? = null) {
            // If already connected, the caller is signalled at once and products and purchases are
            // not queried again.
            if (billingClient.isReady) {
                resultLiveData?.postValue(Unit)
                return
            }

            // The holder must be set before startConnection, because the listener reads it in its
            // setup callback.
            initializeBillingListener.resultLiveData = resultLiveData
            billingClient.startConnection(initializeBillingListener)
        }

        /**
         * Runs after a successful connection and queries every SKU in the period map as a
         * subscription.
         */
        internal fun fetchAllSubscriptions(resultLiveData: MutableLiveData<Unit>?) {
            val queryParams = SkuDetailsParams.newBuilder()
                .setSkusList(SKU_ID_PERIOD_MAP.keys.toList())
                .setType(BillingClient.SkuType.SUBS)
                .build()
            billingClient.querySkuDetailsAsync(queryParams) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    logError(billingResult.debugMessage)
                    resultLiveData?.postValue(Unit)
                    return@querySkuDetailsAsync
                }

                // Cleared only after a successful query, so a failed query leaves the previous
                // product list in place.
                localSkuDetailsList.clear()
                // Inserting in price order sets the map order; a price of 1990000 micros comes
                // before 9990000.
                skuDetailsList?.sortedBy { it.priceAmountMicros }?.forEach {
                    localSkuDetailsList[it.sku] = it
                }
                fetchPurchases(resultLiveData)
            }
        }

        private fun fetchPurchases(resultLiveData: MutableLiveData<Unit>? = null) {
            if (!areSubscriptionsSupported()) {
                logError("Device does not support subscriptions")
                resultLiveData?.postValue(Unit)
                return
            }
            // Uses the synchronous purchase query for subscriptions, so the result is available on
            // the next line.
            val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                logError(result.billingResult.debugMessage)
                resultLiveData?.postValue(Unit)
                return
            }

            result.purchasesList?.let {
                processPurchases(it.toSet(), resultLiveData)
            }
        }

        private fun areSubscriptionsSupported(): Boolean {
            val billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            val isSupportedSuccessfully =
                billingResult.responseCode == BillingClient.BillingResponseCode.OK
            return isSupportedSuccessfully
        }

        /**
         * Any exception thrown during verification counts as an invalid signature, and the
         * purchase is then skipped.
         */
        private fun isSignatureValid(purchase: Purchase): Boolean {
            return try {
                SecurityHelper.verifyPurchase(purchase.originalJson, purchase.signature)
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Rebuilds the purchase state from a full purchase set: only PURCHASED entries with a
         * valid signature are kept, and completion waits until every kept purchase is either saved
         * or has failed acknowledgement.
         */
        private fun processPurchases(purchasesResult: Set<Purchase>, resultLiveData: MutableLiveData<Unit>? = null) {
            localPurchasesList.clear()
            var validPurchases = HashSet<Purchase>(purchasesResult.size)

            purchasesResult.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && isSignatureValid(it)) {
                    validPurchases.add(it)
                } else if (it.purchaseState == Purchase.PurchaseState.PENDING ) {
                    shouldShowPendingPurchaseDialog = true
                }
            }

            // With no valid purchase, the active subscription and its stored copy are both
            // cleared.
            if (validPurchases.isEmpty()) {
                clearActivePurchase()
                finishPurchaseProcessing(resultLiveData)
            } else {
                // Expects one check per kept purchase; with three, two already acknowledged ones
                // check immediately and the third checks in its acknowledge callback, which brings
                // the count to three and finishes processing.
                val checkCounter = CheckCounter(validPurchases.size) {
                    finishPurchaseProcessing(resultLiveData)
                }

                validPurchases.forEach { purchase ->
                    if (purchase.isAcknowledged) {
                        savePurchase(purchase)
                        checkCounter.check()
                    } else {
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // A purchase whose acknowledgement fails is not saved, but it still counts
                        // so that processing can finish.
                        billingClient.acknowledgePurchase(params) { result ->
                            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                                logError("Failed to acknowledge purchase: ${result.debugMessage}")
                            } else {
                                savePurchase(purchase)
                            }
                            checkCounter.check()
                        }
                    }
                }
            }
        }

        private fun savePurchase(
            purchase: Purchase
        ) {
            // Only SKUs in the period map can become active, and a purchase replaces the active
            // one only if it is not older: with a stored time of 100, purchases at 100 or 200 win,
            // while one at 50 does not.
            if (SKU_ID_PERIOD_MAP.keys.contains(purchase.sku) && (activeSubscriptionPurchaseTime == null || activeSubscriptionPurchaseTime!! <= purchase.purchaseTime)) {
                saveActivePurchase(purchase)
            }

            localPurchasesList[purchase.sku] = purchase
        }

        /**
         * Keeps memory and preferences in step; apply writes the preferences asynchronously.
         */
        private fun saveActivePurchase(purchase: Purchase) {
            activeSubscriptionSkuId = purchase.sku
            activeSubscriptionPurchaseToken = purchase.purchaseToken
            activeSubscriptionPurchaseTime = purchase.purchaseTime
            saveToPreferences(purchase.sku, purchase.purchaseToken, purchase.purchaseTime)
        }

        private fun clearActivePurchase() {
            activeSubscriptionSkuId = null
            activeSubscriptionPurchaseToken = null
            activeSubscriptionPurchaseTime = null
            clearPreference()
        }

        private fun loadFromPreferences() {
            activeSubscriptionSkuId = sharedPreferences.getString(PREF_ACTIVE_SUBSCRIPTION_SKU_ID, null)
            activeSubscriptionPurchaseToken = sharedPreferences.getString(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TOKEN, null)
            // A value of -1 marks a missing time and is restored as null.
            val time = sharedPreferences.getLong(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TIME, -1)
            activeSubscriptionPurchaseTime = if(time != -1L) time else null
        }

        private fun saveToPreferences(
            subscriptionSkuId: String,
            subscriptionPurchaseToken: String,
            subscriptionPurchaseTime: Long
        ) {
            with(sharedPreferences.edit()) {
                putString(PREF_ACTIVE_SUBSCRIPTION_SKU_ID, subscriptionSkuId)
                putString(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TOKEN, subscriptionPurchaseToken)
                putLong(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TIME, subscriptionPurchaseTime)
                apply()
            }
        }

        private fun clearPreference() {
            with(sharedPreferences.edit()) {
                remove(PREF_ACTIVE_SUBSCRIPTION_SKU_ID)
                remove(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TOKEN)
                remove(PREF_ACTIVE_SUBSCRIPTION_PURCHASE_TIME)
                apply()
            }
        }

        /**
         * Observers are updated before the caller is signalled.
         */
        private fun finishPurchaseProcessing(resultLiveData: MutableLiveData<Unit>? ) {
            notifyActiveSkuIdObservers()
            resultLiveData?.postValue(Unit)
        }

        private fun notifyActiveSkuIdObservers() {
            // Posts only on a change, measured against the LiveData's current value.
            if (activeSkuIdLiveData.value != activeSubscriptionSkuId) {
                activeSkuIdLiveData.postValue(activeSubscriptionSkuId)
            }
        }

        internal fun logError(errorMessage: String?) {
            // A null or empty message is logged as Unknown.
            Log.w(TAG, "Subscription error occurred: ${if (TextUtils.isEmpty(errorMessage)) "Unknown" else errorMessage}")
        }
    }

    /**
     * Runs the callback once the number of check calls reaches the required count; every call
     * after that runs it again.
     */
    private class CheckCounter(
        private val checksNecessary: Int,
        private val callback: (() -> Unit)
    ) {
        private var checksMade = 0
        fun check() {
            checksMade += 1
            if (checksMade >= checksNecessary)
                callback()
        }
    }

    /**
     * Re-queries purchases whenever the app starts again after a stop; the first start after
     * launch does nothing, because no stop has happened yet.
     */
    class SubscriptionLifecycleListener : DefaultLifecycleObserver {
        private var movedToBackground = false

        override fun onStart(owner: LifecycleOwner) {
            if (movedToBackground) {
                fetchPurchases()
            }
            movedToBackground = false
        }

        override fun onStop(owner: LifecycleOwner) {
            movedToBackground = true
        }
    }
}

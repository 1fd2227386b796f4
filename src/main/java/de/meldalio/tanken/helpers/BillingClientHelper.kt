/*
 * Wraps the Play Billing client for the subscription products listed in PRODUCTS_MAP, with one
 * shared instance handed out by getInstance. Construction builds the client and starts connecting;
 * successful setup triggers a product-details query and a subscription-purchases query, whose
 * callbacks publish into LiveData and a StateFlow and write a premium flag through
 * SharedPreferencesHelper. startPurchaseFlow reads the current purchases to choose between a new
 * subscription and replacing the existing one, using the cheapest offer tagged for the chosen
 * product. Purchases reported after a billing flow are either acknowledged or marked pending for a
 * dialog flag that the UI reads and clears. When registered as a lifecycle observer, it refreshes
 * purchases on resume and ends the connection on destroy.
 */
package de.meldalio.tanken.helpers

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

import timber.log.Timber

/**
 * Implements every billing listener itself, so each async call below passes this and its result
 * arrives in the matching override.
 */
class BillingClientHelper(private val applicationContext: Context) :
    DefaultLifecycleObserver,
    PurchasesUpdatedListener,
    PurchasesResponseListener,
    ProductDetailsResponseListener,
    BillingClientStateListener {

    /**
     * Assigned in init, so it is set before any other method can run.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Only ever incremented, so the retry budget in onBillingServiceDisconnected covers the
     * instance's whole lifetime, not each connection.
     */
    private var connectionRetryCounter: Int = 0
    /**
     * The cast requires the context passed in to be the Application object; an Activity context
     * would throw ClassCastException here.
     */
    val sharedPreferences: SharedPreferencesHelper = SharedPreferencesHelper(applicationContext as Application)
    private val _productWithProductDetails: MutableLiveData<Map<String, ProductDetails>> = MutableLiveData()
    /**
     * Re-derives a plain list whenever the map changes; a map with three products gives a
     * three-element list, and a null map gives an empty list.
     */
    private val productDetails: LiveData<List<ProductDetails>> = _productWithProductDetails.switchMap {
        productsMap -> MutableLiveData(productsMap?.values?.toList() ?: emptyList())
    }
    /**
     * Null means no successful purchase query or update has arrived yet, while an empty list means
     * one arrived with nothing owned; awaitPurchasesResultAndSendDidStartApp waits on that
     * difference.
     */
    private val _purchases: MutableStateFlow<List<Purchase>?> = MutableStateFlow(null)
    /**
     * Only ever posted true, on successful setup; failures leave it unchanged.
     */
    private val _billingConnectionState = MutableLiveData<Boolean>()
    /**
     * Raised by onPurchasesUpdated for a pending purchase and lowered only by
     * setPendingPurchasesShown.
     */
    private var shouldShowPendingPurchaseDialog: Boolean = false

    val productWithProductDetails: LiveData<Map<String, ProductDetails>> get() = _productWithProductDetails
    val purchases: StateFlow<List<Purchase>?> get() = _purchases.asStateFlow()
    val billingConnectionState: LiveData<Boolean> get() = _billingConnectionState

    init {
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        // A freshly built client is not ready, so this normally connects; the outcome arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        if(!billingClient.isReady){
            Timber.d( "Starting billing client connection...")
            billingClient.startConnection(this)
        }
    }

    /**
     * Handle lifecycle events
     */

    // Refresh purchases whenever the owner resumes.
    override fun onResume(owner: LifecycleOwner) {
        if (billingClient.isReady) {
            Timber.d("onResume(): Refreshing purchases")
            queryPurchases()
        }
    }

    override fun onDestroy(owner: LifecycleOwner)  {
        if (billingClient.isReady) {
            Timber.d("onDestroy(): Terminating billing connection")
            terminateBillingConnection()
        }
    }

    /**
     * Billing callbacks may arrive off the main thread, so the connection state is posted rather
     * than set.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Timber.d("Billing setup finished. Query product details nad purchases")
            queryProductDetails()
            queryPurchases()
            _billingConnectionState.postValue(true)
        } else {
            Timber.e(billingResult.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        Timber.i("Billing connection disconnected")
        // Pre-increment means the first disconnect makes the counter 1, which is below 2, so it
        // reconnects; the second makes it 2 and stops, giving one reconnect in total.
        if (++connectionRetryCounter < MAX_BILLING_CONNECTION_RETRY) {
            billingClient.startConnection(this)
        } else {
            Timber.e(" Failed to connect to billing service. Max connection retry reached.")
        }
    }

    // CALLED AFTER QUERY PURCHASES
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
        // On success the stored purchases always become non-null; on error they are left as they
        // were, possibly still null.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
        {
            // Premium is true if any purchase is PURCHASED, so a list holding only pending
            // purchases is stored but sets the flag to false.
            if(purchaseList.isNotEmpty()) {
                Timber.d("Query purchases returned: $purchaseList")
                _purchases.value = purchaseList
                sharedPreferences.setIsPremiumUser(
                    isPremiumUser = purchaseList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                )
            } else {
                Timber.d("Query purchases returned no purchases")
                sharedPreferences.setIsPremiumUser(isPremiumUser = false)
                _purchases.value = listOf()
            }
        } else {
            Timber.e(billingResult.debugMessage)
        }
    }

    // Called when purchases are updated by the billing client
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Replaces the stored purchases with just this update's list; the premium flag is not
        // written here but in the acknowledge callback.
        if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK) && !purchases.isNullOrEmpty()) {
            Timber.d("onPurchaseUpdated(): Purchase updated successfully: $purchases")
            _purchases.value = purchases

            // Pending purchases only raise the dialog flag; every other state is handed to
            // acknowledgePurchases, which itself skips purchases already acknowledged.
            for (p in purchases) {
               if(p.purchaseState == Purchase.PurchaseState.PENDING) {
                   shouldShowPendingPurchaseDialog = true
               } else {
                   acknowledgePurchases(p)
               }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Timber.e("User canceled purchase")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Handle an error caused by a user already owning an item
            Timber.d("onPurchaseUpdated(): Item already owned")
        } else {
            Timber.e(billingResult.debugMessage)
        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsResult: QueryProductDetailsResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            var productWithproductDetails: Map<String, ProductDetails> = emptyMap()
            val productsList = productDetailsResult.productDetailsList

            // A null list and an empty list both end up as an empty map.
            if (productsList?.isNotEmpty() == true) {
                productWithproductDetails = productDetailsResult.productDetailsList.associateBy(ProductDetails::getProductId)
                Timber.d("onProductDetailsResponse(): $productWithproductDetails")
            } else {
                Timber.e("onProductDetailsResponse: Found null or empty ProductDetails. " +
                        "Check to see if the Products you requested are correctly published " +
                        "in the Google Play Console.")
            }
            // Posted even when empty, so observers still get a result for an OK response.
            _productWithProductDetails.postValue(productWithproductDetails)
        } else {
            Timber.i("onProductDetailsResponse: $responseCode $debugMessage")
        }
    }

    /**
     * The flow launches only if a token was found and the stored purchases fit one of the two
     * handled cases; otherwise the call just logs or returns.
     */
    fun startPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        Timber.d("Starting purchase flow")
        val eligibleOfferToken: String?
        // Get the eligible offers of the ProductDetails.
        val offerDetails = productDetails.subscriptionOfferDetails

        // One-time products have no subscription offers, so they get a null token and no flow is
        // launched for them.
        if (offerDetails != null) {
            // Retrieve the offers tagged for this product.
            val offers = retrieveEligibleOffers(
                offerDetails = offerDetails,
                tag = productDetails.productId.getTagFromProductId()
            )
            // To get the offer token of the eligible offer with the lowest pricing phase, use leastPricedOfferToken.
            eligibleOfferToken = offers?.let { leastPricedOfferToken(it) }
        } else {
            eligibleOfferToken = null
        }

        // Null or empty purchases mean a new subscription, exactly one means replacing it, and
        // more than one is only logged.
        val currentPurchases = purchases.value

        // BEGIN PURCHASE FLOW
        if(currentPurchases.isNullOrEmpty()) {
            // CASE 1: New Sub
            val purchaseParamsBuilder = eligibleOfferToken?.let {
                billingFlowParamsBuilder(
                    productDetails,
                    it
                )
            }
            // If the client is not ready or there is no token, nothing is launched and nothing is
            // reported back.
            if(billingClient.isReady && purchaseParamsBuilder != null) {
                val billingResult = billingClient.launchBillingFlow(activity, purchaseParamsBuilder.build())
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d("launchBillingFlow result successful ")
                }
            }
        } else if(currentPurchases.size == MAX_CURRENT_PURCHASES_ALLOWED) {
            // CASE 2: Active Sub exists.
            Timber.d("Max allowed purchases limit reached. Start upgrade or downgrade flow ")
            // The single existing purchase supplies the token that the new subscription replaces.
            val oldToken = currentPurchases.first().purchaseToken
            val params = eligibleOfferToken?.let { offerToken ->
                upDowngradeBillingFlowParamsBuilder(
                    productDetails = productDetails,
                    offerToken = offerToken,
                    oldToken = oldToken
                )
            }

            if(params != null) {
                val billingResult = billingClient.launchBillingFlow(activity, params)
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d("launchBillingFlow result successfull ")
                }
            }
        } else if(currentPurchases.size > MAX_CURRENT_PURCHASES_ALLOWED) {
            Timber.d("User has more than 1 current purchase.")
        }
    }

    /**
     * Relies on mapOf keeping insertion order: key 0 is the one-month id and key 1 the six-month
     * id, while any other id, unknown ones included, gets the twelve-month tag.
     */
    private fun String.getTagFromProductId() : String {
        return when (this) {
            PRODUCTS_MAP.keys.elementAt(0) -> "sub-one-month"
            PRODUCTS_MAP.keys.elementAt(1) -> "sub-six-months"
            else -> "sub-twelve-months"
        }
    }

    /**
     * Returns the builder unbuilt; the caller calls build() just before launching.
     */
    private fun billingFlowParamsBuilder(productDetails: ProductDetails, offerToken: String): BillingFlowParams.Builder {
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken).build()
                )
            )
    }

    /**
     * Builds complete params that replace the subscription behind oldToken without proration, as
     * the inline comment notes.
     */
    private fun upDowngradeBillingFlowParamsBuilder(productDetails: ProductDetails, offerToken: String, oldToken: String) : BillingFlowParams {
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        // to get the offerToken, call product.getSubscriptionOfferDetails()
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldToken)
                    // Replace the old subscription without proration
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION)
                    .build()
            )
            .build()
    }

    /**
     * Checks every pricing phase of every offer and keeps the token of the offer owning the single
     * lowest phase price, with ties going to the earlier one; for offers A with phases 0 and
     * 4990000 micros and B with 2990000, A wins because its free phase is 0. An empty list returns
     * an empty string.
     */
    private fun leastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String {
        var offerToken = ""
        var leastPricedOffer: ProductDetails.SubscriptionOfferDetails
        var lowestPrice = Int.MAX_VALUE
        if(offerDetails.isNotEmpty()) {
            for (offer in offerDetails) {
                for (price in offer.pricingPhases.pricingPhaseList) {
                    if (price.priceAmountMicros < lowestPrice) {
                        lowestPrice = price.priceAmountMicros.toInt()
                        leastPricedOffer = offer
                        offerToken = leastPricedOffer.offerToken
                    }
                }
            }
        }
        return offerToken
    }

    /**
     * Keeps offers whose tag list contains the tag, preserving their original order.
     */
    private fun retrieveEligibleOffers(
        offerDetails: List<ProductDetails.SubscriptionOfferDetails>,
        tag: String
    ): List<ProductDetails.SubscriptionOfferDetails> {
        val eligibleOffers = mutableListOf<ProductDetails.SubscriptionOfferDetails>()
        for (offerDetail in offerDetails) {
            if (offerDetail.offerTags.contains(tag)) eligibleOffers.add(offerDetail)
        }
        return eligibleOffers
    }

    /**
     * Looks up the first product of the first stored purchase; no purchase or an id not in
     * PRODUCTS_MAP gives null.
     */
    fun getPeriodForActiveSubscription(): Int? {
        return PRODUCTS_MAP[_purchases.value?.firstOrNull()?.products?.firstOrNull()]
    }

    /**
     * Passes through 1, 6 and 12 and turns null or anything else into 0, so analytics always gets
     * a number.
     */
    fun getPremiumTypeValue(): Int {
        return when (getPeriodForActiveSubscription()) {
            1 -> 1
            6 -> 6
            12 -> 12
            else -> 0
        }
    }

    /**
     * Runs on a scope not tied to any lifecycle; it suspends until purchases become non-null, so
     * if no purchase result ever succeeds the event is never sent.
     */
    fun awaitPurchasesResultAndSendDidStartApp(hasCurrentLocation: Boolean, numberOfLocations: Int, numberOfRoutes: Int, numberOfGasStations: Int, monthlyLogEntries: Int) {
         CoroutineScope(Dispatchers.Default).launch {
            // Waits for the first non-null value without consuming later ones, then reads the
            // premium type from that state.
            purchases.first { it != null }
            val analyticsHelper = AnalyticsHelper.getInstance()
            analyticsHelper.didStartApp(
                currentLocationEnabled = hasCurrentLocation,
                numberOfSavedLocations = numberOfLocations,
                numberOfSavedRoutes = numberOfRoutes,
                numberOfSavedGasStations = numberOfGasStations,
                premiumType = getPremiumTypeValue(),
                monthlyLogEntries = monthlyLogEntries
            )
        }
    }

    /**
     * Only the first product of the first purchase is considered.
     */
    fun getActiveProductId(): String? {
        return _purchases.value?.firstOrNull()?.products?.firstOrNull()
    }

    /**
     *  Public methods
     */

    fun queryPurchases() {
        // The query is issued right away even when the connection was just restarted; once setup
        // succeeds, onBillingSetupFinished queries again.
        if(!billingClient.isReady) {
            Timber.e("queryPurchases: BillingClient is not ready. Starting connection")
            billingClient.startConnection(this)
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this)
    }

    /**
     * Requests details for every PRODUCTS_MAP key as a subscription; results arrive in
     * onProductDetailsResponse.
     */
    fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        val subProductMapSet = PRODUCTS_MAP.keys

        for (product in subProductMapSet) {
            productList.apply {
                add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(product)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build())
            }
        }
        // Query product details
        params.setProductList(productList)
        Timber.i("queryProductDetailsAsync")
        billingClient.queryProductDetailsAsync(params.build(), this)
    }

    /**
     * Together with setPendingPurchasesShown, lets the UI show the pending-purchase dialog once
     * per raise of the flag.
     */
    fun shouldShowPendingPurchases(): Boolean {
        return shouldShowPendingPurchaseDialog
    }

    fun setPendingPurchasesShown() {
        shouldShowPendingPurchaseDialog = false
    }

    /**
     * Mark purchases as acknowledged & set premium user in SharedPreferences
     */
    private fun acknowledgePurchases(purchase: Purchase?) {
        // Already acknowledged or null purchases are skipped; the callback only ever sets premium
        // to true, and only for an OK result on a PURCHASED purchase.
        if(purchase != null && !purchase.isAcknowledged) {
            val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)

            billingClient.acknowledgePurchase(ackPurchaseParams.build()) { result ->
                if(result.responseCode == BillingClient.BillingResponseCode.OK && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    sharedPreferences.setIsPremiumUser(isPremiumUser = true)
                }
            }
        }
    }

    /**
     * Also called from onDestroy; after this the shared instance keeps the same client object.
     */
    fun terminateBillingConnection() {
        billingClient.endConnection()
    }

    /**
     * Returns the last stored flag, which may have been written in an earlier session before this
     * instance's queries complete.
     */
    fun isPremiumUser(): Boolean {
        return sharedPreferences.getIsPremiumUser()
    }

    /**
     * Backed by the switchMap over product details, so it stays empty until a product query posts.
     */
    fun getSubscriptions(): LiveData<List<ProductDetails>> {
        return productDetails
    }

    /**
     * Matches only against the first stored purchase's product ids; with no purchases it returns
     * false.
     */
    fun isSubscriptionPurchased(productDetails: ProductDetails): Boolean {
        return _purchases.value?.firstOrNull()?.products?.contains(productDetails.productId) ?: false
    }

    companion object {
        @Volatile
        private var instance: BillingClientHelper? = null

        /**
         * Double-checked locking on the volatile field; the context from the first call is the one
         * the instance keeps.
         */
        fun getInstance(applicationContext: Context): BillingClientHelper =
            instance ?: synchronized(this) {
                instance
                    ?: BillingClientHelper(applicationContext).also { instance = it }
            }

        /**
         * One stored purchase selects the replacement flow in startPurchaseFlow.
         */
        private const val MAX_CURRENT_PURCHASES_ALLOWED = 1
        private const val MAX_BILLING_CONNECTION_RETRY = 2
        /**
         * Keys are product ids and values are period lengths in months; key order also sets the
         * offer tags in getTagFromProductId.
         */
        val PRODUCTS_MAP = mapOf(
            "live.sub.one.month" to  1,
            "live.sub.six.month" to  6,
            "live.sub.twelve.month" to  12
        )
    }
}

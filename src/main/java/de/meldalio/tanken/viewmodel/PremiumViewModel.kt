/*
 * Exposes subscription state and actions for a premium screen. It reads the purchases held by the
 * application's billing helper and hands purchase checks and purchase launches to it. Every lookup
 * uses only the first purchase in the current list and that purchase's first product id. Starting
 * a purchase or managing a subscription needs a non-null activity that is not finishing.
 */
package de.meldalio.tanken.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.android.billingclient.api.ProductDetails
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import kotlinx.coroutines.flow.map

class PremiumViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The cast assumes the Application is a TankenApplication; with any other class, building this
     * model throws a ClassCastException.
     */
    private val billingClientHelper = (application as TankenApplication).billingClientHelper

    fun getSubscriptions() = billingClientHelper.getSubscriptions()

    /**
     * Emits the first purchase's first product id each time the purchases flow changes, or null
     * when the list is null or empty.
     */
    fun getActiveProductDetailsIdLive() =
        billingClientHelper.purchases.map { it?.firstOrNull()?.products?.firstOrNull() }

    fun getActivePurchaseTimeForProductId(productId: String): Long? {
        // Reads the current snapshot once instead of observing it. For example, if product "a" is
        // active and "b" is asked for, the result is null.
        billingClientHelper.purchases.value?.let {
            val activePurchase = it.firstOrNull()
            if (activePurchase?.products?.firstOrNull() == productId) {
                return activePurchase.purchaseTime
            }
        }
        return null
    }

    fun getActivePurchaseToken() = billingClientHelper.purchases.value?.firstOrNull()?.purchaseToken

    fun getActivePurchaseOrderId(productId: String?): String? {
        billingClientHelper.purchases.value?.let {
            val activePurchase = it.firstOrNull()
            // A null productId also matches a first purchase that has no products, since both
            // sides are then null; the explicit null check stops an empty list from matching.
            if (activePurchase?.products?.firstOrNull() == productId && activePurchase != null) {
                return activePurchase.orderId
            }
        }
        return null
    }

    fun isSubscriptionPurchased(productDetails: ProductDetails?) =
        if (productDetails != null) {
            billingClientHelper.isSubscriptionPurchased(productDetails)
        } else {
            false
        }

    fun startPurchaseFlow(activity: Activity?, productDetails: ProductDetails?) {
        if (activity != null && !activity.isFinishing &&
            productDetails?.let { billingClientHelper.isSubscriptionPurchased(it) } != true) {
            productDetails?.let { billingClientHelper.startPurchaseFlow(activity, it) }
        }
    }

    fun manageSubscription(
        activity: Activity?, productId: String? = billingClientHelper.getActiveProductId()
    ) {
        activity.run {
            if (this != null && !isFinishing) {
                // With a product id, the resource URL is formatted with that id and the app
                // package; without one, a URL for all subscriptions is used.
                val playStoreUrl = if (productId != null) {
                    getString(
                        R.string.premium_manage_subscription_url,
                        productId,
                        "de.meldalio.tanken"
                    )
                } else {
                    getString(R.string.premium_manage_all_subscriptions_url)
                }
                openPlayStoreUrl(this, playStoreUrl)
            }
        }
    }

    private fun openPlayStoreUrl(activity: Activity, url: String) {
        if (activity.isFinishing) return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Restricts intent resolution to this one package, so no chooser or other app handles the
        // URL.
        intent.setPackage("com.android.vending")
        activity.startActivity(intent)
    }

    fun openTelvaDorInBrowser(context: Context) {
        startBrowserWithUrl(context, "https://telvador.net")
    }

    fun openTelvaDorAboutSectionInBrowser(context: Context) {
        startBrowserWithUrl(context, "https://telvador.net/contact")
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a PremiumViewModel, so this factory must only be
         * asked for that type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST") return PremiumViewModel(application) as T
        }
    }
}

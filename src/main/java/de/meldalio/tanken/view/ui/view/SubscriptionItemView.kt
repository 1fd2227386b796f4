/*
 * Shows one subscription product as a list item, in either an inactive state (price and per-month
 * price) or an active state (expiration date and a manage button). `setData` or
 * `updatePurchaseTime` stores the product and purchase time in fields, and both then call
 * `setActiveDependentViews`, which redraws from those fields. A non-null purchase time alone
 * selects the active state. The manage-button listener is only set when a callback is supplied.
 */
package de.meldalio.tanken.view.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.ProductDetails
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.getPriceAmountMicrosPerMonth
import de.meldalio.tanken.helpers.getSubscriptionPeriodMonths
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * Constructors chain down to the three-argument one. The one-argument form passes null attributes,
 * and the two-argument form uses a default style attribute of 0.
 */
@SuppressLint("MissingInflatedId")
class SubscriptionItemView : FrameLayout {

    // Inflate first so the views below can be looked up
    init {
        inflate(context, R.layout.view_subscription_item, this)
    }

    private val root: LinearLayout = findViewById(R.id.subscription_root)
    private val price: TextView = findViewById(R.id.subscription_price)
    private val info: TextView = findViewById(R.id.subscription_info)
    private val activeViewRoot: LinearLayout = findViewById(R.id.active_root_Layout)
    private val inactiveViewRoot: LinearLayout = findViewById(R.id.inactive_root_layout)
    private val activeButtonManage: TextView = findViewById(R.id.button_manage_active)
    private val activeExpirationDate: TextView = findViewById(R.id.text_active_expiration_date)

    private var productDetails: ProductDetails? = null
    private var purchaseTime: Long? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    @SuppressLint("SetTextI18n")
    fun setData(
        productDetails: ProductDetails,
        purchaseTime: Long?,
        clickCallback: ListItemClickCallback<ProductDetails>
    ) {
        this.productDetails = productDetails
        this.purchaseTime = purchaseTime

        // The item counts as active whenever a purchase time is given, whatever its value.
        setActiveDependentViews(purchaseTime != null, clickCallback)
    }

    fun updatePurchaseTime(purchaseTime: Long?) {
        this.purchaseTime = purchaseTime
        // Passing a null callback leaves any listener set earlier by `setData` on the manage
        // button in place, because `setOnClickListener` only runs when a callback exists.
        setActiveDependentViews(purchaseTime != null, null)
    }

    private fun setActiveDependentViews(
        isSubscriptionActive: Boolean,
        clickCallback: ListItemClickCallback<ProductDetails>?
    ) {
        root.setBackgroundResource(
            when (isSubscriptionActive) {
                true -> R.drawable.background_premium_subscription_active
                false -> R.drawable.background_premium_subscription
            }
        )

        // Show or hide views based on the active state
        when (isSubscriptionActive) {
            false -> {
                activeViewRoot.visibility = GONE
                inactiveViewRoot.visibility = VISIBLE
                // Price and currency come from the first pricing phase of the first offer; when
                // either list is missing or empty, null is passed to the formatter.
                price.text = UiHelper.formatSubscriptionPrice(
                    price.context,
                    productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros,
                    productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode,
                    productDetails?.getSubscriptionPeriodMonths()
                )
                info.text = UiHelper.formatSubscriptionPerMonthPrice(
                    info.context,
                    productDetails?.getPriceAmountMicrosPerMonth(),
                    productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode
                )
            }

            true -> {
                inactiveViewRoot.visibility = GONE
                activeViewRoot.visibility = VISIBLE
                // The expiration text is only rewritten when both the purchase time and the period
                // in months are known; otherwise it keeps whatever text it had before.
                purchaseTime?.let { purchaseTime ->
                    productDetails?.getSubscriptionPeriodMonths()?.let { subscriptionPeriodMonths ->
                        activeExpirationDate.text = context.getString(
                            R.string.premium_current_plan_expiration,
                            TimeHelper.getExpirationDateString(purchaseTime, subscriptionPeriodMonths)
                        )
                    }
                }
                clickCallback?.let {
                    activeButtonManage.setOnClickListener {
                        // The lambda reads the `productDetails` field when the button is clicked,
                        // so it sends the product from the latest `setData` call.
                        clickCallback.onClick(productDetails)
                    }
                }
            }
        }

        // Set the visibility of the info TextView based on the subscription period
        info.visibility = when (productDetails?.getSubscriptionPeriodMonths()) {
            1 -> GONE
            else -> VISIBLE
        }
    }

    /**
     * Falls back to "unknown" until `setData` has stored product details.
     */
    fun getProductId(): String = productDetails?.productId ?: "unknown"
}

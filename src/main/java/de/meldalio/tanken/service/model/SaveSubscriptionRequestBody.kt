/*
 * Sends a purchase token and order id under snake_case keys, and the package name defaults to a
 * fixed string.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class SaveSubscriptionRequestBody(
    @SerializedName("purchase_token") val purchaseToken: String,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("package_name") val packageName: String = "de.meldalio.tanken",
)

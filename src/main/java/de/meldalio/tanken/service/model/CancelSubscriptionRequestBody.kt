/*
 * Request body for cancelling a subscription, with snake_case keys; packageName defaults to a
 * fixed literal.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class CancelSubscriptionRequestBody(
    @SerializedName("purchase_token")
    val purchaseToken: String,
    @SerializedName("package_name")
    val packageName: String = "de.meldalio.tanken"
)

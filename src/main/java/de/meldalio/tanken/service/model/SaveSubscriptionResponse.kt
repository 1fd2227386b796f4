/*
 * Server reply saying whether a subscription is active, with the expiry time kept as a raw string.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class SaveSubscriptionResponse(
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("expiry_time") val expiryTime: String,
)

/*
 * Carries a reply message, which is empty when none is supplied.
 */
package de.meldalio.tanken.service.model

data class CancelSubscriptionResponse(
    val message: String = ""
)

/*
 * Carries a type, two texts named for whether a shop is nearby, and an enabled flag.
 */
package de.meldalio.tanken.service.model

data class AtuAffiliateData (
    val type: AtuType,
    val textShopNearby: String,
    val textNoShopNearby: String,
    val enabled: Boolean
)

/*
 * Holds an affiliate link's text, url and background, with a nullable enabled flag.
 */
package de.meldalio.tanken.service.model

data class AffiliateLink(
    val isEnabled: Boolean?,
    val text: String = "",
    val url: String = "",
    val background: String = "",
)

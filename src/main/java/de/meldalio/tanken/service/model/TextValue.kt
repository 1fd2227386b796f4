/*
 * Pairs display text with an integer value, as in step distance and duration.
 */
package de.meldalio.tanken.service.model

data class TextValue(
    val text: String,
    val value: Int
)

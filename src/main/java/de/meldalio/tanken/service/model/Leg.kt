/*
 * Describes one leg by its distance, duration and list of steps.
 */
package de.meldalio.tanken.service.model

data class Leg(
    val distance: TextValue,
    val duration: TextValue,
    val steps: List<Step>
)

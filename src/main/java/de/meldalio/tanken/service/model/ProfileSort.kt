/*
 * Sort orders for a Profile, parceled and restored by constant name.
 */
package de.meldalio.tanken.service.model

enum class ProfileSort {
    PRICE,
    DISTANCE,
    BEST_DEAL
}

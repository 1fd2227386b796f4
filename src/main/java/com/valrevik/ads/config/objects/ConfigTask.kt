/*
 * Immutable task entry in which order may be null, while onFail and params default to null.
 */
package com.valrevik.ads.config.objects

class ConfigTask (
    val id: String,
    val order: Int?,
    val active: Boolean,
    val onFail: List<String>? = null,
    val fallbackOnly: Boolean = false,
    val params: List<ConfigTaskParam>? = null
)

/*
 * Immutable named parameter with an enabled flag and optional include and exclude lists.
 */
package com.valrevik.ads.config.objects

class ConfigTaskParam(
        val name: String,
        val enabled: Boolean,
        val include: List<String>? = null,
        val exclude: List<String>? = null
)

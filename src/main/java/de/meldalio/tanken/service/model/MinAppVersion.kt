/*
 * Holds one setting record that Gson fills from JSON, with a key, a string value with its declared
 * type, and platform and environment flags.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

/**
 * The field: target places SerializedName on the backing field, which Gson reads, so JSON
 * value_type maps to valueType.
 */
data class MinAppVersion(
    @field:SerializedName("android")
    val android: Boolean,
    @field:SerializedName("development")
    val development: Boolean,
    @field:SerializedName("group")
    val group: Int,
    @field:SerializedName("iOS")
    val iOS: Boolean,
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("key")
    val key: String,
    @field:SerializedName("production")
    val production: Boolean,
    @field:SerializedName("value")
    val value: String,
    @field:SerializedName("value_type")
    val valueType: String,
)

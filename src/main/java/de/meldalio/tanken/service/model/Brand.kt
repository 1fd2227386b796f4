/*
 * Brand record whose nullable fields default to empty strings; image URL keys are snake_case.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class Brand(
    val name: String? = "",
    @SerializedName("large_image") val largeImageUrl: String? = "",
    @SerializedName("small_image") val smallImageUrl: String? = ""
)

/*
 * Moshi adapter that writes an Android Uri as its string form and parses that string back into a
 * Uri.
 */
package de.telvador.lib

import android.net.Uri

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal object UriAdapter {

    @ToJson
    fun toJson(value: Uri): String {
        return value.toString()
    }

    @FromJson
    fun fromJson(string: String): Uri {
        return Uri.parse(string)
    }
}

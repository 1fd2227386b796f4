/*
 * One shared Gson instance with default settings, so the app's JSON conversion does not build a
 * new one each time.
 */
package de.meldalio.tanken.helpers

import com.google.gson.Gson

object JsonHelper {
    val gson: Gson = Gson()
}

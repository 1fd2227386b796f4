/*
 * Plain settings holder with two flags that start false and an empty exclusion list.
 */
package com.valrevik.ads.config.objects

import java.util.ArrayList

class ConfigModule_Gravite {
    @JvmField
    var active = false

    @JvmField
    var direct = false

    @JvmField
    var exclude: List<String> = ArrayList()
}

/*
 * Holds an optional array of API entries and copies their framework values out into a parallel
 * array.
 */
package com.valrevik.ads.config.objects

class ConfigOpenRtb {
    var apis: Array<ConfigApis>? = null
    /**
     * Returns null for a null or empty array; otherwise slot i holds apis[i].framework, so two
     * entries give a two-slot array.
     */
    fun getFramework(): Array<Int?>? {
        if (apis != null && apis!!.size > 0) {
            val apiFrameworkCount = apis!!.size
            val frameworks = arrayOfNulls<Int>(apiFrameworkCount)
            for (i in 0 until apiFrameworkCount) {
                frameworks[i] = 0
            }
            for (i in 0 until apiFrameworkCount) {
                frameworks[i] = apis!![i].framework
            }
            return frameworks
        }
        return null
    }
}

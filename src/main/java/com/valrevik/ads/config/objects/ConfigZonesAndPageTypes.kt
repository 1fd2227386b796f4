/*
 * Three optional maps, each nested three levels deep from string keys down to string values.
 */
package com.valrevik.ads.config.objects

class ConfigZonesAndPageTypes {
    var level1: Map<String, MutableMap<String, MutableMap<String, String>>>? = null

    var level2: Map<String, MutableMap<String, MutableMap<String, String>>>? = null

    var pageType: Map<String, MutableMap<String, MutableMap<String, String>>>? = null
}

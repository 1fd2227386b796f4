/*
 * Module settings that start inactive, with a refresh interval of eight hours stored as 28800
 * seconds.
 */
package com.valrevik.ads.config.objects

import java.util.concurrent.TimeUnit

class ConfigModule_ID5 {
    var active = false
    var refreshIntervalInSecs = TimeUnit.HOURS.toSeconds(8)
}

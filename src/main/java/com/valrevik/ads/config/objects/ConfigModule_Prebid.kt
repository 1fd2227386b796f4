/*
 * Holds one optional account identifier, which is null until set.
 */
package com.valrevik.ads.config.objects

class ConfigModule_Prebid {
    var melsalixAccountId: String? = null
}

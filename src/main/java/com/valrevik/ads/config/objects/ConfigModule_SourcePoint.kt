/*
 * Nullable module settings, where overrides maps string keys to nested instances of this same
 * class.
 */
package com.valrevik.ads.config.objects

class ConfigModule_SourcePoint {
    var sourcepointAccountId: String? = null
    var active: Boolean? = null
    var propertyId: String? = null
    var propertyName: String? = null
    var privacyManagerId: String? = null
    var overrides: Map<String, ConfigModule_SourcePoint>? = null
}

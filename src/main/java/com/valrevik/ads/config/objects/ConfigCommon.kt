/*
 * Holds nullable general ad settings and turns two of them into enum choices: setAppMuted gives a
 * sound state, and inventoryStructure is parsed into an inventory setting that isSDI checks.
 */
package com.valrevik.ads.config.objects

class ConfigCommon {
    var inventoryStructure: String? = null
    var pbsUrl: String? = null
    var androidBundleId: String? = null
    var androidStoreUrl: String? = null
    var dfpAppNetwork: String? = null
    var dfpAndroidAppName: String? = null
    var updateIntervalMs: Long? = null
    var setAppMuted: Boolean? = null
    var dfpAdRequestTimeoutMs: Int? = null
    /**
     * Unlike its neighbours, this flag is non-null and starts as false.
     */
    var useNewBidding = false
    var rtaAuction: Boolean? = null

    /**
     * True gives MUTE and false gives UNMUTE, while null leaves the choice to
     * RESPECT_USER_SOUND_SETTING.
     */
    val soundSetting: AdsSoundSettingStates
        get() = setAppMuted?.let { if (setAppMuted!!) AdsSoundSettingStates.MUTE else AdsSoundSettingStates.UNMUTE } ?: AdsSoundSettingStates.RESPECT_USER_SOUND_SETTING

    /**
     * An unset inventoryStructure falls back to VALREVIK_DIGITAL_INVENTORY, so isSDI is true by
     * default.
     */
    val inventoryStructureSetting: InventoryStructureSettings
        get() = inventoryStructure?.let { InventoryStructureSettings.parse(inventoryStructure!!) } ?: InventoryStructureSettings.VALREVIK_DIGITAL_INVENTORY

    val isSDI: Boolean
        get() = inventoryStructureSetting == InventoryStructureSettings.VALREVIK_DIGITAL_INVENTORY

}

// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.config.objects;

public enum AdsSoundSettingStates {
    MUTE,
    UNMUTE,
    RESPECT_USER_SOUND_SETTING
}

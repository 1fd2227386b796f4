/*
 * Maps DarkModeSetting to AppCompatDelegate night modes, and maps Int codes back to settings.
 */
@file:JvmName("DarkModeSettingKt")

package de.meldalio.tanken.service.model

import androidx.appcompat.app.AppCompatDelegate

fun DarkModeSetting.getDarkModeConfigurationValue(): Int {
    return when (this) {
        DarkModeSetting.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        DarkModeSetting.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        DarkModeSetting.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
}

/**
 * Scans all values for a matching code; an unknown Int such as 5 returns null.
 */
fun Int.getDarkModeSettingFromValue(): DarkModeSetting? {
    DarkModeSetting.values().forEach {
        if (this == it.value) return it
    }
    return null
}

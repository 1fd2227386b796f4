/*
 * Three modes with distinct Int codes; getDarkModeSettingFromValue reverses the mapping.
 */
package de.meldalio.tanken.service.model

enum class DarkModeSetting(val value: Int) {
    LIGHT(0),
    DARK(1),
    SYSTEM(2),
}

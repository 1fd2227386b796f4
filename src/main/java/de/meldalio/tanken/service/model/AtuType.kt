/*
 * Two constants, GENERIC and KLIMA, with no data or behavior attached.
 */
package de.meldalio.tanken.service.model

enum class AtuType {
    GENERIC,
    KLIMA
}

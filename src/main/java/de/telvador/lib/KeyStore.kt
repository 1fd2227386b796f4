/*
 * Converts byte arrays to strings and back through ISO-8859-1, one char per byte, so bytes survive
 * the round trip.
 */
package de.telvador.lib

import kotlin.text.Charsets

fun ByteArray.encoded(): String {
    return String(this, Charsets.ISO_8859_1)
}

fun String.decoded(): ByteArray {
    return this.toByteArray(Charsets.ISO_8859_1)
}

/*
 * Holds four string fields and one Double as an immutable data class with value equality.
 */
package de.telvador.lib

data class SampleImpressionData(
    val ea: String,
    val ec: String,
    val cpabid: String,
    val cppid: String,
    val cpsr: Double
)

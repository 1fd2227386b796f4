/*
 * Sealed exception family carrying a message and an optional cause; ConsentException is nested
 * inside it.
 */
package de.meldalio.tanken.service.model.exceptions

sealed class GeneralNonFatalExceptions(message: String, cause: Throwable?) :
    Exception(message, cause) {
    class ConsentException(message: String, cause: Throwable?) : GeneralNonFatalExceptions(message, cause)
}

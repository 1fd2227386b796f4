/*
 * Sealed exception base that takes only a message; SubscriptionCancellationException and
 * SubscriptionStoreException extend it.
 */
package de.meldalio.tanken.service.model.exceptions

sealed class ApiResponseCustomExceptions(message: String) : Exception(message)

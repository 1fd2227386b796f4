/*
 * Message-only exception in the sealed ApiResponseCustomExceptions family, adding no state of its
 * own.
 */
package de.meldalio.tanken.service.model.exceptions

class SubscriptionStoreException(message: String) : ApiResponseCustomExceptions(message)

/*
 * Wraps the top-level list of Route objects read from a routes response.
 */
package de.meldalio.tanken.service.model

data class Routes(
    val routes: List<Route>
)

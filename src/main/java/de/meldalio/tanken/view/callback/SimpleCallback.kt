/*
 * Completion listener with a single method that takes no arguments and returns nothing.
 */
package de.meldalio.tanken.view.callback

interface SimpleCallback {
    fun onComplete()
}

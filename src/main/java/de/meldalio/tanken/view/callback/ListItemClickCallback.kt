/*
 * Click listener whose item argument is nullable and defaults to null when omitted.
 */
package de.meldalio.tanken.view.callback

interface ListItemClickCallback<T> {
    fun onClick(data: T? = null)
}

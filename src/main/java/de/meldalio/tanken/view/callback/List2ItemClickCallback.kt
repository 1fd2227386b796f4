/*
 * Click listener contract that delivers two values of independent types in one call.
 */
package de.meldalio.tanken.view.callback

interface List2ItemClickCallback<T, N> {
    fun onClick(data1: T, data2: N)
}

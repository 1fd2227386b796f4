/*
 * Drag listener contract: onDrag reports the dragged item, while onRelease carries no data.
 */
package de.meldalio.tanken.view.callback

interface ListDragCallback<T> {
    fun onDrag(data: T)
    fun onRelease()
}

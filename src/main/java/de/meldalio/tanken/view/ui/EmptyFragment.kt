/*
 * A Fragment with no view or behaviour beyond what the base Fragment provides.
 */
package de.meldalio.tanken.view.ui

import androidx.fragment.app.Fragment

class EmptyFragment : Fragment() {
}

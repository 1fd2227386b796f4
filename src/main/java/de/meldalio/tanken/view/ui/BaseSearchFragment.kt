/*
 * Base for search fragments. It holds a handler and one reusable runnable that sends the latest
 * query to a view model. Subclasses can therefore debounce typing by reposting it after
 * QUERY_DEBOUNCE_DELAY_IN_MILLIS.
 */
package de.meldalio.tanken.view.ui

import android.os.Handler
import androidx.fragment.app.Fragment
import de.meldalio.tanken.viewmodel.BaseSearchViewModel

abstract class BaseSearchFragment : Fragment() {

    companion object {
        const val QUERY_DEBOUNCE_DELAY_IN_MILLIS = 300L
        const val REQUEST_CODE_ADDRESS_SEARCH = 100
        const val REQUEST_CODE_ROUTE_SEARCH = 101
    }

    protected val handler = Handler()
    protected val autoCompleteRunnable = AutoCompleteRunnable()

    abstract fun useCurrentLocationOnClick()

    protected fun initStatusBar() {
        (activity as? HomeActivity)?.setStatusBarTransparent(false)
    }

    protected fun closeFragment() {
        activity?.onBackPressed()
    }

    /**
     * Reads viewModel and constraint only when it runs, so both must be set before posting. If
     * either is null, no query is sent.
     */
    class AutoCompleteRunnable : Runnable {
        var viewModel: BaseSearchViewModel? = null
        var constraint: String? = null

        override fun run() {
            constraint?.let { query ->
                viewModel?.querySuggestions(query)
            }
        }
    }
}

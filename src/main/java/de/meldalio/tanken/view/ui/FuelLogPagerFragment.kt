/*
 * Shows the fuel logs of one month as a page; the month is found by counting ARG_POSITION months
 * back from the activity-wide reference calendar. MonthlyLogSharedViewModel is shared by every
 * page through the activity and feeds this page's own FuelLogPagerViewModel. A change of the
 * reference calendar triggers requestFuelLogs, and the resulting fuelLogsInMonth fills the list.
 * The shared mode switches between a sample-data notice and a button for new entries, and taps
 * open FuelLogFragment through HomeActivity.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.view.ui.tool.FuelLogAdapter
import de.meldalio.tanken.viewmodel.FuelLogPagerViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel
import java.util.Calendar

class FuelLogPagerFragment : Fragment() {

    /**
     * Scoped to this fragment rather than the activity, so each page keeps its own month's logs.
     */
    internal lateinit var viewModel: FuelLogPagerViewModel

    private lateinit var sharedViewModel: MonthlyLogSharedViewModel
    private lateinit var newFuelLogButton: Button
    private lateinit var sampleDataNotice: TextView
    private lateinit var fuelLogRecycler: RecyclerView
    private lateinit var noFuelLogsLabel: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_fuel_log_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedViewModel = ViewModelProvider(requireActivity()).get(MonthlyLogSharedViewModel::class.java)
        viewModel = ViewModelProvider(this).get(FuelLogPagerViewModel::class.java)

        // Month offset counted backwards from the reference. requireArguments throws if the
        // fragment was created without arguments.
        val position = requireArguments().getInt(ARG_POSITION)

        newFuelLogButton = view.findViewById(R.id.new_fuel_log_button)
        sampleDataNotice = view.findViewById(R.id.sample_data_notice)
        noFuelLogsLabel = view.findViewById(R.id.no_fuel_logs_label)
        fuelLogRecycler = view.findViewById(R.id.fuel_logs_recycler)

        // The bold action text is appended after the layout's notice text, separated by a space,
        // and the whole notice acts as the button.
        sampleDataNotice.append(" ")
        sampleDataNotice.append(UiHelper.styleToBold(getString(R.string.sample_data_notice_action)))
        sampleDataNotice.setOnClickListener { sampleDataNoticeClick() }
        newFuelLogButton.setOnClickListener { navigateToNewFuelLogFragment() }

        sharedViewModel.mode.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(mode: Int?) {
                // Mode values other than these two, including null, leave both views as they are.
                if (mode == DataRepository.FuelLogsDataSource.SAMPLE_DATA.value)
                {
                    sampleDataNotice.visibility = View.VISIBLE
                    newFuelLogButton.visibility = View.GONE
                }
                else if (mode == DataRepository.FuelLogsDataSource.USER_DATA.value)
                {
                    sampleDataNotice.visibility = View.GONE
                    newFuelLogButton.visibility = View.VISIBLE
                }
            }
        })

        sharedViewModel.referenceCalendar.observe(viewLifecycleOwner, object : Observer<Calendar?> {
            override fun onChanged(current: Calendar?) {
                if (current != null) {
                    // Works on a clone so that the shared calendar seen by the other pages is not
                    // shifted. Example: with the reference in month index 1 and position 3, add
                    // wraps to month index 10 of the previous year, and that year and month are
                    // requested.
                    val clone = current.clone() as Calendar
                    clone.add(Calendar.MONTH, -position)
                    val year = clone.get(Calendar.YEAR)
                    val month = clone.get(Calendar.MONTH)
                    viewModel.requestFuelLogs(year, month)
                }
            }
        })

        viewModel.fuelLogsInMonth.observe(viewLifecycleOwner, object : Observer<List<FuelLog>?> {
            override fun onChanged(fuelLogs: List<FuelLog>?) {
                if (fuelLogs != null) {
                    // A null list is ignored entirely. An empty list shows the empty label above
                    // an empty list.
                    if (fuelLogs.isEmpty()) noFuelLogsLabel.visibility = View.VISIBLE else noFuelLogsLabel.visibility = View.GONE
                    val onFuelLogClickedListener = object: FuelLogAdapter.OnFuelLogClickedListener {
                        override fun fuelLogClicked(fuelLogId: Int) {
                            navigateToFuelLog(fuelLogId)
                        }
                    }
                    // A new adapter is attached for every emission, so the layout animation
                    // replays over the whole list each time the month's logs change.
                    val adapter = FuelLogAdapter(onFuelLogClickedListener, resources)
                    fuelLogRecycler.setAdapter(adapter)
                    adapter.submitList(fuelLogs)
                    fuelLogRecycler.scheduleLayoutAnimation()
                }
            }
        })
    }

    private fun sampleDataNoticeClick() {
        // Passes viewLifecycleOwner, so this must only run while the view exists; that holds for
        // clicks on the notice.
        sharedViewModel.disablePreviewMode(viewLifecycleOwner)
    }

    /**
     * Opens a blank FuelLogFragment with the analytics origin set. Nothing happens unless the host
     * activity is HomeActivity.
     */
    private fun navigateToNewFuelLogFragment() {
        val fragment = FuelLogFragment()
        requireActivity().apply {
            if (this is HomeActivity) {
                val bundle = Bundle()
                bundle.putString("analytics_origin", "MonthlyLog")
                fragment.arguments = bundle
                displayFuelLogFragment(fragment)
            }
        }
    }

    /**
     * Same as creating a new entry, but the bundle flags edit mode and carries the log id for
     * FuelLogFragment to load.
     */
    internal fun navigateToFuelLog(id: Int) {
        val fragment = FuelLogFragment()
        requireActivity().apply {
            if (this is HomeActivity) {
                val bundle = Bundle()
                bundle.putString("analytics_origin", "MonthlyLog")
                bundle.putBoolean("modeEdit", true)
                bundle.putInt("fuelLogId", id)
                fragment.arguments = bundle
                displayFuelLogFragment(fragment)
            }
        }
    }

    companion object {
        private const val TAG = "FuelLogPagerFragment"
        /**
         * Key under which whoever creates this fragment must store the page's month offset; 0 is
         * the reference month itself.
         */
        const val ARG_POSITION = "position"
    }

}

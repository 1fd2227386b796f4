/*
 * Shows a bottom sheet listing years and writes the user's pick into the activity-scoped shared
 * view model, then dismisses itself. Two observers keep the adapter in step: one mirrors the
 * currently selected year, the other rebuilds the list from the years that have logs.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.meldalio.tanken.R
import de.meldalio.tanken.view.ui.tool.YearPickerAdapter
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel

/**
 * Bottom sheet, which lets the user pick a year and stores it as the selected year
 * in the shared view model.
 */
class YearPickerDialogFragment : BottomSheetDialogFragment() {

    private lateinit var sharedViewModel: MonthlyLogSharedViewModel
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_year_picker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity means this sheet shares one view model instance with the other
        // fragments of the same activity.
        sharedViewModel = ViewModelProvider(requireActivity()).get(MonthlyLogSharedViewModel::class.java)
        recyclerView = view.findViewById(R.id.year_picker_recycler_view)

        val listener = object: YearPickerAdapter.OnYearPickedListener {
            override fun yearPicked(year: Int) {
                // Setting the value also fires the observer registered below, so the adapter's
                // selection updates before the sheet closes.
                sharedViewModel.selectedYear.value = year
                dismiss()
            }
        }
        val adapter = YearPickerAdapter(listener, resources)
        recyclerView.adapter = adapter

        sharedViewModel.selectedYear.observe(viewLifecycleOwner, Observer { year ->
            adapter.selectedYear = year
        })
        // With the safe call, a null pastYearsWithLogs means no observer is registered and the
        // list stays empty.
        sharedViewModel.pastYearsWithLogs?.observe(viewLifecycleOwner, Observer { years ->
            val currentYear = sharedViewModel.currentYear
            val pastYearsWithoutCurrent = years.toMutableList()
            // If the current year is already in the list, the list keeps the order it arrived in.
            if (years.contains(currentYear)) {
                // A 0 is always inserted as the first entry, ahead of every year.
                pastYearsWithoutCurrent.add(0, 0)
                adapter.submitList(pastYearsWithoutCurrent)
            } else {
                // Example: logs for two earlier years and none for the current year give 0, the
                // current year, then the two earlier years, newest first.
                pastYearsWithoutCurrent.add(currentYear)
                pastYearsWithoutCurrent.sortDescending()
                pastYearsWithoutCurrent.add(0, 0)
                adapter.submitList(pastYearsWithoutCurrent)
            }
        })
    }

    companion object {
        const val TAG = "YearPickerFragment"
    }
}

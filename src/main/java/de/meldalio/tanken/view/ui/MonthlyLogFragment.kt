/*
 * Shows a bar chart of fuel expenses for either the last 12 months or one calendar year, above a
 * bottom-sheet pager of monthly pages that stays in step with the chart's highlighted bar, and
 * exports the logs to a CSV file. Two activity-scoped view models drive it: the shared one holds
 * the selected year, the reference calendar and the years with logs, and the other supplies chart
 * values and export results. A new selectedYear rebuilds the labels and the x axis and requests
 * chart values, and each arrival of those values refills the chart and the total. Export takes two
 * rounds through the same result observer: the first may call StorageHelper.createFile, and a
 * later activity result hands the returned Uri to exportForCreatedFile.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.CalendarHelper
import de.meldalio.tanken.helpers.PixelDensityHelper
import de.meldalio.tanken.helpers.StorageHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.view.ui.tool.BottomSheetViewPager
import de.meldalio.tanken.view.ui.tool.MonthlyLogAdapter
import de.meldalio.tanken.view.ui.view.FuelLogBarChartView
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogViewModel
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class MonthlyLogFragment : Fragment() {

    /**
     * Both view models are fetched with the activity as owner, so their state outlives this
     * fragment's view.
     */
    private lateinit var viewModel: MonthlyLogViewModel
    private lateinit var sharedViewModel: MonthlyLogSharedViewModel
    private lateinit var calendarHelper: CalendarHelper
    private lateinit var rootLayout: CoordinatorLayout
    private lateinit var backButton: ImageView
    private lateinit var exportButton: ImageView
    private lateinit var yearlyFuelExpanses: TextView
    private lateinit var dateRange: TextView
    private lateinit var selectYear: Button
    private lateinit var fuelLogChart: FuelLogBarChartView
    private lateinit var monthlyLogTabLayout: TabLayout
    private lateinit var monthlyLogViewPager: BottomSheetViewPager
    private lateinit var adapter: MonthlyLogAdapter
    /**
     * Attached to the view pager itself, which acts as the bottom sheet.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    companion object {
        const val TAG = "MonthlyLogFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monthly_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        calendarHelper = CalendarHelper(resources)
        sharedViewModel = ViewModelProvider(requireActivity()).get(MonthlyLogSharedViewModel::class.java)
        viewModel = ViewModelProvider(requireActivity()).get(MonthlyLogViewModel::class.java)
        rootLayout = view.findViewById(R.id.monthly_log_root_layout)
        backButton = view.findViewById(R.id.monthly_log_button_back)
        exportButton = view.findViewById(R.id.monthly_log_button_export)
        yearlyFuelExpanses = view.findViewById(R.id.yearly_fuel_expanses)
        dateRange = view.findViewById(R.id.date_range)
        selectYear = view.findViewById(R.id.select_year)
        fuelLogChart = view.findViewById(R.id.fuel_log_chart)
        monthlyLogTabLayout = view.findViewById(R.id.monthly_log_tab_layout)
        monthlyLogViewPager = view.findViewById(R.id.monthly_log_view_pager)
        // The adapter is given the child fragment manager, not the activity's.
        adapter = MonthlyLogAdapter(childFragmentManager)

        monthlyLogViewPager.adapter = adapter
        initBottomSheetBehavior(monthlyLogViewPager);

        backButton.setOnClickListener {
            activity?.onBackPressed()
        }

        exportButton.setOnClickListener {
            exportMonthlyLogs()
        }

        selectYear.setOnClickListener {
            showYearPickerFragment()
        }

        fuelLogChart.setOnChartValueSelectedListener(object: OnChartValueSelectedListener  {
            override fun onNothingSelected() {}

            // show the page of the bar the user selects
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Bar x values are page indices stored as floats, so x = 3.0 rounds to page 3.
                if(e?.x == null) return
                val chartValueIndex = e.x.roundToInt()
                // The page changes only when it differs, and that change fires onPageSelected
                // below, which highlights the same bar.
                if(monthlyLogViewPager.currentItem != chartValueIndex) {
                    monthlyLogViewPager.currentItem = chartValueIndex
                }
            }
        })

        // update chart when page changes
        monthlyLogViewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // Bar index and page position use the same numbering, so the chart follows swipes.
                fuelLogChart.highlightSingleValue(position)
            }
        })

        // get years with fuel logs
        sharedViewModel.pastYearsWithLogs?.observe(viewLifecycleOwner, pastYearsWithLogsObserver)

        // A null year is ignored, and 0 stands for the last 12 months rather than a year.
        sharedViewModel.selectedYear.observe(viewLifecycleOwner, Observer {
            if(it == null) return@Observer
            if(it == 0) {
                initUiWithLast12Months()
            } else {
                initUiWithYear(it)
            }
        })

        viewModel.allFuelLogs?.observe(viewLifecycleOwner, Observer {
            if(it == null) return@Observer
            // Nothing is requested until initUiWithLast12Months or initUiWithYear has stored a
            // reference calendar, so the chart is recomputed for the period already shown.
            sharedViewModel.referenceCalendar.value?.let { calendar ->
                viewModel.requestChartValues(calendar)
            }
        })

        viewModel.chartValues.observe(viewLifecycleOwner, Observer {
            if(it == null) return@Observer
            fuelLogChart.updateChartDataSet(it)
            // The total is the sum of all bar values in the current period.
            yearlyFuelExpanses.text = formatYearlyFuelExpanses(it.sum())

            // initialize highlight on current month
            if(sharedViewModel.selectedYear.value == sharedViewModel.currentYear) {
                // Index 0 is the latest month, so in March (MONTH = 2) the bar at 9 is
                // highlighted. This runs only when selectedYear equals currentYear, and the
                // last-12-months value 0 does not match it.
                val currentMonth = 11 - Calendar.getInstance()[Calendar.MONTH]
                fuelLogChart.highlightSingleValue(currentMonth)
            }
        })
    }

    /**
     * Each emission of the years list resets selectedYear, which overrides any earlier choice. If
     * the last log is from the current year, the result is 0. If it is from a year in the list,
     * that year is kept. If it is from a year missing from the list, the fallback sets 0. If the
     * last year is null, selectedYear becomes null, fails both checks and ends as 0.
     */
    private val pastYearsWithLogsObserver: Observer<List<Int>> by lazy {
        Observer<List<Int>> {
            // initialize the default value to the year of the last added fuel log, if it is not the current one. Otherwise, set it to 0 (=> the app shows the last 12 months data).
            if(sharedViewModel.lastAddedFuelLogYear.value != null && sharedViewModel.lastAddedFuelLogYear.value!! == sharedViewModel.currentYear) { // last fuel log was added this year
                sharedViewModel.selectedYear.value = 0
            } else {
                sharedViewModel.selectedYear.value = sharedViewModel.lastAddedFuelLogYear.value
            }
            // make sure the selectedYear value is always set to a value which has fuel log data
            if (!it.contains(sharedViewModel.selectedYear.value) && sharedViewModel.currentYear != sharedViewModel.selectedYear.value) {
                sharedViewModel.selectedYear.value = 0
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the status bar is restored after returning from another screen.
        initStatusBar()
    }

    private fun initUiWithLast12Months() {
        val latestMonthCalendar = Calendar.getInstance() // now
        val latestMonth = latestMonthCalendar[Calendar.MONTH] // current month, January is 0
        val latestYear = latestMonthCalendar[Calendar.YEAR]
        // Both values are taken 11 months back from the current month, giving a 12-month span.
        val earliestMonth = calendarHelper.getShortPastMonthName(latestMonthCalendar,11)
        val earliestYear = calendarHelper.getPastYear(latestMonthCalendar,11)

        dateRange.text = "${resources.getString(R.string.fuel_log_total_for)} ${calendarHelper.getMonthShortName(latestMonth)} $latestYear - $earliestMonth $earliestYear"
        selectYear.text = resources.getText(R.string.year_picker_latest)
        fuelLogChart.updateChartXAxis(latestMonth)
        viewModel.requestChartValues(latestMonthCalendar)

        // Stored so that later changes to the fuel logs request values for this same period.
        sharedViewModel.referenceCalendar.value = latestMonthCalendar

        adapter.setMonthValueFormatter(fuelLogChart.xAxis.valueFormatter)
        // The tabs are rebuilt from the adapter each time, after it has received the current axis
        // formatter.
        monthlyLogTabLayout.setupWithViewPager(monthlyLogViewPager, true)
    }

    private fun initUiWithYear(year: Int) {
        // The day and time are kept from today, and December has 31 days, so any day value fits.
        val decemberCalendar = Calendar.getInstance()
        decemberCalendar[Calendar.YEAR] = year
        decemberCalendar[Calendar.MONTH] = 11

        dateRange.text = "${resources.getString(R.string.fuel_log_total_for)} ${calendarHelper.getMonthShortName(11)} $year - ${calendarHelper.getMonthShortName(0)} $year"
        selectYear.text = "$year"
        // Starting at December puts December at index 0 and January at index 11.
        fuelLogChart.updateChartXAxis(11)
        viewModel.requestChartValues(decemberCalendar)

        sharedViewModel.referenceCalendar.value = decemberCalendar

        adapter.setMonthValueFormatter(fuelLogChart.xAxis.valueFormatter)
        monthlyLogTabLayout.setupWithViewPager(monthlyLogViewPager, true)
    }

    private fun showYearPickerFragment() {
        val yearPickerFragment = YearPickerDialogFragment()
        yearPickerFragment.show(parentFragmentManager, "YearPickerFragment")
    }

    private fun exportMonthlyLogs() {
        // Whether the selected year has logs is passed in, and the result is observed once.
        val exportedData: LiveData<MonthlyLogViewModel.ExportResult> = viewModel.createEmptyCsvFile(sharedViewModel.doesSelectedYearHaveLogs())
        exportedData.observeOnce(viewLifecycleOwner, exportResultObserver)
    }

    private val exportResultObserver: Observer<MonthlyLogViewModel.ExportResult> by lazy {
        Observer<MonthlyLogViewModel.ExportResult> { result ->
            when(result!!) {
                MonthlyLogViewModel.ExportResult.SUCCESS -> {
                    showMonthlyLogExportedSnackbar()
                    sendDidDownloadMonthlyLog()
                }
                MonthlyLogViewModel.ExportResult.FAILED_FOR_NO_LOGS -> showExportFailedSnackbar(R.string.export_failed_for_no_logs_message)
                MonthlyLogViewModel.ExportResult.FAILED_FOR_SAMPLE_DATA -> showExportFailedSnackbar(R.string.export_failed_for_sample_data_message)
                // The export is finished by onActivityResult once a file has been chosen.
                MonthlyLogViewModel.ExportResult.CREATING_EMPTY_FILE -> StorageHelper.createFile(requireActivity())
            }
        }
    }

    private fun formatYearlyFuelExpanses(fullPrice: Float): SpannableString {
        val floatWithCurrencySuffix = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(fullPrice)
        val spannable = SpannableString(floatWithCurrencySuffix)
        spannable.setSpan(RelativeSizeSpan(0.625f), floatWithCurrencySuffix.length-1, floatWithCurrencySuffix.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, floatWithCurrencySuffix.length-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun initStatusBar() {
        // The cast yields null for any other host activity, and then both status-bar calls are
        // skipped.
        val activity = (activity as? HomeActivity)
        activity?.setStatusBarTransparent(false)
        activity?.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.background_dark))
    }

    private fun initBottomSheetBehavior(bottomSheetView: View) {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)
        // Without fit-to-contents, the half-expanded ratio applies. The ratio must lie strictly
        // between 0 and 1, so 0.0001 puts that state at almost the very bottom.
        bottomSheetBehavior.setFitToContents(false)
        bottomSheetBehavior.setHalfExpandedRatio(0.0001f)
        bottomSheetBehavior.isGestureInsetBottomIgnored = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // The peek height is the helper's value in pixels, rounded to the nearest whole pixel.
        bottomSheetBehavior.peekHeight = PixelDensityHelper.calculateBottomSheetPeekHeight(resources).roundToInt()
    }

    private fun showExportFailedSnackbar(message: Int) {
        val snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)

        snackbar.view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fuel_log_snackbar_background))
        // Keeps the snackbar from adding space for the system gesture area.
        snackbar.isGestureInsetBottomIgnored = true
        snackbar.show()
    }

    private fun showMonthlyLogExportedSnackbar() {
        // The success text is followed by the formatted location of the URI the view model stored
        // for the created file.
        val message = StringBuilder()
            .append(getString(R.string.export_success_message))
            .append(UiHelper.formatCreatedFileLocation(viewModel.createdFileUri))
            .toString()
        val snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)

        snackbar.setAction(R.string.export_success_action) {
            // The action opens the system view of downloads.
            startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
        }
        snackbar.isGestureInsetBottomIgnored = true
        snackbar.show()
    }

    private fun sendDidDownloadMonthlyLog() {
        AnalyticsHelper.instance.didDownloadMonthlyLog(requireContext())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the create-file request with an OK result and data is handled. Any other result is
        // ignored here.
        if (requestCode == BaseActivity.REQUEST_CODE_CREATE_FILE_INTENT && resultCode == Activity.RESULT_OK && data != null) {
            val context = requireContext()
            // The picked Uri and the selected year, which may be 0 for the last 12 months, are
            // passed to the export.
            val exportedData = viewModel.exportForCreatedFile(data.data, context, sharedViewModel.selectedYear.value)
            // The same observer is reused, so a success here shows the snackbar and sends the
            // analytics event.
            exportedData.observeOnce(viewLifecycleOwner, exportResultObserver)
        }
    }
}

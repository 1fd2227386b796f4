package de.meldalio.tanken.view.ui.tool

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.github.mikephil.charting.formatter.ValueFormatter
import de.meldalio.tanken.view.ui.FuelLogPagerFragment

/**
 * Twelve month pages under the monthly log chart. Position 0 is the reference month, each further
 * position one month earlier; the tab titles come from the chart's x-axis formatter.
 */
class MonthlyLogAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var monthValueFormatter: ValueFormatter? = null

    fun setMonthValueFormatter(formatter: ValueFormatter) {
        monthValueFormatter = formatter
        notifyDataSetChanged()
    }

    override fun getCount(): Int = MONTH_COUNT

    override fun getItem(position: Int): Fragment = FuelLogPagerFragment().apply {
        arguments = Bundle().apply { putInt(FuelLogPagerFragment.ARG_POSITION, position) }
    }

    override fun getPageTitle(position: Int): CharSequence? = monthValueFormatter?.getFormattedValue(position.toFloat())

    companion object {
        private const val MONTH_COUNT = 12
    }
}

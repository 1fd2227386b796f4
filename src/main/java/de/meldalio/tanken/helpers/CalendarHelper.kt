/*
 * Maps Calendar month numbers to localized short month names read from string resources, and finds
 * the label for a month that lies a given number of months before a supplied time. The names are
 * loaded once, when the helper is constructed.
 */
package de.meldalio.tanken.helpers

import android.content.res.Resources

import de.meldalio.tanken.R

import java.util.Calendar

class CalendarHelper(val resources: Resources) {

    /**
     * Indexed by the Calendar.MONTH value, which counts from 0, so index 0 is January and 11 is
     * December.
     */
    private val monthShortNames: List<String> = listOf(
        resources.getString(R.string.month_short_january),
        resources.getString(R.string.month_short_february),
        resources.getString(R.string.month_short_march),
        resources.getString(R.string.month_short_april),
        resources.getString(R.string.month_short_may),
        resources.getString(R.string.month_short_june),
        resources.getString(R.string.month_short_july),
        resources.getString(R.string.month_short_august),
        resources.getString(R.string.month_short_september),
        resources.getString(R.string.month_short_october),
        resources.getString(R.string.month_short_november),
        resources.getString(R.string.month_short_december)
    )

    /**
     * Values of 12 and above are returned as their digits, for example 12 gives "12". A negative
     * value would index outside the list and throw.
     */
    fun getMonthShortName(month: Int): String {
        return if (month < 12) {
            monthShortNames[month]
        } else {
            month.toString()
        }
    }

    fun getShortPastMonthName(currentTime: Calendar, monthsToSubtract: Int): String {
        // Cloned so that the caller's Calendar is not shifted. Calendar.add carries into the year,
        // so March (2) minus 3 months gives December (11) of the year before.
        val calendar = currentTime.clone() as Calendar
        calendar.add(Calendar.MONTH, -monthsToSubtract)
        return getMonthShortName(calendar[Calendar.MONTH])
    }

    fun getPastYear(currentTime: Calendar, monthsToSubtract: Int): String {
        val calendar = currentTime.clone() as Calendar
        calendar.add(Calendar.MONTH, -monthsToSubtract)
        return getMonthShortName(calendar[Calendar.YEAR])
    }

}

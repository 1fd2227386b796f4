/*
 * Formats times and dates for display. It turns a Date into "today", "yesterday" or a full date
 * followed by a short time, turns weekday numbers 1 to 7 into two-letter German names, and fills a
 * station's opening hours out to all seven days. For subscriptions, it converts an ISO-8601 period
 * to months and computes a German long-form expiry date from the purchase time. The shared date
 * and time formats live in the companion object, so every caller uses the same instances.
 */
package de.meldalio.tanken.helpers

import android.content.res.Resources

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.OpeningTime

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeParseException

class TimeHelper {
    companion object {

        const val DAY_START = "00:00"
        const val DAY_END = "24:00"
        /**
         * Both formats take the default locale when the companion is first used, so a later change
         * of locale does not affect them.
         */
        private val dateFormat: DateFormat = SimpleDateFormat.getDateInstance()
        private val timeFormat: DateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)
        /**
         * Day numbers run from 1 for Monday to 7 for Sunday, the same numbering
         * getNormalizedBusinessHours loops over.
         */
        private val dayNames: HashMap<Int, String> = hashMapOf(1 to "Mo", 2 to "Di", 3 to "Mi", 4 to "Do", 5 to "Fr", 6 to "Sa", 7 to "So")

        fun getReadableTimeDate(resources: Resources?, date: Date, divider: String? = null): String {
            // Returns an empty string when resources are null, because the today and yesterday
            // labels come from them.
            if (resources == null) return ""
            val today: Calendar = Calendar.getInstance(Locale.GERMANY)
            val updateTime: Calendar = Calendar.getInstance(Locale.GERMANY).also { it.time = date }
            // Whole calendar days between both dates. For example, an update on the last day of a
            // year viewed on day 1 of the next year gives 1, "yesterday". Future dates give a
            // negative value and use the date branch.
            val dayDiff = ChronoUnit.DAYS.between(
                    updateTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                    today.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                    ).toInt()
            return StringBuilder().let {
                when (dayDiff) {
                    0 -> it.append(resources.getString(R.string.time_value_today))
                    1 -> it.append(resources.getString(R.string.time_value_yesterday))
                    else -> it.append(dateFormat.format(date))
                }
                // An explicit divider is always appended. Without one, the resource divider is
                // added only when dayDiff is below 2, which covers today, yesterday and future
                // dates. For example, dayDiff 5 gives the date, a space and the time.
                if (divider != null) it.append(divider)
                else if (dayDiff < 2) it.append(resources.getString(R.string.time_divider))
                return@let it.append(" ").append(timeFormat.format(date)).toString()
            }
        }

        fun getReadableDay(day: Int): String {
            // Numbers outside 1 to 7 give an empty string.
            if (day < 1 || day > 7) return ""
            return dayNames[day] ?: ""
        }

        fun getReadableTime(timeMillis: Long?): String {
            if (timeMillis == null) return ""
            return timeFormat.format(Date(timeMillis))
        }

        // days without data get a 00:00 - 00:00 entry
        fun getNormalizedBusinessHours(gasStation: GasStation): List<OpeningTime> {
            // Always returns seven entries ordered from day 1 to day 7. If a day appears more than
            // once, find keeps the first entry; entries for days outside 1 to 7 are dropped.
            val openingTimes = ArrayList<OpeningTime>()
            for (d in 1..7) {
                val dayOpeningTime = gasStation.openingTimes.find { it.day == d }
                openingTimes.add(dayOpeningTime ?: OpeningTime(d, DAY_START, DAY_START))
            }
            return openingTimes
        }

        /**
         * Leftover days are ignored: "P1Y6M" gives 12 + 6 = 18 and "P30D" gives 0. Text that
         * cannot be parsed prints a stack trace and returns null.
         */
        fun getMonthsFromIso8601Period(iso8601Period: String): Int? {
            try {
                Period.parse(iso8601Period).let {
                    return (it.years * 12) + it.months
                }
            } catch (e: DateTimeParseException) {
                e.printStackTrace()
            }
            return null
        }

        private fun formatDateForRenewal(date: ZonedDateTime): String {
            // The pattern gives a two-digit day, the full German month name and the four-digit
            // year.
            val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd. MMMM yyyy", Locale.GERMANY)
            return formatter.format(date.toLocalDate())
        }

        /**
         * The pattern has no time fields, so the output matches formatDateForRenewal even though
         * the input is converted to a local date-time.
         */
        fun formatDateWithTimeForRenewal(date: ZonedDateTime): String {
            val localTime= date.toLocalDateTime()
            val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd. MMMM yyyy", Locale.GERMANY)
            return formatter.format(localTime)
        }

        /**
         * The purchase time is read as epoch milliseconds in the system time zone. plusMonths
         * already moves an end-of-month day back to the last valid day; for example, day 31 plus
         * one month that lands in February becomes its last day. The branch below sets February's
         * day from a year-divisible-by-four rule.
         */
        private fun convertLongTimeToZonedDateAndAddMonths(purchaseTime: Long, subscriptionMonthNumber: Int): ZonedDateTime {
            val zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(purchaseTime), ZoneId.systemDefault())
            val dayOfMonth = zonedDateTime.dayOfMonth
            val zonedDatePlusMonths = zonedDateTime.plusMonths(subscriptionMonthNumber.toLong())
            val maxDaysInFebruary = if (zonedDatePlusMonths.year % 4 == 0) 29 else 28

            if (zonedDatePlusMonths.monthValue == 2 && dayOfMonth > maxDaysInFebruary) {
                // If the month is February, ensure the day is within the valid range for February
                return zonedDatePlusMonths.withDayOfMonth(maxDaysInFebruary)
            }
            return zonedDatePlusMonths
        }

        /**
         * Adds the subscription months to the purchase time and formats the result as a German
         * long date.
         */
        fun getExpirationDateString(purchaseTime: Long, subscriptionMonthNumber: Int): String {
            return formatDateForRenewal(convertLongTimeToZonedDateAndAddMonths(purchaseTime, subscriptionMonthNumber))
        }
    }
}

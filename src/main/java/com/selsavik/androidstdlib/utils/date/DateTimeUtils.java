/*
 * Date and time helpers for an Android library: they parse timestamp strings into Date or
 * Calendar, build localized month, relative-past and time-until texts from resource strings and
 * plurals, and format playback-style durations. Parsing flows through dateFromTimestamp, and the
 * calendar and compare helpers build on its result. Relative texts go through getTimeDiffString
 * for past instants, and getTimeUntil and getFullTimeUntil hand any past instant to it. The class
 * keeps static state shared by every caller: the rssDateFormat instance, the weekday names and the
 * time zone field.
 */
package com.selsavik.androidstdlib.utils.date;

import android.content.Context;
import android.text.format.DateUtils;

import com.selsavik.androidstdlib.R;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p/>
 * Class with utility methods for Date and Time handling
 */
public class DateTimeUtils extends DateUtils {

    //germany
    public static TimeZone germanTimeZone = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Divide milliseconds by {@link DateTimeUtils#MILLS_TO_SECONDS} to get seconds
     */
    public static final int MILLS_TO_SECONDS = 1000;

    /**
     * The pattern carries no zone, so parsed values depend on the zone set on the instance.
     * dateFromTimestamp sets that zone on whatever format it receives, so passing this shared
     * instance changes it for every later user.
     */
    public static SimpleDateFormat rssDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long MILLIS_IN_A_DAY = 86400000L;


    private static final int MONTH_JANUARY = 0;
    private static final int MONTH_FEBRUARY = 1;
    private static final int MONTH_MARCH = 2;
    private static final int MONTH_APRIL = 3;
    private static final int MONTH_MAY = 4;
    private static final int MONTH_JUNE = 5;
    private static final int MONTH_JULY = 6;
    private static final int MONTH_AUGUST = 7;
    private static final int MONTH_SEPTEMBER = 8;
    private static final int MONTH_OCTOBER = 9;
    private static final int MONTH_NOVEMBER = 10;
    private static final int MONTH_DECEMBER = 11;
    /**
     * Six days, used as the cutoff for showing a weekday name instead of a numeric date.
     */
    private static final int NEARLY_A_WEEK = 6;

    private static final int ONE_MINUTE = 60;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int HOURS_IN_DAY = 24;
    /**
     * Seconds-based units: one hour is 3600 seconds and one day is 86400 seconds.
     */
    private static final int ONE_HOUR = ONE_MINUTE * MINUTES_IN_HOUR;
    private static final int ONE_DAY = ONE_HOUR * HOURS_IN_DAY;
    private static final int SIXTY = 60;
    private static final int HALF_DAY = 12;
    private static final int ONE_SECOND = 1;
    /**
     * Thirty days, which is 2592000 seconds, so every month counts as equal length.
     */
    private static final int ONE_MONTH = ONE_DAY * 30;

    /**
     * Read once at class load in the default locale. The array is indexed by Calendar.DAY_OF_WEEK
     * values, from SUNDAY = 1 to SATURDAY = 7.
     */
    private static String[] weekdays = new DateFormatSymbols().getWeekdays();

    /**
     * Creates a new calendar with the passed date and timezone
     *
     * @param date
     * @param timezone
     * @return {@link Calendar}
     */
    public static Calendar calendarFromDate(Date date, TimeZone timezone) {
        // The calendar takes the given zone, so field reads such as DAY_OF_MONTH reflect that zone
        // rather than the device default.
        Calendar cal = Calendar.getInstance(timezone);
        cal.setTime(date);
        return cal;
    }

    /**
     * Creates a calendar from the passed timestamp with the specified format and the timezone
     *
     * @param timestamp
     * @param sdf
     * @param tz
     * @return
     */
    public static Calendar calendarFromTs(String timestamp, SimpleDateFormat sdf, TimeZone tz) {
        return calendarFromDate(dateFromTimestamp(timestamp, sdf, tz), tz);
    }

    /**
     * Returns the sign of Date.compareTo: negative if first is earlier, zero if equal, positive if
     * later. Both strings must parse with sdf, because dateFromTimestamp can return null.
     */
    public static int compareDates(String first, String second, SimpleDateFormat sdf, TimeZone tz) {
        Date first_date = dateFromTimestamp(first, sdf, tz);
        Date second_date = dateFromTimestamp(second, sdf, tz);
        return first_date.compareTo(second_date);
    }

    /**
     * Creates a date from the passed timestamp with a specific dateformat and timezone.
     *
     * @param timestamp
     * @param df
     * @param tz
     * @return {@link Date}, <b>null</b> otherwise
     */
    public static Date dateFromTimestamp(String timestamp, SimpleDateFormat df, TimeZone tz) {
        // Empty input short-circuits before the format is touched, so its zone is left unchanged
        // in that case.
        if (StringUtils.isEmpty(timestamp)) {
            return null;
        }
        Date date = null;
        // Mutates the caller's format, so the zone stays set after this call returns.
        df.setTimeZone(tz);
        try {
            date = df.parse(timestamp);
        } catch (ParseException e) {
            // A parse failure is only logged, and the method then returns null just as it does for
            // empty input.
            DebugingUtils.e("DateUtils", "ParseException: " + e.getMessage(), e);
        }
        return date;
    }

    /**
     * Returns the localized name of the month (0-based month number)
     *
     * @param month_number
     * @param c
     * @return {@link String}
     */
    public static String generateMonth(int month_number, Context c) {

        // Indices 0 to 5 go to the first helper and 6 and above to the second. A negative or
        // out-of-range index falls to a default branch and yields an empty string.
        if (month_number < 6) {
            return getMonthFromFirstSemi(c, month_number);
        }

        return getMonthFromSecondSemi(c, month_number);

    }

    /**
     * The current time is formatted using whatever zone and pattern the given format already
     * holds.
     */
    public static String getCurrentTimeStamp(SimpleDateFormat format) {

        String dateString = format.format(new Date());
        return dateString;
    }

    /**
     * Returns day, month and year from a string of timestamp
     *
     * @param ctx
     * @param timestamp
     * @param sdf
     * @param tz
     * @return {@link String}
     */
    public static String getDateStringFromTs(Context ctx, String timestamp, SimpleDateFormat sdf, TimeZone tz) {
        Calendar calendar = calendarFromTs(timestamp, sdf, tz);

        // Produces the day of month, a dot and a space, the localized month name, then the year.
        // For example, day 5 with month index 2 gives "5. " followed by the month_march string and
        // the year.
        return calendar.get(Calendar.DAY_OF_MONTH) + ". " + generateMonth(calendar.get(Calendar.MONTH), ctx) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Like getTimeUntil, but adds a second unit. Days are followed by leftover hours, and hours
     * are followed by leftover minutes, joined by the localized "and" string.
     */
    public static String getFullTimeUntil(long millis, Context ctx) {

        if (ctx == null) {
            return null;
        }

        final long now = System.currentTimeMillis();
        // Instants already past are rendered as relative past text instead.
        if (millis < now) {
            return getTimeDiffString(millis, ctx);
        }

        long diff = millis - now;

        int hours = getHours(diff);
        int minutes = getRemainingMinutes(diff);


        // Under one hour, the whole difference is shown in minutes. The int cast is safe here
        // because diff is below 3600000.
        if (hours < 1) {
            final int minsDiff = (int) ((int) diff / DateUtils.MINUTE_IN_MILLIS);
            return StringUtils.getQuantityString(ctx, R.plurals.minutes_until_num, minsDiff, minsDiff);
        } else if (hours > HOURS_IN_DAY) {
            final int days = hours / HOURS_IN_DAY;
            final int remainingHours = getRemainingHours(hours);

            if (remainingHours == 0) {
                return StringUtils.getQuantityString(ctx, R.plurals.days_until_num, days, days);
            }

            return StringUtils.getQuantityString(ctx, R.plurals.days_until_num, days, days)  +
                    " " +  ctx.getResources().getString(R.string.and) + " " +
                    StringUtils.getQuantityString(ctx, R.plurals.hours_until_num, remainingHours,   remainingHours);

        } else {

            // For example, 3 hours and 0 minutes shows only the hours text, while 3 hours and 15
            // minutes appends "and 15 minutes".
            if (minutes == 0) {
                return StringUtils.getQuantityString(ctx, R.plurals.hours_until_num, hours, hours);
            }

            return StringUtils.getQuantityString(ctx, R.plurals.hours_until_num, hours, hours) +
                    " " + ctx.getResources().getString(R.string.and) + " " +
                    StringUtils.getQuantityString(ctx, R.plurals.minutes_until_num, minutes,  minutes);
        }
    }

    /**
     * Renders a past instant relative to now. The checks run in order, so something 5 hours ago
     * shows as hours even if it was yesterday. From 12 hours on, it falls through to today,
     * yesterday, a weekday name, or a numeric date.
     */
    public static String getTimeDiffString(long millis, Context ctx) {
        /**
         *  < 1 hour - minutes ago or just now
         *  < 12 hours ...hours ago
         *  today - today
         *  yesterday - yesterday
         *  this week - weekday name
         *  older - numeric date
         */

        Calendar now = Calendar.getInstance();
        Calendar tweetTime = Calendar.getInstance();
        //set timestamp as millis
        tweetTime.setTimeInMillis(millis);

        // A future millis makes dif negative. hours and minutes are then at most zero, and the
        // result is just_now.
        long dif = now.getTimeInMillis() - tweetTime.getTimeInMillis();
        int hours = getHours(dif);
        // Minutes left over after whole hours. For example, dif of 90 minutes gives hours = 1 and
        // minutes = 30.
        int minutes = (int) (dif / DateUtils.MINUTE_IN_MILLIS) - (hours * SIXTY);
        int flags = 0;

        boolean isToday = DateUtils.isToday(millis);
        boolean isYesterday = isYesterday(millis);

        // Between 1 and 11 whole hours ago.
        if (hours > 0 && hours < HALF_DAY) {
            return StringUtils.getQuantityString(ctx, R.plurals.hours_ago, hours, hours);
        } else if (hours <= 0) {
            if (minutes > 0) {
                return StringUtils.getQuantityString(ctx, R.plurals.minutes_ago, minutes, minutes);
            } else {
                return ctx.getString(R.string.just_now);
            }
        } else if (isToday) {
            return ctx.getString(R.string.today);
        } else if (isYesterday) {
            return ctx.getString(R.string.yesterday);
        } else if ((now.getTimeInMillis() - millis) < MILLIS_IN_A_DAY * NEARLY_A_WEEK) {
            return weekdays[tweetTime.get(Calendar.DAY_OF_WEEK)];
        } else {
            // Older instants get a numeric date from DateUtils.formatDateTime.
            flags = FORMAT_NUMERIC_DATE;
        }

        return formatDateTime(ctx, millis, flags);
    }


    /**
     * Single-unit version: minutes under an hour, whole days above 24 hours, otherwise whole
     * hours. For example, 50 hours gives 2 days.
     */
    public static String getTimeUntil(long millis, Context ctx) {

        if (ctx == null) {
            return null;
        }



        final long now = System.currentTimeMillis();
        if (millis < now) {
            return getTimeDiffString(millis, ctx);
        }
        long diff = millis - now;

        int hours = getHours(diff);


        if (hours < 1) {
            final int minsDiff = (int) ((int) diff / DateUtils.MINUTE_IN_MILLIS);
            return StringUtils.getQuantityString(ctx, R.plurals.minutes_until, minsDiff, minsDiff);
        } else if (hours > HOURS_IN_DAY) {
            final int days = hours / HOURS_IN_DAY;
            return StringUtils.getQuantityString(ctx, R.plurals.days_until, days, days);
        } else {
            return StringUtils.getQuantityString(ctx, R.plurals.hours_until, hours, hours);

        }
    }


    /**
     * Subtracting one calendar day and comparing year and day-of-year also handles the year
     * boundary. On the first day of a year, the last day of the previous year counts as yesterday.
     */
    public static boolean isYesterday(long millis) {

        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(millis);
        Calendar compareDate = Calendar.getInstance();
        compareDate.add(Calendar.DATE, -1);
        return compareDate.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
                compareDate.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Resets the calendar in place to midnight in its own zone, while keeping the date fields.
     */
    public static void removeTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Converts milliseconds to a formated time string
     *
     * @param millis the time to convert in milliseconds
     * @param formatBuilder the stringbuilder
     * @param loc the locale used for formatting
     * @return the formated time string
     */
    public static String stringForTime(int millis, StringBuilder formatBuilder, Locale loc)
    {
        // Example: 3723000 ms gives totalSeconds 3723, seconds 3, minutes 2, hours 1, formatted as
        // "1:02:03". 65000 ms has no hours and gives "01:05".
        int totalSeconds = millis / MILLS_TO_SECONDS;

        int seconds = totalSeconds % ONE_MINUTE;
        int minutes = (totalSeconds / ONE_MINUTE) % MINUTES_IN_HOUR;
        int hours   = totalSeconds / ONE_HOUR;


        // The Formatter appends into the caller's builder, so the builder is cleared first.
        // Otherwise earlier text would prefix the result.
        Formatter formatter = new Formatter(formatBuilder, loc);

        formatBuilder.setLength(0);

        String result = null;
        if (hours > 0)
        {
            result =  formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else
        {
            result =  formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        formatter.close();

        return result;
    }

    /**
     * Integer division truncates toward zero. For example, 1 hour 59 minutes gives 1, and a
     * negative span under one hour gives 0.
     */
    private static int getHours(long millis) {
        return (int) (millis / DateUtils.HOUR_IN_MILLIS);
    }

    private static String getMonthFromFirstSemi(Context ctx, int monthNumber) {
        // January, February, March, April, May or June
        switch (monthNumber) {

            case MONTH_JANUARY:
                return ctx.getString(R.string.month_january);
            case MONTH_FEBRUARY:
                return ctx.getString(R.string.month_february);
            case MONTH_MARCH:
                return ctx.getString(R.string.month_march);
            case MONTH_APRIL:
                return ctx.getString(R.string.month_april);
            case MONTH_MAY:
                return ctx.getString(R.string.month_may);
            case MONTH_JUNE:
                return ctx.getString(R.string.month_june);
            default:
                return "";
        }
    }

    private static String getMonthFromSecondSemi(Context ctx, int monthNumber) {
        // July, August, September, October, November and December
        switch (monthNumber) {

            case MONTH_JULY:
                return ctx.getString(R.string.month_july);
            case MONTH_AUGUST:
                return ctx.getString(R.string.month_august);
            case MONTH_SEPTEMBER:
                return ctx.getString(R.string.month_september);
            case MONTH_OCTOBER:
                return ctx.getString(R.string.month_october);
            case MONTH_NOVEMBER:
                return ctx.getString(R.string.month_november);
            case MONTH_DECEMBER:
                return ctx.getString(R.string.month_december);
            default:
                return "";
        }
    }

    /**
     * Returns a formatted relative time text from a string timestamp
     *
     * @param timestamp - string timestamp
     * @param ctx - a context
     * @return String formatted relative time, <b>null</b> if the timestamp is not a positive number
     */
    public static String getActivityCreatedTimeDifference(final String timestamp, Context ctx) {
        // A non-numeric string is logged and leaves timeStamp at 0. Zero or negative values then
        // return null instead of text.
        long timeStamp = 0L;
        try {
            timeStamp = Long.parseLong(timestamp);
        } catch (NumberFormatException ex) {
            DebugingUtils.debug(DateTimeUtils.class.getSimpleName(), "Argh no long", ex);
        }
        String result = null;
        if (timeStamp > 0L) {
            result = getActivityCreatedTimeDifference(timeStamp, ctx);
        }
        return result;
    }

    /**
     * Returns a formatted relative time text; the current time in seconds is compared to the passed value
     * @param millis - time stamp
     * @param ctx - a context
     * @return String formatted relative time
     */
    public static String getActivityCreatedTimeDifference(long millis, Context ctx) {
        // diff is bucketed against the seconds-based constants: under 60 is just_now, and under
        // 3600 is minutes. Under 90000 is hours, so up to 24 hours still shows as hours. Under
        // 2592000 is days, and anything above is 30-day months. For example, a diff of 7200 yields
        // 2 hours.
        Calendar now = Calendar.getInstance();
        Calendar reference = Calendar.getInstance();
        reference.setTimeInMillis(millis);
        String result = "";
        long diff = now.getTimeInMillis() / MILLS_TO_SECONDS - reference.getTimeInMillis();
        if (diff < ONE_MINUTE) {
            result = ctx.getString(R.string.just_now);
        } else if(diff < ONE_HOUR) {
            final int value = (int) (diff / ONE_MINUTE);
            result = StringUtils.getQuantityString(ctx, R.plurals.minutes_ago, value, value);
        } else if(diff < (ONE_DAY + ONE_HOUR)) { // + 1 hour
            final int value = (int) (diff / ONE_HOUR);
            result = StringUtils.getQuantityString(ctx, R.plurals.hours_ago, value, value);
        } else if(diff < ONE_MONTH) {
            final int value = (int) (diff / ONE_DAY);
            result = StringUtils.getQuantityString(ctx, R.plurals.days_ago, value, value);
        } else {
            final int value = (int) (diff / ONE_MONTH);
            result = StringUtils.getQuantityString(ctx, R.plurals.months_ago, value, value);
        }
        return result;
    }

    /**
     * Leftover hours after whole days. For example, 50 gives 2. Values of 24 or less give 0.
     */
    private static int getRemainingHours(final int hours) {
        if(hours > HOURS_IN_DAY) {
            return hours % HOURS_IN_DAY;
        }
        return 0;
    }

    /**
     * Minutes within the current partial hour. For example, 5400000 ms (1.5 hours) gives 30.
     */
    private static int getRemainingMinutes(final long diff) {
        return (int) ((diff % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
    }
}

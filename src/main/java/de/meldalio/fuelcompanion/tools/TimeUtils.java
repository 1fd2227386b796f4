package de.meldalio.fuelcompanion.tools;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.google.common.collect.Maps;

import de.meldalio.tanken.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * A utility class to convert times and dates into {@link String}s or similiar.
 * 
 *
 */
public class TimeUtils {
	
	private static final String DATE_PATTERN = "dd.MM.yyyy";
	private static final String TIME_PATTERN = "HH:mm";
	
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Keys 1 to 7 match the values returned by getDayOfWeek, Monday first.
	 */
	@SuppressLint("SimpleDateFormat")
	private static Map<Integer, String> dayNames = Maps.newHashMapWithExpectedSize(7);
	
	static {
		dayNames.put(1, "Mo");
		dayNames.put(2, "Di");
		dayNames.put(3, "Mi");
		dayNames.put(4, "Do");
		dayNames.put(5, "Fr");
		dayNames.put(6, "Sa");
		dayNames.put(7, "So");
	}
	
	/**
	 * Returns the day of week from a given {@link Date}.
	 * 
	 * @param date a {@link Date}
	 * @return day of week, minimum {@code 1}, maximum {@code 7} with Monday as {@code 1}
	 */
	public static int getDayOfWeek(Date date) {
		// A null date falls back to the current time.
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// Calendar numbers Sunday 1 to Saturday 7, so after subtracting 1 Monday is 1 and Sunday
		// is 0.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Move sunday to the end of the week.
		if (dayOfWeek == 0) {
			return 7;
		}
		
		return dayOfWeek;
	}
	
	/**
	 * Returns the estimate difference between the given {@link Date} and now.
	 * 
	 * @param date the {@link Date}
	 * @return the difference in days
	 */
	public static int getDifferenceToToday(Date date) {
		// Counts calendar days, leap years included. Example: day 40 and day 38 of the same year give 2.
		// Future dates give negative values. The date must not be null.
		Calendar now = Calendar.getInstance();
		Calendar forDate = Calendar.getInstance();
		forDate.setTime(date);
		return (int) ((startOfDayUtc(now) - startOfDayUtc(forDate)) / (24L * 60 * 60 * 1000));
	}
	
	private static long startOfDayUtc(Calendar calendar) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}
	
	/**
	 * Returns an abbreviated day name from a given day of week. The results will be in German.
	 * 
	 * @param day the day of week, minimum {@code 1}, maximum {@code 7} with Monday as {@code 1}
	 * @return a two-char abbreviated day of week name
	 */
	@SuppressLint("DefaultLocale")
	public static String getReadableDay(int day) {
		// Out-of-range days give an empty string rather than null.
		if (day < 1 || day > 7)
			return "";
		return dayNames.get(day);
	}
	
	/**
	 * Returns a human-readable String from the given {@link Date}.<br>
	 * Uses {@link Resources} to translate given strings.
	 * 
	 * @param res the {@link Resources}, must not be null
	 * @param date the {@link Date} for which the String will be created
	 * @param divider optional, if {@code null} the default divider is used for today and yesterday
	 * @return a human readable String for a time and date
	 */
	public static String getReadableTimeDate(Resources res, Date date, String divider) {
		// 0 means today and 1 means yesterday. Any other value prints the full date, e.g.
		// "03.05.2021 14:05".
		int difference = getDifferenceToToday(date);
		StringBuilder output = new StringBuilder();
		if (difference == 0) {
			output.append(res.getString(R.string.time_utils_today));
		} else if (difference == 1) {
			output.append(res.getString(R.string.time_utils_yesterday));
		} else {
			output.append(dateFormat.format(date));
		}
		// A divider that is passed in is always appended. The default one follows only the today
		// or yesterday label.
		if (divider != null) {
			output.append(divider);
		} else if (difference < 2) {
			// Yesterday or today
			output.append(res.getString(R.string.time_utils_divider));
		}
		output.append(' ');
		output.append(timeFormat.format(date));
		return output.toString();
	}
}

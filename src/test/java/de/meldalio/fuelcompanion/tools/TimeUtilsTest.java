/*
 * Checks how price times read on screen. Today's and yesterday's show as a word plus the clock
 * time, and older ones as a full date plus the time. Weekdays are numbered 1 to 7 from Monday,
 * with short German names, and Robolectric supplies the resources the formatting reads.
 */
package de.meldalio.fuelcompanion.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Price times ("heute", "gestern", a date) and the Monday-first weekdays of opening times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {
  @Test
  public void priceTimeReadsTodayYesterdayOrTheDate() {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    Calendar time = Calendar.getInstance();
    // The clock time is pinned so the trailing " 00:05" can be asserted for each day the calendar
    // is shifted to below.
    time.set(Calendar.HOUR_OF_DAY, 0);
    time.set(Calendar.MINUTE, 5);
    String today = TimeUtils.getReadableTimeDate(res, time.getTime(), null);
    assertTrue(today, today.startsWith("heute") && today.endsWith(" 00:05"));
    time.add(Calendar.DAY_OF_YEAR, -1);
    assertTrue(TimeUtils.getReadableTimeDate(res, time.getTime(), null).startsWith("gestern"));
    // This moves the time three days back, past yesterday, so the full date in dd.MM.yyyy form is
    // expected.
    time.add(Calendar.DAY_OF_YEAR, -2);
    assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(time.getTime()) + " 00:05",
        TimeUtils.getReadableTimeDate(res, time.getTime(), null));
  }

  @Test
  public void weekStartsOnMonday() {
    // 14 and 20 December 2026 are a Monday and a Sunday, the two ends of the 1 to 7 range.
    assertEquals(1, TimeUtils.getDayOfWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 14).getTime()));
    assertEquals(7, TimeUtils.getDayOfWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime()));
    assertEquals("So", TimeUtils.getReadableDay(7));
    // Day 0 lies outside that range and reads as an empty string.
    assertEquals("", TimeUtils.getReadableDay(0));
  }
}

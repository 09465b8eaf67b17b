/*
 * Checks how a time spec of year, month, day, weekday, hour, minute and zone fields finds the next
 * matching instant, across rollover, impossible dates and a daylight-saving gap. It also checks
 * how the spec steps past the minute it matches, and how parsing, read-only state, cloning and the
 * text form behave.
 */
package net.jalnero.smgt.policy.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The time rules the scheduler and the JUNOS configuration check rest on. */
public class TimeSpecTest {

    /**
     * Same UTC wall-time helper, returning a Date; mo is 1-based.
     */
    private static Date utc(int y, int mo, int d, int h, int mi) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, mo - 1, d, h, mi);
        return c.getTime();
    }

    @Test(timeout = 10000)
    public void nextDateRollsOverDayMonthAndYear() {
        TimeSpec daily = TimeSpec.instantiate("* * * * 3 0 UTC");
        // A reference exactly at 03:00 is not its own next date; the next one is 03:00 a day
        // later.
        assertEquals(utc(2026, 12, 18, 3, 0), daily.getNextDate(utc(2026, 12, 17, 3, 0)));
        // From 04:00 on 31 December, the day, month and year all roll over to 1 January 2027.
        assertEquals(utc(2027, 1, 1, 3, 0), daily.getNextDate(utc(2026, 12, 31, 4, 0)));
        // Sundays (0) in February 2027 at 12:30
        TimeSpec sundays = TimeSpec.instantiate("2027 2 * 0 12 30 UTC");
        // The Sundays of February 2027 begin on the 7th, so the rest of 2026 and all of January
        // are skipped.
        assertEquals(utc(2027, 2, 7, 12, 30), sundays.getNextDate(utc(2026, 12, 17, 0, 0)));
        // a one-time date that has passed has no next date
        assertNull(TimeSpec.instantiate("2026 1 1 * 0 0 UTC").getNextDate(utc(2026, 12, 17, 0, 0)));
        // 30 February never comes
        assertNull(TimeSpec.instantiate("* 2 30 * 0 0 UTC").getNextDate(utc(2026, 12, 17, 0, 0)));
    }

    @Test(timeout = 10000)
    public void aWallTimeSkippedByDaylightSavingGoesToTheNextDay() {
        // on 29 March 2026 Berlin's clocks jump from 2:00 to 3:00
        TimeSpec ts = TimeSpec.instantiate("* * * * 2 30 Europe/Berlin");
        // The next day's 02:30 local time falls in summer time, UTC+2, which is 00:30 UTC.
        assertEquals(utc(2026, 3, 30, 0, 30), ts.getNextDate(utc(2026, 3, 28, 12, 0)));
    }

    @Test(timeout = 10000)
    public void nonEventDateSkipsTheMatchingMinute() {
        TimeSpec daily = TimeSpec.instantiate("* * * * 3 0 UTC");
        // Thirty seconds inside the matching minute 03:00.
        Date now = new Date(utc(2026, 12, 17, 3, 0).getTime() + 30000);
        Date d = daily.getNextNonEventDate(now);
        // The non-event date is the start of the following minute, which the spec does not match.
        assertEquals(utc(2026, 12, 17, 3, 1), d);
        // From there the next event is the following day, so the current minute is not fired
        // twice.
        assertEquals(utc(2026, 12, 18, 3, 0), daily.getNextDate(d));
        assertTrue(daily.matches(now));
        assertFalse(daily.matches(d));
    }

    @Test(timeout = 10000)
    public void invalidFieldsAndReadonlyAreRefused() {
        // Refused, in order: month 13, hour 24, a non-numeric hour, too few fields and an unknown
        // zone id.
        String[] bad = {"* 13 * * 0 0", "* * * * 24 0", "* * * * x 0", "* * * *", "* * * * 0 0 No/Such_Zone"};
        for (int i = 0; i < bad.length; i++) {
            try {
                TimeSpec.instantiate(bad[i]);
                throw new AssertionError("accepted " + bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The day field 1,15 is a list and the weekday field 1-5 a range; no zone is given.
        TimeSpec ts = TimeSpec.instantiate("* * 1,15 1-5 8 30");
        ts.setReadonly(true);
        try {
            // A read-only spec refuses its setters with IllegalStateException.
            ts.setHour("9");
            throw new AssertionError("read-only spec changed");
        } catch (IllegalStateException expected) {
        }
        TimeSpec copy = (TimeSpec) ts.clone();
        copy.setHour("9");
        // The printed form carries two trailing wildcard fields beyond the six given, and it
        // parses back to an equal spec.
        assertEquals("* * 1,15 1-5 9 30 * *", copy.toString());
        assertEquals(copy, TimeSpec.instantiate(copy.toString()));
    }

    @Test(timeout = 10000)
    public void aCopyLeavesTheReadOnlyOriginalAlone() {
        TimeSpec shared = TimeSpec.instantiate("* * 1,15 1-5 8 30");
        shared.setReadonly(true);
        ((TimeSpec) shared.clone()).setHour("9");
        // The read-only original keeps hour 8 after its clone was changed.
        assertEquals("8", shared.getHour());
    }
}

/*
 * Checks a scheduled entry written as start, end and actions separated by bars. It covers whether
 * an instant lies in its period, when the next period starts and which services its actions
 * authorize. It also covers how repeated isSchedulable calls move its next time on.
 */
package net.jalnero.smgt.policy.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The period, authorization and rescheduling rules of scheduled entries. */
public class BaseTimePolicyTest {

    /**
     * Epoch milliseconds of a UTC wall time; clear() zeroes the seconds and milliseconds so values
     * compare exactly, and mo is 1-based, shifted to Calendar's 0-based month.
     */
    private static long utc(int y, int mo, int d, int h, int mi) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, mo - 1, d, h, mi);
        return c.getTimeInMillis();
    }

    @Test(timeout = 10000)
    public void periodsAndAuthorizationFollowStartAndEnd() {
        // every day from 08:00 to 17:00 the service is denied
        BaseTimePolicy p = new BaseTimePolicy("* * * * 8 0 UTC|* * * * 17 0 UTC|deny video;activate news");
        assertTrue(p.isWithinPeriod(utc(2026, 12, 17, 12, 0)));
        assertFalse(p.isWithinPeriod(utc(2026, 12, 17, 18, 0)));
        // The end instant lies outside the period, so each day's period stops just before 17:00.
        assertFalse(p.isWithinPeriod(utc(2026, 12, 17, 17, 0)));
        // From 18:00 on the 17th, the next start is 08:00 on the 18th.
        assertEquals(utc(2026, 12, 18, 8, 0), p.getStartOfNextPeriod(utc(2026, 12, 17, 18, 0)));
        assertNotNull(p.getAuthAction("video"));
        // The entry only activates news, so news has no authorization action; denying video gives
        // one.
        assertNull(p.getAuthAction("news"));
        assertEquals(1, p.getEventActions().size());
        // Parsing the string form again yields the same string form.
        assertEquals(p.stringForm(), new BaseTimePolicy(p.stringForm()).stringForm());
        try {
            // The actions field is empty, and the constructor refuses it.
            new BaseTimePolicy("* * * * 8 0|* * * * 17 0|");
            throw new AssertionError("entry without actions accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 10000)
    public void aPerformedOccurrenceIsNotScheduledAgain() {
        // Every start field is a wildcard and the end is empty, so an occurrence falls each
        // minute.
        BaseTimePolicy p = new BaseTimePolicy("* * * * * * UTC||activate news");
        assertTrue(p.isSchedulable(true, 60000));
        long first = p.getNextTime();
        assertEquals(first, p.getNextTime(System.currentTimeMillis() - 60000, true));
        // after the occurrence is done, the next one is a minute later
        assertTrue(p.isSchedulable(true, 60000));
        assertEquals(first + 60000, p.getNextTime());
        assertEquals(first + 60000, p.getNextTime(System.currentTimeMillis() - 60000, true));
        // The one-time start in 2001 has passed, so nothing is left to schedule.
        BaseTimePolicy once = new BaseTimePolicy("2001 1 1 * 0 0 UTC||activate news");
        assertFalse(once.isSchedulable(true, 60000));
    }
}

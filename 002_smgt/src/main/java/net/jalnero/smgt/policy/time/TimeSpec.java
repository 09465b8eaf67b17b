/*
 * Holds a recurring time as six validated text fields plus a time zone and an effective period.
 * Setters and instantiate check each field against per-field bounds and refuse changes once the
 * spec is read-only. clone gives a writable copy. matches tests one minute in the spec's zone, and
 * getNextDate walks year, month, day, hour and minute to find the next matching minute. That
 * search is bounded by the static base year, which all specs share and updateBaseYear sets.
 */
package net.jalnero.smgt.policy.time;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A recurring point in time, in the manner of a cron entry: year, month (1-12), day of
 * month (1-31), day of week (0-6, 0 = Sunday), hour (0-23) and minute (0-59), each "*"
 * (any) or a list of values and ranges such as "1,15" or "1-5"; a time zone ("*" for
 * the local one) and an effective period in minutes ("*" for none). A time matches
 * when every field matches, to the minute. The text form, which instantiate parses and
 * toString gives, is the fields in that order separated by spaces; time zone and
 * effective period may be left out.
 */
public class TimeSpec implements Cloneable, Serializable {
    static final long serialVersionUID = 1L;

    /** How many years after the base year a "*" year is searched. */
    public static final int YEARS_SEARCHED = 50;
    /**
     * The property that updateBaseYear reads.
     */
    public static final String BASE_YEAR_KEY = "DelayedActions.BaseYear";

    /**
     * Shared by every spec and set when the class loads. It is accessed only through the
     * synchronized methods.
     */
    private static int baseYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * The indexes follow the fields array. Day of month allows 31 in every month; getNextDate
     * skips days a month lacks, so "31" never matches in February.
     */
    private static final int[] MIN = {0, 1, 1, 0, 0, 0};
    private static final int[] MAX = {9999, 12, 31, 6, 23, 59};
    private static final String[] NAMES = {"year", "month", "day of month", "day of week", "hour", "minute"};

    /** year, month, dayOfMonth, dayOfWeek, hour, minute */
    private String[] fields = {"*", "*", "*", "*", "*", "*"};
    private String timeZone = "*";
    /**
     * A number of minutes, 0 included, or "*" for none.
     */
    private String effectivePeriod = "*";
    private boolean readonly;

    public static TimeSpec instantiate() {
        return new TimeSpec();
    }

    public static TimeSpec instantiate(String spec) throws IllegalArgumentException {
        if (spec == null)
            throw new IllegalArgumentException("No time specification");
        StringTokenizer st = new StringTokenizer(spec.trim());
        int n = st.countTokens();
        // Six fields are required. The seventh token is the zone and the eighth the period.
        if (n < 6 || n > 8)
            throw new IllegalArgumentException("Expected year month day-of-month day-of-week hour minute"
                + " [time-zone [effective-period]]: " + spec);
        TimeSpec ts = new TimeSpec();
        // Each field is validated as it is set, so one bad field throws IllegalArgumentException.
        for (int i = 0; i < 6; i++)
            ts.set(i, st.nextToken());
        if (st.hasMoreTokens())
            ts.setTimeZone(st.nextToken());
        if (st.hasMoreTokens())
            ts.setEffectivePeriod(st.nextToken());
        return ts;
    }

    /**
     * The year a "*" year starts from: the property DelayedActions.BaseYear, else the
     * current year.
     */
    public static synchronized void updateBaseYear(Properties props) {
        String value = props == null ? null : props.getProperty(BASE_YEAR_KEY);
        // With null props or no such property, the year falls back to the current one. A value
        // that is not a number throws NumberFormatException.
        baseYear = value != null ? Integer.parseInt(value.trim()) : Calendar.getInstance().get(Calendar.YEAR);
    }

    static synchronized int getBaseYear() {
        return baseYear;
    }

    public String getYear() { return fields[0]; }
    public String getMonth() { return fields[1]; }
    public String getDayOfMonth() { return fields[2]; }
    public String getDayOfWeek() { return fields[3]; }
    public String getHour() { return fields[4]; }
    public String getMinute() { return fields[5]; }
    public String getTimeZone() { return timeZone; }
    public String getEffectivePeriod() { return effectivePeriod; }

    public void setYear(String s) { set(0, s); }
    public void setMonth(String s) { set(1, s); }
    public void setDayOfMonth(String s) { set(2, s); }
    public void setDayOfWeek(String s) { set(3, s); }
    public void setHour(String s) { set(4, s); }
    public void setMinute(String s) { set(5, s); }

    public void setTimeZone(String s) {
        checkWritable();
        String tz = s == null || s.trim().length() == 0 ? "*" : s.trim();
        // TimeZone.getTimeZone answers an unknown ID with GMT, so the ID check rejects it.
        // "Europe/Paris" is kept, while "Paris" comes back as "GMT" and is refused.
        if (!tz.equals("*") && !TimeZone.getTimeZone(tz).getID().equals(tz))
            throw new IllegalArgumentException("Unknown time zone: " + s);
        timeZone = tz;
    }

    public void setEffectivePeriod(String s) {
        checkWritable();
        String p = s == null || s.trim().length() == 0 ? "*" : s.trim();
        if (!p.equals("*")) {
            try {
                // The IllegalArgumentException for a negative value is not a
                // NumberFormatException, so it passes the catch unchanged.
                if (Long.parseLong(p) < 0)
                    throw new IllegalArgumentException("Negative effective period: " + s);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Effective period is not a number of minutes: " + s);
            }
        }
        effectivePeriod = p;
    }

    /** The effective period in milliseconds, 0 when there is none. */
    public long getEffectivePeriodMillis() {
        // For example, "30" gives 30 * 60000 = 1,800,000 ms.
        return effectivePeriod.equals("*") ? 0 : Long.parseLong(effectivePeriod) * 60000L;
    }

    public boolean hasEffectivePeriod() {
        return !effectivePeriod.equals("*");
    }

    public boolean isReadonly() {
        return readonly;
    }

    /**
     * This setter is not guarded by checkWritable, so read-only can always be switched off.
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /** A writable copy. */
    public Object clone() {
        try {
            TimeSpec copy = (TimeSpec) super.clone();
            // The fields array is copied so that setters on the copy leave the original's fields
            // alone.
            copy.fields = fields.clone();
            // The copy is writable even when the original is read-only.
            copy.readonly = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private void checkWritable() {
        if (readonly)
            throw new IllegalStateException("Time specification is read-only");
    }

    private void set(int field, String value) {
        checkWritable();
        String v = value == null || value.trim().length() == 0 ? "*" : value.trim();
        // The list is validated before it is stored, so an invalid value leaves the field
        // unchanged.
        if (!v.equals("*"))
            parseList(field, v);
        fields[field] = v;
    }

    /** Checks that every value and range of the list lies within the field's bounds. */
    private static void parseList(int field, String list) {
        StringTokenizer st = new StringTokenizer(list, ",");
        if (!st.hasMoreTokens())
            throw new IllegalArgumentException("Empty " + NAMES[field]);
        while (st.hasMoreTokens()) {
            String item = st.nextToken().trim();
            // The dash search starts at index 1, so a leading minus counts as a sign: "-5" parses
            // as -5 and fails the MIN check. "1-5" gives lo 1 and hi 5.
            int dash = item.indexOf('-', 1);
            try {
                int lo = Integer.parseInt(dash < 0 ? item : item.substring(0, dash).trim());
                int hi = dash < 0 ? lo : Integer.parseInt(item.substring(dash + 1).trim());
                // A reversed range such as "22-2" is rejected; ranges do not wrap around.
                if (lo < MIN[field] || hi > MAX[field] || lo > hi)
                    throw new IllegalArgumentException("Invalid " + NAMES[field] + ": " + item);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid " + NAMES[field] + ": " + item);
            }
        }
    }

    /**
     * There is no NumberFormatException handling here because every stored spec passed parseList.
     */
    private static boolean matches(String spec, int value) {
        if (spec.equals("*"))
            return true;
        StringTokenizer st = new StringTokenizer(spec, ",");
        while (st.hasMoreTokens()) {
            String item = st.nextToken().trim();
            int dash = item.indexOf('-', 1);
            int lo = Integer.parseInt(dash < 0 ? item : item.substring(0, dash).trim());
            int hi = dash < 0 ? lo : Integer.parseInt(item.substring(dash + 1).trim());
            if (value >= lo && value <= hi)
                return true;
        }
        return false;
    }

    private Calendar calendar() {
        Calendar c = timeZone.equals("*") ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        // Non-lenient calendars make getTime throw for a wall time that does not exist in the
        // zone, for example one skipped by a daylight-saving change. getNextDate catches that and
        // moves to the next minute.
        c.setLenient(false);
        return c;
    }

    /** Whether the minute holding the date matches. */
    public boolean matches(Date date) {
        Calendar c = calendar();
        c.setTime(date);
        // Calendar months start at 0 and DAY_OF_WEEK starts at 1 for Sunday, hence the +1 and -1
        // to reach the spec's 1-12 and 0-6.
        return matches(fields[0], c.get(Calendar.YEAR))
            && matches(fields[1], c.get(Calendar.MONTH) + 1)
            && matches(fields[2], c.get(Calendar.DAY_OF_MONTH))
            && matches(fields[3], c.get(Calendar.DAY_OF_WEEK) - 1)
            && matches(fields[4], c.get(Calendar.HOUR_OF_DAY))
            && matches(fields[5], c.get(Calendar.MINUTE));
    }

    /** The first matching minute after the date, or null when no such time is left. */
    public Date getNextDate(Date after) {
        Calendar c = calendar();
        c.setTime(after);
        // Truncating to the minute and adding one makes the result strictly later. From 10:15:30
        // or from 10:15:00, the search starts at 10:16:00.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, 1);
        int startYear = c.get(Calendar.YEAR);
        // The search ends 50 years after the later of the start year and the base year. A spec
        // with no match in that span gives null.
        int lastYear = Math.max(startYear, getBaseYear()) + YEARS_SEARCHED;
        // Only along the starting date's own path do the loops begin at its month, day, hour and
        // minute. Every other year, month, day or hour starts from its lowest value.
        boolean first = true;
        for (int year = startYear; year <= lastYear; year++) {
            if (!matches(fields[0], year)) { first = false; continue; }
            for (int month = first ? c.get(Calendar.MONTH) + 1 : 1; month <= 12; month++) {
                boolean firstMonth = first && month == c.get(Calendar.MONTH) + 1;
                if (!matches(fields[1], month)) continue;
                Calendar day = calendar();
                day.clear();
                day.set(year, month - 1, 1);
                // The month length is taken in the spec's zone and year, so February 2024 yields
                // 29 days.
                int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int dom = firstMonth ? c.get(Calendar.DAY_OF_MONTH) : 1; dom <= days; dom++) {
                    boolean firstDay = firstMonth && dom == c.get(Calendar.DAY_OF_MONTH);
                    day.set(Calendar.DAY_OF_MONTH, dom);
                    // Both day-of-month and day-of-week must match.
                    if (!matches(fields[2], dom) || !matches(fields[3], day.get(Calendar.DAY_OF_WEEK) - 1))
                        continue;
                    for (int hour = firstDay ? c.get(Calendar.HOUR_OF_DAY) : 0; hour <= 23; hour++) {
                        boolean firstHour = firstDay && hour == c.get(Calendar.HOUR_OF_DAY);
                        if (!matches(fields[4], hour)) continue;
                        for (int minute = firstHour ? c.get(Calendar.MINUTE) : 0; minute <= 59; minute++) {
                            if (!matches(fields[5], minute)) continue;
                            Calendar r = calendar();
                            r.clear();
                            // clear() has already zeroed the milliseconds, so the result is
                            // exactly the start of the minute.
                            r.set(year, month - 1, dom, hour, minute, 0);
                            try {
                                return r.getTime();
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                        }
                    }
                }
            }
            // After the starting year, later years are searched from January onward.
            first = false;
        }
        return null;
    }

    /** The date itself when its minute does not match, else the start of the first later minute that does not. */
    public Date getNextNonEventDate(Date from) {
        // A date whose minute does not match is returned as it is, seconds included. Each step
        // otherwise moves to the start of the next minute.
        Date d = from;
        // a spec that matches every minute is given up on after a year of minutes
        for (int i = 0; i <= 60 * 24 * 366 && matches(d); i++) {
            Calendar c = calendar();
            c.setTime(d);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.MINUTE, 1);
            d = c.getTime();
        }
        return d;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TimeSpec))
            return false;
        // Equality goes by text form, so zone and period count and read-only does not. Equivalent
        // lists written differently, such as "1,2" and "2,1", are unequal.
        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++)
            sb.append(fields[i]).append(' ');
        // All eight tokens are always written, so the output parses back through instantiate.
        return sb.append(timeZone).append(' ').append(effectivePeriod).toString();
    }
}

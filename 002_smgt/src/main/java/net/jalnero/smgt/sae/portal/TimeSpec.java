/*
 * Portal-facing view of a policy time specification that forwards every field to a wrapped
 * delegate. Getters read the delegate directly; each setter first calls ensureWritable, which
 * swaps a read-only delegate for its clone, so edits never reach a read-only instance that other
 * code may hold. After such a setter, getDelegateTimeSpec returns the clone rather than the object
 * first wrapped.
 */
package net.jalnero.smgt.sae.portal;

import java.util.Date;

public class TimeSpec {

    /**
     * Null only if the wrapping constructor is given null; the other constructors create it
     * through instantiate.
     */
    private net.jalnero.smgt.policy.time.TimeSpec delegate;

    public String getYear() {
        return delegate.getYear();
    }

    public String getMonth() {
        return delegate.getMonth();
    }

    public String getDayOfMonth() {
        return delegate.getDayOfMonth();
    }

    public String getDayOfWeek() {
        return delegate.getDayOfWeek();
    }

    public String getHour() {
        return delegate.getHour();
    }

    public String getMinute() {
        return delegate.getMinute();
    }

    public String getEffectivePeriod() {
        return delegate.getEffectivePeriod();
    }

    public String getTimeZone() {
        return delegate.getTimeZone();
    }

    public void setYear(String year) {
        ensureWritable();
        delegate.setYear(year);
    }

    public void setMonth(String month) {
        ensureWritable();
        delegate.setMonth(month);
    }

    public void setDayOfMonth(String dayOfMonth) {
        ensureWritable();
        delegate.setDayOfMonth(dayOfMonth);
    }

    public void setDayOfWeek(String dayOfWeek) {
        ensureWritable();
        delegate.setDayOfWeek(dayOfWeek);
    }

    public void setHour(String hour) {
        ensureWritable();
        delegate.setHour(hour);
    }

    public void setMinute(String minute) {
        ensureWritable();
        delegate.setMinute(minute);
    }

    public void setTimeZone(String timeZone) {
        ensureWritable();
        delegate.setTimeZone(timeZone);
    }

    public void setEffectivePeriod(String effectivePeriod) {
        ensureWritable();
        delegate.setEffectivePeriod(effectivePeriod);
    }

    public net.jalnero.smgt.policy.time.TimeSpec getDelegateTimeSpec() {
        return delegate;
    }

    /**
     * Replaces the delegate rather than modifying it; a delegate that is not read-only is written
     * in place.
     */
    protected void ensureWritable() {
        if (delegate.isReadonly())
            delegate = (net.jalnero.smgt.policy.time.TimeSpec) delegate.clone();
    }

    public String toString() {
        // Gives null instead of throwing when the delegate is null.
        return delegate == null ? null : delegate.toString();
    }

    
    public TimeSpec() {
        delegate = net.jalnero.smgt.policy.time.TimeSpec.instantiate();
    }

    
    /**
     * Writes straight to the new delegate without ensureWritable; the effective period is left as
     * instantiate set it.
     */
    public TimeSpec(String year, String month, String dayOfMonth, String dayOfWeek, String hour, String minute, String timeZone) {
        delegate = net.jalnero.smgt.policy.time.TimeSpec.instantiate();
        delegate.setYear(year);
        delegate.setMonth(month);
        delegate.setDayOfMonth(dayOfMonth);
        delegate.setDayOfWeek(dayOfWeek);
        delegate.setHour(hour);
        delegate.setMinute(minute);
        delegate.setTimeZone(timeZone);
    }

    
    public TimeSpec(String year, String month, String dayOfMonth, String dayOfWeek, String hour, String minute, String timeZone, String effectivePeriod) {
        this(year, month, dayOfMonth, dayOfWeek, hour, minute, timeZone);
        delegate.setEffectivePeriod(effectivePeriod);
    }

    
    /**
     * Uses Date's field getters, which read the JVM default time zone; getYear counts from 1900
     * and getMonth from 0, hence the adjustments. Example: millis 0 with a UTC default zone gives
     * year "1970", month "1", day "1", hour "0", minute "0". Seconds and milliseconds are dropped.
     */
    public TimeSpec(long millis) {
        delegate = net.jalnero.smgt.policy.time.TimeSpec.instantiate();
        Date date = new Date(millis);
        delegate.setYear(String.valueOf(date.getYear() + 1900));
        delegate.setMonth(String.valueOf(date.getMonth() + 1));
        delegate.setDayOfMonth(String.valueOf(date.getDate()));
        delegate.setDayOfWeek("*");
        delegate.setHour(String.valueOf(date.getHours()));
        delegate.setMinute(String.valueOf(date.getMinutes()));
        delegate.setTimeZone("*");
        delegate.setEffectivePeriod("*");
    }

    
    public TimeSpec(net.jalnero.smgt.policy.time.TimeSpec policyTimeSpec) {
        // Wrapped by reference; setters write into it unless it reports read-only.
        delegate = policyTimeSpec;
    }
}

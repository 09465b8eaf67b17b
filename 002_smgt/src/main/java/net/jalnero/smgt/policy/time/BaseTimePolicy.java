package net.jalnero.smgt.policy.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * A scheduled entry: a start time specification, an optional end one and a list of
 * actions. Each start occurrence opens a period that lasts until the next end
 * occurrence; event actions run at the start of each period (or, when the start has an
 * effective period, while that many minutes of it have not passed), authorization
 * actions rule service authorization within periods.
 * <p>Text form: "start|end|action;action..." where start and end are
 * {@link TimeSpec} texts (end may be empty) and each action is a {@link TimeAction}
 * text; a keyed entry puts "key|" in front.</p>
 */
public class BaseTimePolicy {

    /** How long before its time a task is handed to a worker, in ms. */
    public static final long DEFAULT_PREPARATION_TIME = 1000;
    /** How late a task may still be performed, in ms. */
    public static final long DEFAULT_ACTION_THRESHOLD = 60000;

    private static final long MINUTE = 60000;

    private String key;
    private TimeSpec startTime;
    private TimeSpec endTime;
    private List actions = new ArrayList();
    private long nextTime;
    /** Occurrences before this time have been performed or missed. */
    private long doneBefore;

    public BaseTimePolicy() {
    }

    public BaseTimePolicy(String value) throws IllegalArgumentException {
        updateObject(value);
    }

    public BaseTimePolicy(String key, TimeSpec start, TimeSpec end, List actions) {
        this.key = key;
        this.startTime = start;
        this.endTime = end;
        this.actions = actions == null ? new ArrayList() : new ArrayList(actions);
    }

    /** Whether the keyed text form belongs to the key. */
    public static boolean keyMatch(String value, String key) {
        return value != null && key != null && value.startsWith(key + '|');
    }

    /** Takes the key from the front of a keyed text form and returns the rest. */
    protected String consumeKey(String value) throws IllegalArgumentException {
        int bar = value == null ? -1 : value.indexOf('|');
        if (bar <= 0)
            throw new IllegalArgumentException("Scheduled entry has no key: " + value);
        key = value.substring(0, bar);
        return value.substring(bar + 1);
    }

    /** Reads the unkeyed text form. */
    protected void updateObject(String value) throws IllegalArgumentException {
        if (value == null)
            throw new IllegalArgumentException("No scheduled entry");
        String[] parts = split(value, '|');
        if (parts.length != 3)
            throw new IllegalArgumentException("Expected start|end|actions: " + value);
        TimeSpec start = TimeSpec.instantiate(parts[0]);
        TimeSpec end = parts[1].trim().length() == 0 ? null : TimeSpec.instantiate(parts[1]);
        List acts = new ArrayList();
        String[] actionTexts = split(parts[2], ';');
        for (int i = 0; i < actionTexts.length; i++)
            if (actionTexts[i].trim().length() > 0)
                acts.add(this instanceof TimeFactory
                    ? ((TimeFactory) this).createTimeAction(actionTexts[i])
                    : new TimeAction(actionTexts[i]));
        if (acts.isEmpty())
            throw new IllegalArgumentException("Scheduled entry has no action: " + value);
        startTime = start;
        endTime = end;
        actions = acts;
    }

    private static String[] split(String s, char sep) {
        List l = new ArrayList();
        int from = 0;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, from)) {
            l.add(s.substring(from, i));
            from = i + 1;
        }
        l.add(s.substring(from));
        return (String[]) l.toArray(new String[l.size()]);
    }

    public String stringForm() {
        return stringForm(false);
    }

    /** The text form, with the key in front when withKey is set. */
    public String stringForm(boolean withKey) {
        StringBuffer sb = new StringBuffer();
        if (withKey)
            sb.append(key).append('|');
        sb.append(startTime).append('|').append(endTime == null ? "" : endTime.toString()).append('|');
        for (Iterator it = actions.iterator(); it.hasNext();)
            sb.append(it.next()).append(it.hasNext() ? ";" : "");
        return sb.toString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TimeSpec getStartTime() {
        return startTime;
    }

    public TimeSpec getEndTime() {
        return endTime;
    }

    public List getActions() {
        return actions;
    }

    public List getEventActions() {
        List l = new ArrayList();
        for (Iterator it = actions.iterator(); it.hasNext();) {
            TimeAction a = (TimeAction) it.next();
            if (a.isEventAction())
                l.add(a);
        }
        return l;
    }

    public boolean hasEventActions() {
        return !getEventActions().isEmpty();
    }

    /** The first authorization action for the service, or null. */
    public TimeAction getAuthAction(String serviceName) {
        for (Iterator it = actions.iterator(); it.hasNext();) {
            TimeAction a = (TimeAction) it.next();
            if (!a.isEventAction() && a.getServiceName().equals(serviceName))
                return a;
        }
        return null;
    }

    private Set services(int kind) {
        Set s = new HashSet();
        for (Iterator it = actions.iterator(); it.hasNext();) {
            TimeAction a = (TimeAction) it.next();
            if (kind == 0 || (kind == 1) == a.isEventAction())
                s.add(a.getServiceName());
        }
        return s;
    }

    public Set getAllServices() {
        return services(0);
    }

    public Set getEventServices() {
        return services(1);
    }

    public Set getAuthServices() {
        return services(2);
    }

    public boolean hasEffectivePeriod() {
        return startTime != null && startTime.hasEffectivePeriod();
    }

    public Set getServicesWithEffectivePeriod() {
        return hasEffectivePeriod() ? getEventServices() : Collections.EMPTY_SET;
    }

    /** Whether a start occurred no longer than its effective period before the time. */
    public boolean isWithinEffectivePeriod(long time) {
        if (!hasEffectivePeriod())
            return false;
        Date start = startTime.getNextDate(new Date(time - startTime.getEffectivePeriodMillis() - MINUTE));
        return start != null && start.getTime() <= time;
    }

    /** Whether the time lies in a period: the next boundary after it is an end. */
    public boolean isWithinPeriod(long time) {
        if (endTime == null)
            return false;
        Date end = endTime.getNextDate(new Date(time));
        Date start = startTime.getNextDate(new Date(time));
        return end != null && (start == null || end.before(start));
    }

    /** The start of the next period after the time, -1 when there is none. */
    public long getStartOfNextPeriod(long time) {
        Date start = startTime.getNextDate(new Date(time));
        return start == null ? -1 : start.getTime();
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * The first start occurrence at or after the time (to the minute) that has not been
     * performed, -1 when there is none; kept as the next time when set is true.
     */
    public long getNextTime(long from, boolean set) {
        Date d = startTime.getNextDate(new Date(Math.max(from, doneBefore) - MINUTE));
        long t = d == null ? -1 : d.getTime();
        if (set && t != -1)
            nextTime = t;
        return t;
    }

    /**
     * Whether an occurrence is left after the current next time (which counts as done)
     * and no more than the threshold in the past; reset moves the entry on to it.
     */
    public boolean isSchedulable(boolean reset, long actionThreshold) {
        long floor = nextTime != 0 ? nextTime + MINUTE : doneBefore;
        long saved = doneBefore;
        doneBefore = floor;
        long t = getNextTime(System.currentTimeMillis() - actionThreshold, reset);
        if (!reset)
            doneBefore = saved;
        return t != -1;
    }

    /** Runs the actions; what that means belongs to the owner of the entry. */
    protected void runActions() throws SSG_Exception {
    }

    public void perform() throws SSG_Exception {
        runActions();
    }

    public void setReadonly(boolean readonly) {
        if (startTime != null)
            startTime.setReadonly(readonly);
        if (endTime != null)
            endTime.setReadonly(readonly);
    }

    /** Orders by next time, then key; distinct entries never compare equal. */
    public int compareTo(Object o) {
        BaseTimePolicy other = (BaseTimePolicy) o;
        if (this == other)
            return 0;
        if (nextTime != other.nextTime)
            return nextTime < other.nextTime ? -1 : 1;
        int c = String.valueOf(key).compareTo(String.valueOf(other.key));
        if (c != 0)
            return c;
        return System.identityHashCode(this) < System.identityHashCode(other) ? -1 : 1;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseTimePolicy))
            return false;
        BaseTimePolicy other = (BaseTimePolicy) o;
        return String.valueOf(key).equals(String.valueOf(other.key)) && stringForm().equals(other.stringForm());
    }

    public int hashCode() {
        return String.valueOf(key).hashCode();
    }

    public String toString() {
        return stringForm(key != null);
    }
}

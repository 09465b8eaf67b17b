/*
 * Holds a pair of time specifications addressed by index 0 and 1. An out-of-range index does not
 * throw: it is logged through the shared Portal API log writer, and the getter then returns null.
 */
package net.jalnero.smgt.sae.portal;

import net.jalnero.smgt.lib.logging.LogWriter;

public class ScheduledTime {

    /**
     * handleInputError logs only when the given severity equals this value, so every call in this
     * class, which passes this value, is logged.
     */
    private static short errorSeverity = 1;
    private static LogWriter logWriter = LogWriter.getLogWriter("Portal API", (byte) 10);
    private TimeSpec firstTimeSpec;
    private TimeSpec secondTimeSpec;

    /**
     * Example: getTimeSpec(2) logs the index error and returns null.
     */
    public TimeSpec getTimeSpec(int i) {
        if (i == 0)
            return firstTimeSpec;
        if (i == 1)
            return secondTimeSpec;
        handleInputError(errorSeverity, new StringBuffer("Can't set TimeSpec.").append("Invalid TimeSpec index, ").append(i).append(". It should be 0 or 1").toString());
        return null;
    }

    public void setTimeSpec(TimeSpec timeSpec, int i) {
        if (i == 0)
            firstTimeSpec = timeSpec;
        else if (i == 1)
            secondTimeSpec = timeSpec;
        else
            handleInputError(errorSeverity, new StringBuffer("Can't set TimeSpec.").append("Invalid TimeSpec index, ").append(i).append(". It should be 0 or 1").toString());
    }

    public boolean hasTimeInRange(long startTime, long endTime) {
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ScheduledTime bean {");
        sb.append("\n  RW FirstTimeSpec=").append(firstTimeSpec);
        sb.append("\n  RW SecondTimeSpec=").append(secondTimeSpec);
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Any other severity is dropped without output.
     */
    public void handleInputError(short severity, String message) {
        if (severity == errorSeverity)
            logWriter.println(message);
    }

    
    public ScheduledTime() {
    }

    
    /**
     * Either argument may be null and is stored as given.
     */
    public ScheduledTime(TimeSpec first, TimeSpec second) {
        firstTimeSpec = first;
        secondTimeSpec = second;
    }
}

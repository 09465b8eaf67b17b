package net.jalnero.smgt.sae.portal;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Holds at most two TimeSpec slots, addressed by index 0 and 1.
 */
public class ScheduledTime {

    private static short errorSeverity = 1;
    private static LogWriter logWriter = LogWriter.getLogWriter("Portal API", (byte) 10);
    private TimeSpec firstTimeSpec;
    private TimeSpec secondTimeSpec;

    /**
     * Any index other than 0 or 1 is logged and yields null rather than throwing.
     */
    public TimeSpec getTimeSpec(int i) {
        if (i == 0)
            return firstTimeSpec;
        if (i == 1)
            return secondTimeSpec;
        handleInputError(errorSeverity, new StringBuffer("Can't set TimeSpec.").append("Invalid TimeSpec index, ").append(i).append(". It should be 0 or 1").toString());
        return null;
    }

    /**
     * An out-of-range index is logged and the call leaves both slots unchanged.
     */
    public void setTimeSpec(TimeSpec timespec, int i) {
        if (i == 0)
            firstTimeSpec = timespec;
        else if (i == 1)
            secondTimeSpec = timespec;
        else
            handleInputError(errorSeverity, new StringBuffer("Can't set TimeSpec.").append("Invalid TimeSpec index, ").append(i).append(". It should be 0 or 1").toString());
    }

    public boolean hasTimeInRange(long l, long l1) {
        return true;
    }

    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("ScheduledTime bean {");
        stringbuffer.append("\n  RW FirstTimeSpec=").append(firstTimeSpec);
        stringbuffer.append("\n  RW SecondTimeSpec=").append(secondTimeSpec);
        stringbuffer.append("\n}");
        return stringbuffer.toString();
    }

    /**
     * Logs only when the severity equals errorSeverity (1); every other severity is dropped
     * silently.
     */
    public void handleInputError(short s, String string) {
        if (s == errorSeverity)
            logWriter.println(string);
    }

    
    public ScheduledTime() {
    }

    
    /**
     * Either argument may be null; nothing is checked or copied.
     */
    public ScheduledTime(TimeSpec timespec, TimeSpec secondTimespec) {
        firstTimeSpec = timespec;
        secondTimeSpec = secondTimespec;
    }
}

/*
 * Keeps one set of traffic counters, bytes and packets in each direction, along with an activation
 * time, a changed flag and an active flag. Every constructor runs initialize first, which stamps
 * the creation time and sets defaults, and then copies in its arguments. There are three ways to
 * compare two sets of counters: equals checks the four counters only, exceeds asks whether any one
 * counter is larger, and compareCounters ranks one set against another. formatDuration is a
 * standalone helper that renders a count of seconds as text.
 */
package net.jalnero.smgt.sae.accounting;

/**
 * Holds accounting counters (bytes and packets in and out) and the activation time.
 */
public class AccountingData2 {

    /**
     * Set from System.currentTimeMillis in initialize, and no setter changes it afterwards.
     */
    private long creationTime;
    private boolean changed;
    private long timeActivated;
    private long bytesIn;
    private long packetsIn;
    private long bytesOut;
    private long packetsOut;
    private boolean active;

    public long getCreationTime() {
        return creationTime;
    }
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    public boolean isChanged() {
        return changed;
    }
    public void setTimeActivated(long t) {
        timeActivated = t;
    }
    public long getTimeActivated() {
        return timeActivated;
    }
    public void setBytesOut(long bytes) {
        bytesOut = bytes;
    }
    public long getBytesOut() {
        return bytesOut;
    }
    public void setPacketsOut(long packets) {
        packetsOut = packets;
    }
    public long getPacketsOut() {
        return packetsOut;
    }
    public void setBytesIn(long bytes) {
        bytesIn = bytes;
    }
    public long getBytesIn() {
        return bytesIn;
    }
    public long getPacketsIn() {
        return packetsIn;
    }
    public void setPacketsIn(long packets) {
        packetsIn = packets;
    }
    public void setActive(boolean b) {
        active = b;
    }
    public boolean isActive() {
        return active;
    }

    /**
     * Splits the value by 60, 60 and 24 into seconds, minutes, hours and days, then drops leading
     * zero units, but always keeps seconds. For 3725 the steps give 5 seconds, then 62 to 2
     * minutes, then 1 hour and 0 days, so the result is "1 hours, 2 minutes, 5 seconds". A zero
     * unit below a nonzero one is still printed.
     */
    public static String formatDuration(long duration) {
        long d = duration;
        long seconds = duration % 60; d /= 60;
        long minutes = d % 60; d /= 60;
        long hours = d % 24; d /= 24;
        long days = d;
        StringBuffer buf = new StringBuffer();
        String daysStr = days==0 ? "" : buf.append(days).append(" days, ").toString();
        buf = new StringBuffer();
        String hoursStr = (days==0&&hours==0) ? "" : buf.append(hours).append(" hours, ").toString();
        buf = new StringBuffer();
        String minutesStr = (days==0&&hours==0&&minutes==0) ? "" : buf.append(minutes).append(" minutes, ").toString();
        buf = new StringBuffer();
        String secondsStr = buf.append(seconds).append(" seconds").toString();
        buf = new StringBuffer();
        return buf.append(daysStr).append(hoursStr).append(minutesStr).append(secondsStr).toString();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("AccountingData(");
        buf.append(" bytesIn=").append(bytesIn);
        buf.append(",packetsIn=").append(packetsIn);
        buf.append(",bytesOut=").append(bytesOut);
        buf.append(",packetsOut=").append(packetsOut);
        buf.append(",time_activated=").append(timeActivated);
        buf.append(" )");
        return buf.toString();
    }

    /**
     * Activation time, creation time and both flags are ignored, so two objects with the same four
     * counters are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AccountingData2))
            return false;
        AccountingData2 data = (AccountingData2) o;
        return (
                bytesIn == data.bytesIn &&
                packetsIn == data.packetsIn &&
                bytesOut == data.bytesOut &&
                packetsOut == data.packetsOut
          );
    }

    /**
     * True when at least one counter is strictly larger, even if the others are smaller. Equal
     * counters give false.
     */
    public boolean exceeds(AccountingData2 data) {
        return
           (
            bytesIn > data.bytesIn ||
            packetsIn > data.packetsIn ||
            bytesOut > data.bytesOut ||
            packetsOut > data.packetsOut
           );
    }

    /**
     * Compares all the counters for this object and matching counters for the
     * object passed in.
     *
     * @param data  the accounting data to compare with
     * @return 0 if counters are equal, 1 if no counter is smaller, -1 otherwise
     */
    public int compareCounters(AccountingData2 data) {
       // Returns 1 only when every counter is at least as large and some counter is larger. For
       // example, bytesIn 10 vs 5 with packetsIn 1 vs 2 gives -1.
       if (packetsIn >= data.packetsIn &&
           packetsOut >= data.packetsOut &&
           bytesIn >= data.bytesIn &&
           bytesOut >= data.bytesOut)
       {
           if (equals(data))
               return 0;
           else
               return 1;
       }
       else
            return -1;
    }


    /**
     * Gives active the value true and changed the value false before the constructor's own
     * assignments overwrite the counters.
     */
    private final void initialize()
    {
        creationTime = System.currentTimeMillis();
        changed = false;
        timeActivated = 0;
        bytesIn = 0;
        packetsIn = 0;
        bytesOut = 0;
        packetsOut = 0;
        active = true;
    }

    /**
     * Only byte counts are taken here, and both packet counters stay at zero.
     */
    public AccountingData2(long timeActivated, long bytesIn, long bytesOut) {
        initialize();
        this.timeActivated = timeActivated;
        this.bytesIn = bytesIn;
        this.packetsIn = 0;
        this.bytesOut = bytesOut;
        this.packetsOut = 0;
    }

    public AccountingData2(long timeActivated, long bytesIn, long packetsIn, long bytesOut, long packetsOut) {
        initialize();
        this.timeActivated = timeActivated;
        this.bytesIn = bytesIn;
        this.packetsIn = packetsIn;
        this.bytesOut = bytesOut;
        this.packetsOut = packetsOut;
    }

    public AccountingData2() {
        initialize();
    }

}

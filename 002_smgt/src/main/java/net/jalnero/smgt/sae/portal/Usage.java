/*
 * Snapshot of a user's traffic counters and collection time, filled by package code through
 * package-private setters and read through public getters. A new object starts operational, with
 * zero counters and no collection time.
 */
package net.jalnero.smgt.sae.portal;

import java.util.Date;

public class Usage {

    /**
     * Null until setCollectionTime runs, so getCollectionTimestamp throws NullPointerException
     * before then, while getCollectionTime and toString show null.
     */
    private Date collectionTime;
    private long bytesFromUser;
    private long bytesToUser;
    private long packetsFromUser;
    private long packetsToUser;
    private boolean operational;

    void setCollectionTime(long millis) {
        collectionTime = new Date(millis);
    }

    void setBytesFromUser(long bytes) {
        bytesFromUser = bytes;
    }

    void setBytesToUser(long bytes) {
        bytesToUser = bytes;
    }

    void setPacketsFromUser(long packets) {
        packetsFromUser = packets;
    }

    void setPacketsToUser(long packets) {
        packetsToUser = packets;
    }

    public Date getCollectionTime() {
        return collectionTime;
    }

    public long getCollectionTimestamp() {
        return collectionTime.getTime();
    }

    public long getBytesFromUser() {
        return bytesFromUser;
    }

    public long getBytesToUser() {
        return bytesToUser;
    }

    public long getPacketsFromUser() {
        return packetsFromUser;
    }

    public long getPacketsToUser() {
        return packetsToUser;
    }

    public boolean isOperational() {
        return operational;
    }

    /**
     * Public, unlike the counter setters, so code outside the package can change this flag.
     */
    public void setOperational(boolean bln) {
        operational = bln;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Usage object {");
        sb.append("\n  RO collectionTime=").append(getCollectionTime());
        sb.append("\n  RO bytesFromUser=").append(getBytesFromUser());
        sb.append("\n  RO bytesToUser=").append(getBytesToUser());
        sb.append("\n  RO packetsFromUser=").append(getPacketsFromUser());
        sb.append("\n  RO packetsToUser=").append(getPacketsToUser());
        sb.append("\n  RO operational=").append(isOperational());
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * The only non-default initial value; the counters keep Java's default of 0.
     */
    private final void init() {
        operational = true;
    }

    
    Usage() {
        init();
    }
}

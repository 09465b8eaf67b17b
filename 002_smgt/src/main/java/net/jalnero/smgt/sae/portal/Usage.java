package net.jalnero.smgt.sae.portal;

import java.util.Date;

/**
 * Counters are set only from within the package; operational is the only publicly writable field.
 */
public class Usage {

    private Date collectionTime;
    private long bytesFromUser;
    private long bytesToUser;
    private long packetsFromUser;
    private long packetsToUser;
    private boolean operational;

    void setCollectionTime(long l) {
        collectionTime = new Date(l);
    }

    void setBytesFromUser(long l) {
        bytesFromUser = l;
    }

    void setBytesToUser(long l) {
        bytesToUser = l;
    }

    void setPacketsFromUser(long l) {
        packetsFromUser = l;
    }

    void setPacketsToUser(long l) {
        packetsToUser = l;
    }

    public Date getCollectionTime() {
        return collectionTime;
    }

    /**
     * Throws NullPointerException until setCollectionTime has been called; getCollectionTime
     * returns null in that case.
     */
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

    public void setOperational(boolean bln) {
        operational = bln;
    }

    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("Usage object {");
        stringbuffer.append("\n  RO collectionTime=").append(getCollectionTime());
        stringbuffer.append("\n  RO bytesFromUser=").append(getBytesFromUser());
        stringbuffer.append("\n  RO bytesToUser=").append(getBytesToUser());
        stringbuffer.append("\n  RO packetsFromUser=").append(getPacketsFromUser());
        stringbuffer.append("\n  RO packetsToUser=").append(getPacketsToUser());
        stringbuffer.append("\n  RO operational=").append(isOperational());
        stringbuffer.append("\n}");
        return stringbuffer.toString();
    }

    private final void init() {
        operational = true;
    }

    
    /**
     * A new Usage starts as operational, with all counters at zero.
     */
    Usage() {
        init();
    }
}

package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A combination of an IP address and a timestamp.
 */
public final class TimedAddress implements IDLEntity {
    /** The address's string form. */
    public String ipAddress;

    /** The address's timestamp. */
    public long   timestamp;

    /** Constructor. */
    public TimedAddress() {
        // The address defaults to empty rather than null. timestamp keeps its default of 0.
        ipAddress = "";
    }

    /**
     * Creates a Timed Address.
     * @param ipAddress the IP address in string form
     * @param timestamp the timestamp
     */
    public TimedAddress(String ipAddress, long timestamp) {
        this.ipAddress = ipAddress;
        this.timestamp = timestamp;
    }
}

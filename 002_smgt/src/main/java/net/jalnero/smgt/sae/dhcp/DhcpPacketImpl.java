/*
 * Wraps a raw DHCP packet byte array as an option map. The parent DhcpOptionMap is built from the
 * same array with 4 passed alongside it, and the bytes from offset 0 are formatted as the GiAddr
 * IP address. Arrays shorter than four bytes produce an empty GiAddr and "N/A" from toString.
 */
package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpPacket;

/**
 *
 * Title: DhcpPacketImpl Description: Extension of a DhcpOptionMap that
 * represents a DHCP packet.
 *
 */
public class DhcpPacketImpl extends DhcpOptionMap implements DhcpPacket {
    private byte[] raw;

    // Implementation of DhcpPacket interface
    public String getGiAddr() {
        // Below four bytes there is no address to format, so an empty string is returned.
        if (this.raw.length < 4)
            return "";

        return formatIpAddress(this.raw, 0);
    }

    public byte[] getRaw() {
        return this.raw;
    }

    public String toString() {
        if (this.raw.length < 4)
            return "N/A";

        StringBuffer buf = new StringBuffer();
        buf.append("GiAddr=").append(getGiAddr()).append(" ");
        buf.append(super.toString());
        return buf.toString();
    }

    // Constructor
    public DhcpPacketImpl(byte[] rawData) {
        super(rawData, 4);
        this.raw = rawData;
    }
}

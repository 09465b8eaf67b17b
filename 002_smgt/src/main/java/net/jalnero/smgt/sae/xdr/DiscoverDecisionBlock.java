/*
 * Decision items under object number 31: accept is sent as a 0/1 int, and strings and byte arrays
 * as padded, length-prefixed opaques.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 31. */
public class DiscoverDecisionBlock extends XDRObject {
    static final long serialVersionUID = 1L;

    public boolean accept;
    public String domainName;
    public int leaseTime;
    public String serverName;
    public String bootFile;
    public byte[] radiusSessionAttributes;
    public byte[] dhcpOptions;

    public int getOid() {
        return 31;
    }
}

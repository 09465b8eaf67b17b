/*
 * Older address request under object number 23; AddressRequestBlock copies these eight items by
 * name, leaving its radiusClass, sspVsas and token at their defaults.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 23. */
public class AddressRequestBlock_1 extends XDRObject {
    static final long serialVersionUID = 1L;

    public int interfaceUid;
    public String virtualRouterName;
    public String interfaceName;
    public byte[] macAddress;
    public byte[] dhcpPacket;
    public int clientIpAddress;
    public int clientIpAddressMask;
    public String loginName;

    public int getOid() {
        return 23;
    }
}

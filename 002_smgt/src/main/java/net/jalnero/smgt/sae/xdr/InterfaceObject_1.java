/*
 * Older interface object under object number 1; InterfaceObject's converting constructor copies
 * these fourteen items by name, so after conversion only its radiusClass and sspVsas stay null.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 1. */
public class InterfaceObject_1 extends XDRObject {
    static final long serialVersionUID = 1L;

    public int interfaceUid;
    public String virtualRouterName;
    public String interfaceName;
    public int ipAddress;
    public int ipMask;
    public int broadcastAddr;
    public int mtu;
    public int userIpAddress;
    public String pppLoginName;
    public int interfaceSpeed;
    public String ifDesc;
    public String ifAlias;
    public String nasPortId;
    public byte[] capabilities;

    public int getOid() {
        return 1;
    }
}

package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 28. */
public class InterfaceObject extends XDRObject {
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
    public String radiusClass;
    public byte[] sspVsas;

    public InterfaceObject() {
    }

    /** The current form of an object the router sent in the older form. */
    public InterfaceObject(InterfaceObject_1 older) {
        copyFrom(older);
    }

    public int getOid() {
        return 28;
    }
}

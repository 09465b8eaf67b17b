package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 29. */
public class AddressRequestBlock extends XDRObject {
    static final long serialVersionUID = 1L;

    public int interfaceUid;
    public String virtualRouterName;
    public String interfaceName;
    public byte[] macAddress;
    public byte[] dhcpPacket;
    public int clientIpAddress;
    public int clientIpAddressMask;
    public String loginName;
    public String radiusClass;
    public byte[] sspVsas;
    public int token;

    public AddressRequestBlock() {
    }

    /** The current form of an object the router sent in the older form. */
    public AddressRequestBlock(AddressRequestBlock_1 older) {
        copyFrom(older);
    }

    public int getOid() {
        return 29;
    }
}

package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 24. */
public class AddressDecisionBlock extends XDRObject {
    static final long serialVersionUID = 1L;

    public int accept;
    public int clientIpAddress;
    public int clientIpAddressMask;

    public int getOid() {
        return 24;
    }
}

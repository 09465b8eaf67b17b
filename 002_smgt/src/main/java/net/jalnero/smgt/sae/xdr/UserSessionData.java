package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 20. */
public class UserSessionData extends XDRObject {
    static final long serialVersionUID = 1L;

    public String userName;
    public String sessionId;

    public int getOid() {
        return 20;
    }
}

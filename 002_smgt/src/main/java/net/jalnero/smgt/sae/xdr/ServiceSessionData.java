package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 19. */
public class ServiceSessionData extends XDRObject {
    static final long serialVersionUID = 1L;

    public String serviceName;
    public String sessionId;

    public int getOid() {
        return 19;
    }
}

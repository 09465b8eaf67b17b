package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 3. */
public class TrafficClassObject extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;

    public int getOid() {
        return 3;
    }
}

package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 27. */
public class ClassifierListObject extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;
    public byte[] classifiers;
    public boolean ipv6;

    public int getOid() {
        return 27;
    }
}

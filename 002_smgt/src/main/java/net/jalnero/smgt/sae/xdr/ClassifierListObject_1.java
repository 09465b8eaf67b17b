package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 2. */
public class ClassifierListObject_1 extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;
    public byte[] classifiers;

    public int getOid() {
        return 2;
    }
}

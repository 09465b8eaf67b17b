package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 25. */
public class TrafficShapeObject extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;
    public int rate;
    public int burst;

    public int getOid() {
        return 25;
    }
}

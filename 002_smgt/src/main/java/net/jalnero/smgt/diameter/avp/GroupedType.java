package net.jalnero.smgt.diameter.avp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An AVP of type Grouped: its data is a sequence of AVPs. */
public abstract class GroupedType extends DiameterAttributeType {

    private List avps = new ArrayList();

    protected GroupedType(int code, int vendorId, int flags) {
        super(code, vendorId, flags);
    }

    public List getAVPs() {
        return avps;
    }

    public void addAVP(DiameterAttributeType avp) {
        if (avp != null) {
            avps.add(avp);
        }
    }

    public byte[] getData() {
        return AVPCodec.encode(avps);
    }

    public void setData(byte[] data) {
        avps = AVPCodec.decodeList(data);
    }

    /** The children filed under key, in order. */
    protected List getAll(Object key) {
        List l = new ArrayList();
        for (Iterator i = avps.iterator(); i.hasNext();) {
            DiameterAttributeType avp = (DiameterAttributeType) i.next();
            if (avp.getKey().equals(key)) {
                l.add(avp);
            }
        }
        return Collections.unmodifiableList(l);
    }

    /** The first child filed under key, or null. */
    protected DiameterAttributeType get(Object key) {
        List l = getAll(key);
        return l.isEmpty() ? null : (DiameterAttributeType) l.get(0);
    }

    /** Replaces the children filed under avp's key with avp. */
    protected void set(Object key, DiameterAttributeType avp) {
        for (Iterator i = avps.iterator(); i.hasNext();) {
            if (((DiameterAttributeType) i.next()).getKey().equals(key)) {
                i.remove();
            }
        }
        addAVP(avp);
    }

    protected String valueString() {
        StringBuffer sb = new StringBuffer("{ ");
        for (Iterator i = avps.iterator(); i.hasNext();) {
            sb.append(i.next());
        }
        return sb.append('}').toString();
    }
}

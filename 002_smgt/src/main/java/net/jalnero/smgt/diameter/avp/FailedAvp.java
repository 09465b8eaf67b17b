package net.jalnero.smgt.diameter.avp;

import java.util.Iterator;

/** The FailedAvp AVP (code 279, Grouped). */
public class FailedAvp extends GroupedType {

    public static final int CODE = 279;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public FailedAvp() {
        super(CODE, 0, FLAG_MANDATORY);
    }

    /** Reports avp as the failed one. */
    public void setAVP(DiameterAttributeType avp) {
        addAVP(avp);
    }

    public Iterator iterator() {
        return getAVPs().iterator();
    }
}

package net.jalnero.smgt.diameter.avp;

/** The ResultCode AVP (code 268, Unsigned32, read as int). */
public class ResultCode extends EnumeratedType {

    public static final int CODE = 268;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public ResultCode() {
        this(0);
    }

    public ResultCode(int value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}

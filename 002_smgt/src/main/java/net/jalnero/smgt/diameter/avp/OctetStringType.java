/*
 * Holds an AVP payload as a byte array, built from bytes or from a string encoded as UTF-8, and
 * decodes it back with the same charset when it is shown as text.
 */
package net.jalnero.smgt.diameter.avp;

import java.io.UnsupportedEncodingException;

/** An AVP of type OctetString or UTF8String (DiameterIdentity is a UTF8String too). */
public abstract class OctetStringType extends DiameterAttributeType {

    protected OctetStringType(int code, int vendorId, int flags, byte[] value) {
        super(code, vendorId, flags);
        // Construction turns a null payload into a zero-length array, so an AVP built with no
        // value has empty data.
        data = value == null ? new byte[0] : value;
    }

    protected OctetStringType(int code, int vendorId, int flags, String value) {
        // utf8 maps a null string to null, which the byte[] constructor then turns into an empty
        // array.
        this(code, vendorId, flags, utf8(value));
    }

    static byte[] utf8(String s) {
        try {
            return s == null ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e.toString());
        }
    }

    public byte[] getValue() {
        return data;
    }

    public void setValue(byte[] value) {
        data = value;
    }

    public void setValue(String value) {
        data = utf8(value);
    }

    public String getStringValue() {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    protected String valueString() {
        return getStringValue();
    }
}

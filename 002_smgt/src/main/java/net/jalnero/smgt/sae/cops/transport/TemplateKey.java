package net.jalnero.smgt.sae.cops.transport;

/**
 * This class is created for hash lookups. Since all templates need to be
 * registered with the Decoder this object is free of read write attributes.
 * 
 * 
 *@see COPSDecoder
 */
public class TemplateKey {
    byte code;
    byte subCode;

    /**
     * Only code feeds the hash, because equals lets a zero subCode match any subCode. Keys that
     * differ only in subCode must land in the same bucket.
     */
    public int hashCode() {
        return (int) code;
    }

    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        TemplateKey key = null;
        try {
            key = (TemplateKey) object;
        } catch (ClassCastException ce) {
            return false;
        }

        // A subCode of 0 on either side acts as a wildcard, matching any subCode with the same
        // code.
        if (subCode == 0 || key.getSubCode() == 0) {
            return code == key.getCode();
        }

        return code == key.getCode() && subCode == key.getSubCode();
    }

    public byte getCode() {
        return this.code;
    }

    public byte getSubCode() {
        return this.subCode;
    }

    public TemplateKey(byte code, byte subCode) {
        this.code = code;
        this.subCode = subCode;
    }
}

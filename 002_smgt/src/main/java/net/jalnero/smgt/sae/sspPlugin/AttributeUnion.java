/*
 * Holds one value of a tagged union whose tag says whether it is a 32-bit int, a 64-bit long, a
 * string or a byte array. Each setter stores its value and sets the tag. Each getter returns its
 * member only when the tag matches and otherwise throws the CORBA BAD_OPERATION exception. A new
 * instance has a null tag, so every getter throws until a setter has run.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.IDLEntity;

public final class AttributeUnion implements IDLEntity {
    // Instance variables for union members.
    private int intValue;
    private long longLongValue;
    private String stringValue;
    private byte[] opaqueValue;

    // Instance variable for type tag.
    private PluginAttributeType attributeType;

    /**
     * Returns the tag set by the most recent setter, or null on a fresh instance.
     */
    public final PluginAttributeType discriminator() {
        return this.attributeType;
    }

    public final int longVal() {
        if (this.attributeType != PluginAttributeType.PAT_LONG) {
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        return this.intValue;
    }

    /**
     * Setting one member does not clear the others; they stay stored, but their getters throw
     * until their own setter is called again.
     */
    public final void longVal(int value) {
        this.attributeType = PluginAttributeType.PAT_LONG;
        this.intValue = value;
    }

    public final long longLongVal() {
        if (this.attributeType != PluginAttributeType.PAT_LONG_LONG) {
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        return this.longLongValue;
    }

    public final void longLongVal(long value) {
        this.attributeType = PluginAttributeType.PAT_LONG_LONG;
        this.longLongValue = value;
    }

    public final String stringVal() {
        if (this.attributeType != PluginAttributeType.PAT_STRING) {
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        return this.stringValue;
    }

    public final void stringVal(String value) {
        this.attributeType = PluginAttributeType.PAT_STRING;
        this.stringValue = value;
    }

    public final byte[] opaqueVal() {
        if (this.attributeType != PluginAttributeType.PAT_OPAQUE) {
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        return this.opaqueValue;
    }

    public final void opaqueVal(byte[] value) {
        this.attributeType = PluginAttributeType.PAT_OPAQUE;
        this.opaqueValue = value;
    }
}

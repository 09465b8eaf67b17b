/*
 * Five-value enumeration, numbered 0 to 4, that serves as AttributeUnion's discriminator. Each
 * number selects which member the union carries and which stream call AttributeUnionHelper uses.
 * from_int rejects other numbers with BAD_PARAM, and readResolve returns the shared instance after
 * Java deserialization.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttributeType implements org.omg.CORBA.portable.IDLEntity {
    /**
     * The int constants label the switch cases in AttributeUnionHelper.read and write, while the
     * instances are what AttributeUnion compares by identity.
     */
    public static final int _PAT_LONG_LONG = 0;
    public static final RemoteUpdateAttributeType PAT_LONG_LONG = new RemoteUpdateAttributeType(_PAT_LONG_LONG);
    public static final int _PAT_LONG = 1;
    public static final RemoteUpdateAttributeType PAT_LONG = new RemoteUpdateAttributeType(_PAT_LONG);
    public static final int _PAT_STRING = 2;
    public static final RemoteUpdateAttributeType PAT_STRING = new RemoteUpdateAttributeType(_PAT_STRING);
    public static final int _PAT_STATE = 3;
    public static final RemoteUpdateAttributeType PAT_STATE = new RemoteUpdateAttributeType(_PAT_STATE);
    public static final int _PAT_OPAQUE = 4;
    public static final RemoteUpdateAttributeType PAT_OPAQUE = new RemoteUpdateAttributeType(_PAT_OPAQUE);
    public int value() { return value; }

    public static final RemoteUpdateAttributeType from_int(int i) {
        switch(i) {
            case _PAT_LONG_LONG:
                return PAT_LONG_LONG;
            case _PAT_LONG:
                return PAT_LONG;
            case _PAT_STRING:
                return PAT_STRING;
            case _PAT_STATE:
                return PAT_STATE;
            case _PAT_OPAQUE:
                return PAT_OPAQUE;
            default:
                throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    /**
     * Keeps a deserialized discriminator identical to the shared constant, which AttributeUnion's
     * getters rely on.
     */
    final Object readResolve() throws java.io.ObjectStreamException { return from_int(value()); }
    private final void initValue() { value = -1; }
    private int value;
    protected RemoteUpdateAttributeType(int arg) { initValue(); value = arg; }
}

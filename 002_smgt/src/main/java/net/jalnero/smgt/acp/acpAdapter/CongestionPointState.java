/*
 * Two-value enumeration with shared CP_UP and CP_DOWN instances numbered 0 and 1; from_int maps a
 * number back to its instance and throws BAD_PARAM for any other number.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class CongestionPointState implements org.omg.CORBA.portable.IDLEntity {
    public static final int _CP_UP = 0;
    public static final CongestionPointState CP_UP = new CongestionPointState(_CP_UP);
    public static final int _CP_DOWN = 1;
    public static final CongestionPointState CP_DOWN = new CongestionPointState(_CP_DOWN);
    public int value() { return value; }

    public static final CongestionPointState from_int(int i) {
        switch(i) {
            case _CP_UP:
                return CP_UP;
            case _CP_DOWN:
                return CP_DOWN;
            default:
                throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    /**
     * Replaces a deserialized copy with the shared instance, so identity comparisons keep working.
     */
    final Object readResolve() throws java.io.ObjectStreamException { return from_int(value()); }
    private final void initValue() { value = -1; }
    private int value;
    protected CongestionPointState(int arg) { initValue(); value = arg; }
}

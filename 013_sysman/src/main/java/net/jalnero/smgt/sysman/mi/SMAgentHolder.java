/*
 * Holds a mutable SMAgent so it can be passed as an out or inout parameter. Reading, writing and
 * the type code all go through SMAgentHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class SMAgentHolder implements org.omg.CORBA.portable.Streamable {
    /**
     * Left null by the no-argument constructor until _read or the caller sets it.
     */
    public SMAgent value;

    public SMAgentHolder() {
    }

    public SMAgentHolder(SMAgent initial) {
        value = initial;
    }

    public final org.omg.CORBA.TypeCode _type() {
        return SMAgentHelper.type();
    }

    public final void _read(org.omg.CORBA.portable.InputStream in) {
        value = SMAgentHelper.read(in);
    }

    public final void _write(org.omg.CORBA.portable.OutputStream _out) {
        SMAgentHelper.write(_out, value);
    }
}

/*
 * Parameter box for an AccRadiusPeerMI reference. Its Streamable methods marshal value through
 * AccRadiusPeerMIHelper, so _read replaces value with a narrowed reference.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class AccRadiusPeerMIHolder
    implements Streamable
{
    /**
     * Null unless set by the one-argument constructor, by _read, or by direct assignment.
     */
    public AccRadiusPeerMI value;

    public final TypeCode _type()
    {
        return AccRadiusPeerMIHelper.type();
    }

    public final void _read(InputStream in)
    {
        value = AccRadiusPeerMIHelper.read(in);
    }

    public final void _write(OutputStream _out)
    {
        AccRadiusPeerMIHelper.write(_out, value);
    }

    public AccRadiusPeerMIHolder()
    {
    }

    public AccRadiusPeerMIHolder(AccRadiusPeerMI initial)
    {
        value = initial;
    }
}

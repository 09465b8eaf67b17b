/*
 * Streamable holder that carries a request value for out and inout parameters, delegating reads
 * and writes to NicRequestValHelper.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NicRequestValHolder
    implements Streamable
{
    public NicRequestVal value;

    public final void _read(InputStream is)
    {
        value = NicRequestValHelper.read(is);
    }

    public final void _write(OutputStream os)
    {
        NicRequestValHelper.write(os, value);
    }

    /**
     * Takes the type code from the held value, so value must be set first.
     */
    public final TypeCode _type()
    {
        return value._type();
    }

    public NicRequestValHolder()
    {
    }

    public NicRequestValHolder(NicRequestVal initial)
    {
        value = initial;
    }
}

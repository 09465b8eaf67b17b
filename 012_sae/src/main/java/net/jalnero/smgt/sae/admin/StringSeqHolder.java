/*
 * Streamable wrapper that passes a String[] as an IDL StringSeq out or inout value, with all
 * marshalling delegated to StringSeqHelper.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class StringSeqHolder implements Streamable
{
    /**
     * Stays null until assigned or filled by _read, and _write rejects null with a
     * NullPointerException.
     */
    public String[] value;

    public StringSeqHolder()
    {
    }

    public StringSeqHolder(String[] initial)
    {
        value = initial;
    }

    public TypeCode _type()
    {
        return StringSeqHelper.type();
    }

    public void _read(InputStream istream)
    {
        value = StringSeqHelper.read(istream);
    }

    public void _write(OutputStream ostream)
    {
        StringSeqHelper.write(ostream, value);
    }

}

/*
 * Abstract CORBA valuetype for a domain login name that adds no marshalled fields of its own.
 * Writing and reading are delegated entirely to NicLoginName, while the type code and the
 * truncatable ID list belong to this type.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Domain login name valuetype.
 */
public abstract class NicDomainLoginName extends NicLoginName implements org.omg.CORBA.portable.StreamableValue
{
    private String[] _truncatable_ids;

    public void _write(OutputStream os)
    {
        // Delegates to NicLoginName, so the wire form is whatever that class writes.
        super._write(os);                       
    }

    public void _read(InputStream is)
    {
        super._read(is);
    }

    public TypeCode _type()
    {
        return NicDomainLoginNameHelper.type();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }

	private final void this_()
	{
		_truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDomainLoginName:1.0"};
	}

	public NicDomainLoginName()
	{
              // The superclass constructor runs first, and this_() then sets this class's own
              // truncatable ID list.
              super();
		this_();
	}
}

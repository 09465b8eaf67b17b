/*
 * Abstract CORBA valuetype that carries a single string, the dn. It marshals that string as its
 * whole wire form, takes its type code from NicDnHelper, and leaves getDn and the Java conversions
 * to subclasses.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Corresponds to Dn data
 */
public abstract class NicDn implements org.omg.CORBA.portable.StreamableValue, NicNetworkData
{
	protected java.lang.String dn;
    private String[] _truncatable_ids;

    public void _write(OutputStream os)
    {
        // The wire form is exactly one string, and _read must consume the same single field.
        os.write_string(this.dn);
    }

    public void _read(InputStream is)
    {
        this.dn = is.read_string();
    }

    public TypeCode _type()
    {
        return NicDnHelper.type();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }


	public abstract String getDn();

	private final void this_()
	{
		_truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDn:1.0"};
		// Starts dn as an empty string, so no NicDn has a null dn before a read or an assignment.
		dn = "";
	}

	public NicDn()
	{
		this_();
	}

}

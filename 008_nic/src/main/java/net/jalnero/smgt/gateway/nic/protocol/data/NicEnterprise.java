/*
 * Abstract CORBA valuetype for an enterprise, carrying only its name string. It marshals that one
 * string, takes its type code from NicEnterpriseHelper, and leaves getName and the Java
 * conversions to subclasses.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Corresponds to Enterprise class
 */
public abstract class NicEnterprise implements org.omg.CORBA.portable.StreamableValue, NicNetworkData
{
	protected java.lang.String name;
    private String[] _truncatable_ids;

    public void _write(OutputStream os)
    {
        // The wire form is a single string, and _read below must read it back the same way.
        os.write_string(this.name);
    }

    public void _read(InputStream is)
    {
        this.name = is.read_string();
    }

    public TypeCode _type()
    {
        return NicEnterpriseHelper.type();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }


	public abstract String getName();

	private final void this_()
	{
		_truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicEnterprise:1.0"};
		// The name starts empty rather than null, so a new instance has a defined name before it
		// is read or assigned.
		name = "";
	}

	public NicEnterprise()
	{
		this_();
	}

}

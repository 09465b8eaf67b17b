/*
 * Abstract CORBA valuetype for a network interface, identified by three strings: router name,
 * virtual router name and interface name. It marshals them in that fixed order, takes its type
 * code from NicInterfaceHelper, and leaves the three getters to subclasses.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Corresponds to Interface
 */
public abstract class NicInterface implements org.omg.CORBA.portable.StreamableValue, NicNetworkData
{
	protected java.lang.String routerName;
	protected java.lang.String vrName;
	protected java.lang.String intfName;
    private String[] _truncatable_ids;

    public void _write(OutputStream os)
    {
        // Wire order is router, then virtual router, then interface, and _read must use exactly
        // this order or the values land in the wrong fields.
        os.write_string(this.routerName);
        os.write_string(this.vrName);
        os.write_string(this.intfName);
    }

    public void _read(InputStream is)
    {
        // Mirrors _write field for field, so adding a field means changing both methods in the
        // same position.
        this.routerName = is.read_string();
        this.vrName = is.read_string();
        this.intfName = is.read_string();
    }

    public TypeCode _type()
    {
        return NicInterfaceHelper.type();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }


	public abstract String getRouterName();
	public abstract String getVirtualRouterName();
	public abstract String getInterfaceName();

	private final void this_()
	{
		_truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicInterface:1.0"};
		// All three names start empty rather than null, so no field is null before a read or
		// assignment.
		routerName = "";
		vrName = "";
		intfName = "";
	}

	public NicInterface()
	{
		this_();
	}

}

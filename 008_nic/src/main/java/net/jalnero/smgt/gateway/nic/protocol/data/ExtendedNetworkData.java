/*
 * Abstract CORBA value type that carries a qualifier string and one nested network-data value.
 * _write and _read marshal the two fields in the same order, and the constructor fills the
 * truncatable id list and an empty qualifier; subclasses supply the conversion logic.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "ExtendedNetworkData"
 */

public abstract class ExtendedNetworkData
	implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{

	/**
	 * Truncatable ids for this valuetype
	 */
	private String[] _truncatable_ids;

	/**
	 * Data members
	 */
	protected String qualifier;
	protected net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData data;

	/**
	 * Read and write methods
	 */
	public void _write(org.omg.CORBA.portable.OutputStream os)
	{
		// Write order must match _read, qualifier first and then the nested value; swapping either
		// side misaligns the stream.
		os.write_string(qualifier);
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(data);
	}

	public void _read(org.omg.CORBA.portable.InputStream is)
	{
		qualifier = is.read_string();
		data = (NicNetworkData) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0");
	}

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return ExtendedNetworkDataHelper.type();
	}

	private final void this_()
	{
		_truncatable_ids =
			new String[]
				{
					"IDL:net/jalnero/smgt/gateway/nic/protocol/data/ExtendedNetworkData:1.0" };
		// Starts as the empty string rather than null, and ExtendedNetworkDataImpl.fromCORBA
		// treats an empty qualifier as no qualifier.
		this.qualifier = "";
	}

	public ExtendedNetworkData()
	{
		this_();
	}

}

/*
 * Abstract CORBA value type for a key/value pair of network-data values plus a time-to-live kept
 * as a string. _write and _read marshal key, value and timeToLive in that order, and subclasses
 * supply the getters.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicDataPair"
 */

public abstract class NicDataPair
	implements org.omg.CORBA.portable.StreamableValue
{

	/**
	 * Truncatable ids for this valuetype
	 */
	private String[] _truncatable_ids;
	public abstract NicNetworkData getKey();
    
    public abstract NicNetworkData getValue();

	/**
	 * Data members
	 */
	protected net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData key;
	protected net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData value;
	/**
	 * Carried as text; NicDataPairImpl writes a decimal number here and parses it back with
	 * Long.parseLong.
	 */
	protected String timeToLive;

	/**
	 * Read and write methods
	 */
	public void _write(org.omg.CORBA.portable.OutputStream os)
	{
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(key);
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(value);
		os.write_string(timeToLive);
	}

	public void _read(org.omg.CORBA.portable.InputStream is)
	{
		// Both key and value are decoded as NicNetworkData, in exactly the order _write uses.
		key =
			(NicNetworkData)
				((org.omg.CORBA_2_3.portable.InputStream) is)
					.read_value(
						"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0");
		value =
			(NicNetworkData)
				((org.omg.CORBA_2_3.portable.InputStream) is)
					.read_value(
						"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0");
		timeToLive = is.read_string();
	}

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return NicDataPairHelper.type();
	}

	private final void this_()
	{
		_truncatable_ids =
			new String[]
				{
					"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0" };
		// Empty until assigned; an empty string that reaches NicDataPairImpl.fromCORBA makes
		// Long.parseLong throw NumberFormatException.
		this.timeToLive = "";
	}

	public NicDataPair()
	{
		this_();
	}

}

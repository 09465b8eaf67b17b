/*
 * Abstract CORBA value type holding a single string, written by _write and read back by _read;
 * subclasses expose it through getValue.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicAnyString"
 */

public abstract class NicAnyString
	implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{

	/**
	 * Truncatable ids for this valuetype
	 */
	private String[] _truncatable_ids;

	/**
	 * Data members
	 */
	public abstract String getValue();
    
    /**
     * Sole data member, and the only thing written to or read from the stream.
     */
    protected String value;
	/**
	 * Read and write methods
	 */
	public void _write(org.omg.CORBA.portable.OutputStream os)
	{
		os.write_string(value);
	}

	public void _read(org.omg.CORBA.portable.InputStream is)
	{
		value = is.read_string();
	}

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return NicAnyStringHelper.type();
	}

	private final void this_()
	{
		_truncatable_ids =
			new String[]
				{
					"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicAnyString:1.0" };
		// Starts as the empty string, so a value written before any assignment carries an empty
		// string.
		this.value = "";
	}

	public NicAnyString()
	{
		this_();
	}

}

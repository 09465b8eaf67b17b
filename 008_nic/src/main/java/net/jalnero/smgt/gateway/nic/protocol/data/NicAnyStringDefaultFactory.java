/*
 * Value factory that decodes a NicAnyString by creating an empty NicAnyStringImpl and filling its
 * string with _read from the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicAnyString"
 */

public class NicAnyStringDefaultFactory
	implements net.jalnero.smgt.gateway.nic.protocol.data.NicAnyStringValueFactory
{

	public net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString create()
	{
		return new net.jalnero.smgt.gateway.nic.protocol.data.NicAnyStringImpl();
	}

	public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)
	{
		NicAnyString ref = this.create();
		ref._read(is);
		return ref;
	}

}

/*
 * Value factory that decodes an ExtendedNetworkData by building an empty ExtendedNetworkDataImpl
 * through create and then filling its fields with _read from the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "ExtendedNetworkData"
 */

public class ExtendedNetworkDataDefaultFactory
	implements net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkDataValueFactory
{

	public net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData create()
	{
		return new net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkDataImpl();
	}

	public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)
	{
		ExtendedNetworkData ref = this.create();
		ref._read(is);
		return ref;
	}

}

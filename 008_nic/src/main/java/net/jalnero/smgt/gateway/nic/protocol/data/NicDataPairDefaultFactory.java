/*
 * Value factory that decodes a NicDataPair by creating an empty NicDataPairImpl and letting its
 * _read fill key, value and timeToLive from the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicDataPair"
 */

public class NicDataPairDefaultFactory
	implements net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairValueFactory
{

	public net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair create()
	{
		return new net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairImpl();
	}

	public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)
	{
		NicDataPair that = this.create();
		that._read(is);
		return that;
	}

}

package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "ExtendedNetworkData"
 */

public interface ExtendedNetworkDataValueFactory
	extends org.omg.CORBA.portable.ValueFactory
{

	/**
	 * Returns an unfilled instance; the default implementation returns ExtendedNetworkDataImpl.
	 */
	ExtendedNetworkData create();

}

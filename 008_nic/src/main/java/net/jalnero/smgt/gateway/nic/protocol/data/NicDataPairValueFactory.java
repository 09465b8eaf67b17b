package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicDataPair"
 */

public interface NicDataPairValueFactory
	extends org.omg.CORBA.portable.ValueFactory
{

	/**
	 * Returns an unfilled instance; the default implementation returns NicDataPairImpl.
	 */
	NicDataPair create();

}

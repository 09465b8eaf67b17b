package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicAnyString"
 */

public interface NicAnyStringValueFactory
	extends org.omg.CORBA.portable.ValueFactory
{

	/**
	 * Returns an unfilled instance; the default implementation returns NicAnyStringImpl.
	 */
	NicAnyString create();

}

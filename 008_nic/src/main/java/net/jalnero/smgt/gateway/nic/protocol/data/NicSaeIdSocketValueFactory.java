/*
 * Factory that NicSaeIdSocketHelper.create looks up by repository id to build values.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicSaeIdSocketValueFactory extends org.omg.CORBA.portable.ValueFactory
{

  net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdSocket create ();
}

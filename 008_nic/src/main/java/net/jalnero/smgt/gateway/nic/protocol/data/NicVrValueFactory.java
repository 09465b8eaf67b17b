/*
 * Factory that NicVrHelper.create looks up by repository id to obtain a NicVr.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicVrValueFactory extends org.omg.CORBA.portable.ValueFactory
{

  net.jalnero.smgt.gateway.nic.protocol.data.NicVr create ();
}

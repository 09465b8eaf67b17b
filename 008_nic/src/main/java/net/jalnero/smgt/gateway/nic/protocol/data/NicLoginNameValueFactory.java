/*
 * Value factory type looked up for NicLoginName, adding a no-argument create.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicLoginNameValueFactory
  extends org.omg.CORBA.portable.ValueFactory
{
   net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName create ();
}

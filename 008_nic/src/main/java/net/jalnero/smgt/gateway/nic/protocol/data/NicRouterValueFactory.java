/*
 * Value factory type looked up for NicRouter, adding a no-argument create.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicRouterValueFactory
  extends org.omg.CORBA.portable.ValueFactory
{
   net.jalnero.smgt.gateway.nic.protocol.data.NicRouter create ();
}

/*
 * Value factory type looked up for NicSaeIdCorbaRef, adding a no-argument create.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicSaeIdCorbaRefValueFactory
  extends org.omg.CORBA.portable.ValueFactory
{
   net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdCorbaRef create ();
}

/*
 * Factory contract the ORB uses to create blank server entry values.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.ValueFactory;

public interface NicServerInfoValValueFactory extends ValueFactory
{
  NicServerInfoVal create();
}

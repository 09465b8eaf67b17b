/*
 * Factory contract the ORB uses to create blank request values.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.ValueFactory;

public interface NicRequestValValueFactory
    extends ValueFactory
{
	
    public abstract NicRequestVal create();
}

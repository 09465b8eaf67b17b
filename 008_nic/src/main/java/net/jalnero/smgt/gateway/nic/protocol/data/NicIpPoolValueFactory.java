/*
 * Contract for the factory that NicIpPoolHelper.create looks up to build an empty NicIpPool.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.portable.ValueFactory;

public interface NicIpPoolValueFactory extends ValueFactory {
	public NicIpPool create();
}

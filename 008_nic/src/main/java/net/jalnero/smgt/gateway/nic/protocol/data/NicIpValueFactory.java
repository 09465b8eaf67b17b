/*
 * Contract for the factory that NicIpHelper.create looks up to build an empty NicIp.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.portable.ValueFactory;

public interface NicIpValueFactory extends ValueFactory {
	public NicIp create();
}

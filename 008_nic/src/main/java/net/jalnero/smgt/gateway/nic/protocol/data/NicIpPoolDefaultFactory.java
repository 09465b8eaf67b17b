/*
 * Unmarshals a NicIpPool by creating a NicIpPoolImpl and letting its _read fill poolAsString from
 * the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class NicIpPoolDefaultFactory implements NicIpPoolValueFactory {
	public NicIpPool create() {
		return new NicIpPoolImpl();
	}

	public Serializable read_value(InputStream is) {
		NicIpPool ip = this.create();
		ip._read(is);
		return ip;
	}
}

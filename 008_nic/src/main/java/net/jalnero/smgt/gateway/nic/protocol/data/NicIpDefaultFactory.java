/*
 * Unmarshals a NicIp by creating a NicIpImpl and running its _read, which consumes the string, the
 * length and the octets.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class NicIpDefaultFactory implements NicIpValueFactory {
	public NicIp create() {
		return new NicIpImpl();
	}

	public Serializable read_value(InputStream is) {
		NicIp ip = this.create();
		ip._read(is);
		return ip;
	}
}

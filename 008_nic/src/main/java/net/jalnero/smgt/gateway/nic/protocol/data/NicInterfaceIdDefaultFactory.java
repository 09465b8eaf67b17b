/*
 * Unmarshals a NicInterfaceId by creating a NicInterfaceIdImpl and letting its _read fill both
 * strings from the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class NicInterfaceIdDefaultFactory implements NicInterfaceIdValueFactory {
	public NicInterfaceId create() {
		return new NicInterfaceIdImpl();
	}

	public Serializable read_value(InputStream is) {
		NicInterfaceId id = this.create();
		id._read(is);
		return id;
	}
}

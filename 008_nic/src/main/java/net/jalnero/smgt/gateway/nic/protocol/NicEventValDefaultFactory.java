package net.jalnero.smgt.gateway.nic.protocol;

import java.io.Serializable;

import org.omg.CORBA.portable.ValueFactory;
import org.omg.CORBA_2_3.portable.InputStream;

/**
 * Creates a NicEventImpl for the ORB and fills it from the stream.
 */
public class NicEventValDefaultFactory implements ValueFactory {

	public Serializable read_value(InputStream is) {
		NicEventVal ev = new NicEventImpl();
		ev._read(is);
		return ev;
	}
}

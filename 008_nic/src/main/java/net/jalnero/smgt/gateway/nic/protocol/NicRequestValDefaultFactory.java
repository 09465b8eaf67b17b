/*
 * Value factory that unmarshals a request by creating a NicRequestImpl and letting its inherited
 * _read fill the fields from the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class NicRequestValDefaultFactory implements NicRequestValValueFactory{
	
	public NicRequestVal create() { 
		return new NicRequestImpl();
	}
	
	public Serializable read_value(InputStream is)
	  {
	    NicRequestVal req = create();
	    req._read(is);
	    return req;
	  }
}

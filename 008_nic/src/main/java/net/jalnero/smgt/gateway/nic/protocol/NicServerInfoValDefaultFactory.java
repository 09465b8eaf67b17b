/*
 * Value factory that unmarshals a server entry by creating a NicServerInfoImpl and letting its
 * inherited _read fill serverName and tag.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class NicServerInfoValDefaultFactory implements NicServerInfoValValueFactory {

	public NicServerInfoVal create() { return new NicServerInfoImpl(); } 
	
	public Serializable read_value(InputStream is)
	  {
		NicServerInfoVal server = create();
	    server._read(is);
	    return server;
	  }
}

package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.SaeIdSocket;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * This class is the value object corba implementation of NetworkData.
 *
 * @see NetworkData
 */
public class NicSaeIdSocketImpl extends NicSaeIdSocket
  implements CorbaObject
{

  private NetworkData sock;

  /**
   * Creates a NetworkData from this corba object.
   */
  public Object fromCORBA() throws DataCorruptedException {
    // The translation is cached, so later calls return the same SaeIdSocket even if hostName or
    // portNumber change afterwards.
    if (sock!=null) return sock;
    sock = new SaeIdSocket();

    // Only fields declared on SaeIdSocket itself are seen. Fields with other names keep their
    // defaults, and a field that cannot be set is skipped silently.
    Field [] fields = sock.getClass().getDeclaredFields();
    AccessibleObject.setAccessible(fields, true);
    for (int i=0; i<fields.length; i++) {
      try {
	// portNumber is boxed because Field.set takes an Object; it is unwrapped again when the target
	// field is an int.
	if (fields[i].getName().equals( "hostName"))
	  fields[i].set(sock, hostName);
	else if (fields[i].getName().equals("portNumber"))
	  fields[i].set(sock, new Integer(portNumber));
      }
      catch (IllegalAccessException ex) {}
    }

    return sock;
  }

  public NicSaeIdSocketImpl() {
  }

  public String getHostName()
  {
    return hostName;
  }

  public int getPortNumber()
  {
    return portNumber;
  }

  /**
   * Translate a NetworkData object into a corba object.
   * @param obj the network data object
   * @param idMap the idMap
   * @return a CorbaObject of this object
   */
  public CorbaObject toCORBA(Object obj, Map idMap)
    throws DataCorruptedException {
    // This fills a new instance rather than this one, and idMap is not used.
    NicSaeIdSocketImpl sockCorba = new NicSaeIdSocketImpl();
    try {
      sockCorba.hostName = ((SaeIdSocket)obj).getHostName();
      sockCorba.portNumber = ((SaeIdSocket)obj).getPortNumber();
    } catch (ClassCastException ex) {
      throw new DataCorruptedException(
		"Failed to translate object " + obj + "to CORBA due to "+ex);
    }
    return sockCorba;
  }

}

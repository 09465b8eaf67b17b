/*
 * Concrete login-name value that converts between the CORBA form and the LoginName data object:
 * fromCORBA copies name and domain into a new LoginName by reflection and keeps it, while toCORBA
 * builds a new value from a LoginName's getters.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.LoginName;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicLoginNameImpl extends NicLoginName implements CorbaObject 
{

  private NetworkData login;

  public Object fromCORBA() throws DataCorruptedException {
    // Returns the same LoginName on every later call, so name or domain changed after the first
    // call are not reflected.
    if (login != null)
	return login;

    login = new LoginName();
    Field[] ff = login.getClass().getDeclaredFields();
    AccessibleObject.setAccessible(ff, true);
    // Matches LoginName's declared fields by name and sets only those called name and domain;
    // other fields keep what the LoginName constructor gave them, and an IllegalAccessException
    // skips that field.
    for (int i=0; i<ff.length; i++) {
      try {
          if (ff[i].getName().equals("name"))
              ff[i].set(login, (Object)name);
          if (ff[i].getName().equals("domain"))
              ff[i].set(login, (Object)domain);
      } catch (IllegalAccessException e) {
          /*ignore */
      }
    }
    
    return login;
  }
  
  public String getName() {
    return name;
  }

  public String getDomain() {
    return domain;
  }
 
  /**
   * A non-LoginName argument causes the ClassCastException to be rethrown as
   * DataCorruptedException naming the object.
   */
  public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
    NicLoginNameImpl logCorba = new NicLoginNameImpl();
    
    try {
        logCorba.name = ((LoginName)obj).getName();
        logCorba.domain = ((LoginName)obj).getDomain();
        return logCorba;
    } catch (ClassCastException e) {
        throw new DataCorruptedException("Failed to translate object "+obj+"to CORBA due to "+e);
    }        
  }
  
}

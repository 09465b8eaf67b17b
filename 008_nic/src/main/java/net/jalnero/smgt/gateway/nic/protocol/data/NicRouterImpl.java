/*
 * Concrete router value that converts between the CORBA form and the Router data object: fromCORBA
 * copies routerName into a new Router by reflection and caches it, and toCORBA builds a new value
 * from a Router's getter.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Router;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicRouterImpl extends NicRouter implements CorbaObject 
{
  private NetworkData erx;
  
  public Object fromCORBA() throws DataCorruptedException {
    // Later calls return the cached Router, ignoring any change to routerName since the first
    // call.
    if (erx != null)
        return erx;
    
    erx = new Router();
    Field[] ff = erx.getClass().getDeclaredFields();
    AccessibleObject.setAccessible(ff, true);
    // Sets only the declared Router field named routerName; an IllegalAccessException leaves that
    // field as the Router constructor set it.
    for (int i=0; i<ff.length; i++) {
      try {
          if (ff[i].getName().equals("routerName"))
              ff[i].set(erx, (Object)routerName);
      } catch (IllegalAccessException e) {
          /*ignore */
      }
    }
    
    return erx;
  }
  
  public String getRouterName() {
    return routerName;
  }
  
  /**
   * Anything other than a Router fails the cast and surfaces as DataCorruptedException naming the
   * object.
   */
  public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
    NicRouterImpl erxCorba = new NicRouterImpl();
    
    try {
        erxCorba.routerName = ((Router)obj).getRouterName();
        
        return erxCorba;
    } catch (ClassCastException e) {
        throw new DataCorruptedException("Failed to translate object "+obj+"to CORBA due to "+e);
    }
  }
  
}

/*
 * Concrete reference value that converts between the CORBA form and the SaeIdCorbaRef data object:
 * fromCORBA copies reference into a new SaeIdCorbaRef by reflection and caches it, while toCORBA
 * builds a new value from a SaeIdCorbaRef's getReference.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.SaeIdCorbaRef;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicSaeIdCorbaRefImpl extends NicSaeIdCorbaRef implements CorbaObject 
{
  private NetworkData ref;
  
  public Object fromCORBA() throws DataCorruptedException {
    // Returns the cached SaeIdCorbaRef on later calls, so a reference changed after the first call
    // is not picked up.
    if (ref != null)
      return ref;
    
    ref = new SaeIdCorbaRef();
    Field[] ff = ref.getClass().getDeclaredFields();
    AccessibleObject.setAccessible(ff, true);
    // The value of reference goes into the declared SaeIdCorbaRef field named objectRef; no other
    // field is touched, and an IllegalAccessException leaves it unset.
    for (int i=0; i<ff.length; i++) {
      try {
          if (ff[i].getName().equals("objectRef"))
              ff[i].set(ref, (Object)reference);
      } catch (IllegalAccessException e) {
          /*ignore */
      }
    }
    
    return ref;
  }
  
  public String getReference() {
    return reference;
  }
  
  /**
   * A non-SaeIdCorbaRef argument fails the cast and is rethrown as DataCorruptedException naming
   * the object.
   */
  public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
    NicSaeIdCorbaRefImpl refCorba = new NicSaeIdCorbaRefImpl();
    
    try {
        refCorba.reference = ((SaeIdCorbaRef)obj).getReference();
        
        return refCorba;
    } catch (ClassCastException e) {
        throw new DataCorruptedException("Failed to translate object "+obj+"to CORBA due to "+e);
    }
  }
  
}

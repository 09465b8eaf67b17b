package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Vr;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * This class is the value object corba implementation of NetworkData.
 *
 * @see NetworkData
 */
public class NicVrImpl extends NicVr implements CorbaObject{

  private NetworkData vr;

  /**
   * Creates a NetworkData from this corba object.
   */
  public Object fromCORBA() throws DataCorruptedException {
    // The translation is cached, so later calls return the same Vr regardless of later changes to
    // routerName or vrName.
    if (vr!=null) return vr;
    vr = new Vr();

    // Sets only the fields declared on Vr that are named routerName or vrName. Other fields keep
    // their defaults, and an inaccessible field is skipped silently.
    Field [] fields = vr.getClass().getDeclaredFields();
    AccessibleObject.setAccessible(fields, true);
    for (int i=0; i<fields.length; i++) {
      try {
	if (fields[i].getName().equals("routerName"))
	  fields[i].set(vr, routerName);
	else if (fields[i].getName().equals("vrName"))
	  fields[i].set(vr, vrName);
      }
      catch (IllegalAccessException ex) {
      }
    }

    return vr;
  }

  public NicVrImpl() {
  }

  public String getRouterName()
  {
    return routerName;
  }

  public String getVirtualRouterName()
  {
    return vrName;
  }

  /**
   * Translate a NetworkData object into a corba object.
   * @param obj the network data object
   * @param idMap the idMap
   * @return a CorbaObject of this object
   */
  public CorbaObject toCORBA(Object obj, Map idMap)
    throws DataCorruptedException {
    NicVrImpl vrCorba = new NicVrImpl();
    Vr vrObj;
    // Only the cast is guarded, so a non-Vr object becomes a DataCorruptedException. idMap is not
    // used.
    try {
      vrObj = (Vr)obj;
    } catch (ClassCastException ex) {
      throw new DataCorruptedException(
	"Failed to translate object " + obj + "to CORBA due to "+ex);
    }
    vrCorba.routerName = vrObj.getRouterName();
    vrCorba.vrName = vrObj.getVirtualRouterName();
    return vrCorba;
  }

}

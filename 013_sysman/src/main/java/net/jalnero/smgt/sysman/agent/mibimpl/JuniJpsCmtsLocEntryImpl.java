/*
 * Concrete locator row. The static initializer loads the JpsCMTSLocatorMI type and has
 * MIBaseEntry.extractMIMembers fill the shared miGettersMap from three name pairs. getMIName
 * reports that class's name, and the row index comes from a field that init_juniJpsIndex sets to
 * 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsCmtsLocEntryImpl extends class JuniJpsCmtsLocEntry
* to implement the JuniJpsCmtsLocEntryImpl table read operations.
 *
 */
public class JuniJpsCmtsLocEntryImpl extends JuniJpsCmtsLocEntry {

    static private Map miGettersMap = null;

    static Class jpsCMTSLocatorMIClass = null;
    
    static {

        miGettersMap = new HashMap();
        
        // Left-hand names must equal those used by the inherited getters' miget calls, or those
        // lookups have no matching getter entry.
        String mibVar2MIGetter[][] = {
        {"juniJpsCmtsLocLookups","numLookups"},
      {"juniJpsCmtsLocNoMatchLookups","numNoMatchLookups"},
      {"juniJpsCmtsLocLookupErrs","numLookupErrors"}
        };

        if ( jpsCMTSLocatorMIClass == null) {

          // The array descriptor resolves to its component type here, the JpsCMTSLocatorMI class.
          jpsCMTSLocatorMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSLocatorMI;",false);
      
        }

        MIBaseEntry.extractMIMembers( jpsCMTSLocatorMIClass, miGettersMap, mibVar2MIGetter);
  

    }

    public Map getMIGettersMap() { return miGettersMap; }

    public String getMIName() {
      
      if ( jpsCMTSLocatorMIClass == null) {

        jpsCMTSLocatorMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSLocatorMI;", false);
      
      }

      return jpsCMTSLocatorMIClass.getName();

    }

//  getters

    public void init_juniJpsIndex() { juniJpsIndex = 0; }

    /**
     * Overrides the miget-based getter, so the instance suffix is this field.
     */
    public int get_juniJpsIndex() { return juniJpsIndex; }


  public JuniJpsCmtsLocEntryImpl( ManagementInterface mi, String componentName, String miName ) {
     super( mi, componentName, miName );
  }

  // Loads the array class by name; with array == false its component type is returned
  static Class loadClass(java.lang.String name, boolean array) {
    try {

      Class clazz = Class.forName(name);

      if(!array)
        clazz = clazz.getComponentType();

      return clazz;
      
    } catch(ClassNotFoundException e) {
      
      // The cause keeps the ClassNotFoundException; as an Error it leaves the static initializer
      // unwrapped.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);

    }
  }
  

}

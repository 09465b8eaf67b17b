/*
 * Concrete process row backed by the JpsMI type. The static initializer maps four MIB variable
 * names to getter names into the shared miGettersMap via MIBaseEntry.extractMIMembers.
 * getPercentageHeapUsed combines two of those values into a rounded percentage, and the index
 * comes from a field set by init_juniJpsIndex.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsEntryImpl extends class JuniJpsEntry
* to implement the JuniJpsEntryImpl table read operations.
 *
 */
public class JuniJpsEntryImpl extends JuniJpsEntry {

    static private Map miGettersMap = null;

    static Class jpsMIClass = null;
    
    static {

        miGettersMap = new HashMap();
        
        String mibVar2MIGetter[][] = {
        {"juniJpsUptime","upTime"},
      {"juniJpsThreads","numberThreads"},
      {"juniJpsHeapLimit","heapLimit"},
      {"juniJpsHeapUsed","heapUsed"}
        };

        if ( jpsMIClass == null) {

          // With array false, the descriptor resolves to the JpsMI class.
          jpsMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsMI;",false);
      
        }

        MIBaseEntry.extractMIMembers( jpsMIClass, miGettersMap, mibVar2MIGetter);
  

    }

    public Map getMIGettersMap() { return miGettersMap; }

    public String getMIName() {
      
      if ( jpsMIClass == null) {

        jpsMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsMI;", false);
      
      }

      return jpsMIClass.getName();

    }

    public long getPercentageHeapUsed() {

      // Despite the variable names, the division below is heap used over heap limit, because
      // denominator is divided by numerator.
      double numerator=get_juniJpsHeapLimit();
      double denominator=get_juniJpsHeapUsed();

      // Worked in double, so used 50 and limit 200 gives 25.0, and used 1 and limit 3 gives 33.33.
      double juniJpsHeapPercentageUsedDoub = (denominator/numerator)*100;

      // The raw and rounded values are logged only while debug tracing is active.
      if (MibTrace.debug.isActive()) {
      
        debug(""+juniJpsHeapPercentageUsedDoub);
      
      }
      
      // Rounds halves up, so 12.5 becomes 13; a limit of 0 gives Infinity, which rounds to
      // Long.MAX_VALUE, or NaN if used is also 0, which rounds to 0.
      long juniJpsHeapPercentageUsed = Math.round(juniJpsHeapPercentageUsedDoub);

      if (MibTrace.debug.isActive()) {
        debug(""+juniJpsHeapPercentageUsed);
        
      }

      return juniJpsHeapPercentageUsed;

    }

//  getters

    public void init_juniJpsIndex() { juniJpsIndex = 0; }

    /**
     * Returns the field rather than calling miget, so constructOID appends the value set by
     * init_juniJpsIndex.
     */
    public int get_juniJpsIndex() { return juniJpsIndex; }


  public JuniJpsEntryImpl( ManagementInterface mi, String componentName, String miName ) {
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
      
      // Wraps the ClassNotFoundException as its cause; an Error leaves the static initializer
      // unwrapped, and the class fails to initialize.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);

    }
  }
  

}

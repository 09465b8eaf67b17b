/*
 * Concrete row backed by the JpsCMTSInterfaceMI type. The static initializer maps six MIB variable
 * names to getter names and passes them, with the loaded class, to MIBaseEntry.extractMIMembers,
 * which fills miGettersMap. All instances share that map through getMIGettersMap. The index getter
 * is overridden to return a field, so the row's suffix does not come from miget.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsCmtsEntryImpl extends class JuniJpsCmtsEntry
* to implement the JuniJpsCmtsEntryImpl table read operations.
 *
 */
public class JuniJpsCmtsEntryImpl extends JuniJpsCmtsEntry {

    static private Map miGettersMap = null;

    static Class jpsCMTSInterfaceMIClass = null;
    
    static {

        miGettersMap = new HashMap();
        
        // Each pair is {MIB variable name, getter name}; the left names match the strings the
        // inherited getters pass to miget.
        String mibVar2MIGetter[][] = {
        {"juniJpsCmtsConnectionsOpened","connectionsOpened"},
      {"juniJpsCmtsConnectionsClosed","connectionsClosed"},
      {"juniJpsCmtsSyncReqSsqBCasted","syncReqSsqBroadcasted"},
      {"juniJpsCmtsTimedoutSyncs","timedoutSyncs"},
      {"juniJpsCmtsSyncCompleted","syncCompleted"},
      {"juniJpsCmtsTotalSyncTime","totalSyncTime"}
        };

        if ( jpsCMTSInterfaceMIClass == null) {

          // Because array is false, the component type of the array descriptor is returned, which
          // is JpsCMTSInterfaceMI itself.
          jpsCMTSInterfaceMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI;",false);
      
        }

        MIBaseEntry.extractMIMembers( jpsCMTSInterfaceMIClass, miGettersMap, mibVar2MIGetter);
  

    }

    public Map getMIGettersMap() { return miGettersMap; }

    public String getMIName() {
      
      if ( jpsCMTSInterfaceMIClass == null) {

        jpsCMTSInterfaceMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI;", false);
      
      }

      // Returns the fully qualified name of the class, loading it first if the static field is
      // still null.
      return jpsCMTSInterfaceMIClass.getName();

    }

  public long getAvgSyncTime(Map map) {
    
    long numerator=get_juniJpsCmtsTotalSyncTime();
    long denominator=get_juniJpsCmtsSyncCompleted();
    long juniJpsCmtsAvgSyncTime=0;

    // Both raw values are read first and passed in with the map and their variable names; the
    // result of calcAvgTime is multiplied by 10 and the cast truncates toward zero, so 2.57
    // becomes 25.7 and then 25.
    juniJpsCmtsAvgSyncTime = (long)(calcAvgTime(map,"juniJpsCmtsTotalSyncTime",
    "juniJpsCmtsSyncCompleted",numerator,denominator)*10F);
    
    return juniJpsCmtsAvgSyncTime;
  }

//  getters

    public void init_juniJpsIndex() { juniJpsIndex = 0; }

    /**
     * Returns the field, which init_juniJpsIndex sets to 0, so constructOID appends that value
     * rather than a miget result.
     */
    public int get_juniJpsIndex() { return juniJpsIndex; }


  public JuniJpsCmtsEntryImpl( ManagementInterface mi, String componentName, String miName ) {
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
      
      // NoClassDefFoundError is an Error, so when raised inside the static initializer it
      // propagates as is and the class fails to initialize; initCause keeps the
      // ClassNotFoundException.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);

    }
  }
  

}

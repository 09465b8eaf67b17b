/*
 * Binds a NIC agent table row to the properties of the NicAgentMI class. Class initialization
 * pairs four MIB names with MI property names, resolves the MI class through loadClass, caches it,
 * and hands both to extractMIMembers together with a static map. getMIGettersMap returns that map.
 * The host index is not in the name table; it is kept in a field that init_juniNicHostIndex sets
 * to 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniNicAgentEntryImpl
  extends JuniNicAgentEntry
{
  private static Map miGettersMap = null;
  // Cached NicAgentMI class, resolved on first use
  static Class nicAgentMIClass;
  
  static
  {
    miGettersMap = new HashMap();
    // The pairs cover the agent name and the three value columns. juniNicHostIndex is absent
    // because this class supplies it from a field.
    String[][] miNameMappings = new String[4][2];
    System.arraycopy(new String[][] { { "juniNicAgentName", "name" }, { "juniNicAgentType", "agentType" }, { "juniNicAgentDataSize", "dataSize" }, { "juniNicAgentDSConnStatus", "connectionToDataSourceStatus" } }, 0, miNameMappings, 0, 4);
    
    Class miClass = nicAgentMIClass;
    if (miClass == null)
    {
      miClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.NicAgentMI;", false);
      nicAgentMIClass = miClass;
    }
    extractMIMembers(miClass, miGettersMap, miNameMappings);
  }
  
  public Map getMIGettersMap()
  {
    return miGettersMap;
  }
  
  public String getMIName()
  {
    Class miClass = nicAgentMIClass;
    if (miClass == null)
    {
      miClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.NicAgentMI;", false);
      nicAgentMIClass = miClass;
    }
    return miClass.getName();
  }
  
  public void init_juniNicHostIndex()
  {
    // get_juniNicHostIndex returns this field instead of calling miget, so constructOID appends 0
    // for the host index of every row.
    this.juniNicHostIndex = 0;
  }
  
  public int get_juniNicHostIndex()
  {
    return this.juniNicHostIndex;
  }
  
  /**
   * Nothing is stored here, so get_juniNicAgentName still reads through miget; the table maps
   * juniNicAgentName to the MI property "name".
   */
  public void init_juniNicAgentName() {}
  
  // Loads the named class; unless keepArray is set, returns its component type
  static Class loadClass(String name, boolean keepArray)
  {
    try
    {
      // Class.forName on the "[L...;" array descriptor loads the array type; getComponentType then
      // gives the element class, and every call here passes keepArray false.
      Class c = Class.forName(name);
      return keepArray == true ? c : c.getComponentType();
    }
    catch (ClassNotFoundException ex)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(ex));
    }
  }
  
  public JuniNicAgentEntryImpl(ManagementInterface mi, String componentName, String miName)
  {
    super(mi, componentName, miName);
  }
}

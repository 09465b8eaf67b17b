/*
 * Binds each counter of a JPS RKS table row to a property of the JpsRKSInterfaceMI class. Class
 * initialization builds a 29-row table that pairs MIB column names with MI property names. It then
 * resolves the MI class and hands the class, the name table and an empty map to extractMIMembers.
 * getMIGettersMap returns that same static map for every instance. The resolved class is cached in
 * a static field that the initializer and getMIName share, and the row index is kept in a field
 * that init_juniJpsIndex resets to 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsRksEntryImpl
  extends JuniJpsRksEntry
{
  private static Map miGettersMap = null;
  // Cached JpsRKSInterfaceMI class, resolved on first use
  static Class jpsRksInterfaceMIClass;
  
  static
  {
    miGettersMap = new HashMap();
    // Each row is {MIB column, MI property}; for example, row 0 pairs juniJpsRksPolicyReqSent with
    // policyRequestSent. The size 29 and the copy length must both match the literal's row count
    // when a counter is added or removed.
    String[][] miNameMappings = new String[29][2];
    System.arraycopy(new String[][] { { "juniJpsRksPolicyReqSent", "policyRequestSent" }, { "juniJpsRksPolicyUpdateSent", "policyUpdateSent" }, { "juniJpsRksPolicyDelSent", "policyDeleteSent" }, { "juniJpsRksTimeChangeBCasted", "timeChangeBroadcasted" }, { "juniJpsRksGateSetCreateObsvd", "gateSetCreateObserved" }, { "juniJpsRksGateSetUpdateObsvd", "gateSetUpdateObserved" }, { "juniJpsRksGateSetAckObsvd", "gateSetAckObserved" }, { "juniJpsRksGateSetErrObsvd", "gateSetErrReceived" }, { "juniJpsRksGateSetErrSent", "gateSetErrSent" }, { "juniJpsRksGateDelObsvd", "gateDelObserved" }, { "juniJpsRksGateDelAckObsvd", "gateDelAckObserved" }, { "juniJpsRksGateDelErrObsvd", "gateDelErrObserved" }, { "juniJpsRksGateDelErrSent", "gateDelErrSent" }, { "juniJpsRksGateInfoObsvd", "gateInfoObserved" }, { "juniJpsRksGateInfoAckObsvd", "gateInfoAckObserved" }, { "juniJpsRksGateInfoErrObsvd", "gateInfoErrReceived" }, { "juniJpsRksGateRptClsdObsvd", "gateReportClosedObserved" }, { "juniJpsRksGateRptNonClsdObsvd", "gateReportNonClosedObserved" }, { "juniJpsRksGateRptClsdNoEGIObsvd", "gateReportClosedNoEGIObserved" }, { "juniJpsRksSyncReqObsvd", "synchRequestObserved" }, { "juniJpsRksSyncRptObsvd", "synchReportObserved" }, { "juniJpsRksSyncCompleteObsvd", "synchCompleteObserved" }, { "juniJpsRksSyncCompleteErrObsvd", "synchCompleteErrObserved" }, { "juniJpsRksPSGateInfoSent", "psGateInfoSent" }, { "juniJpsRksPSGateInfoAckRcvd", "psGateInfoAckReceived" }, { "juniJpsRksPSGateInfoErrRcvd", "psGateInfoErrReceived" }, { "juniJpsRksCachedEGIs", "cachedEGIs" }, { "juniJpsRksPendingEvents", "pendingEvents" }, { "juniJpsRksHeldDECs", "heldDECs" } }, 0, miNameMappings, 0, 29);
    
    // The static field is declared without a value, so during class initialization it is still
    // null and the lookup always runs here.
    Class miClass = jpsRksInterfaceMIClass;
    if (miClass == null)
    {
      miClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI;", false);
      jpsRksInterfaceMIClass = miClass;
    }
    extractMIMembers(miClass, miGettersMap, miNameMappings);
  }
  
  public Map getMIGettersMap()
  {
    return miGettersMap;
  }
  
  public String getMIName()
  {
    // Class.getName on the component class gives the plain name
    // net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI, not the array form passed to loadClass.
    Class miClass = jpsRksInterfaceMIClass;
    if (miClass == null)
    {
      miClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI;", false);
      jpsRksInterfaceMIClass = miClass;
    }
    return miClass.getName();
  }
  
  public void init_juniJpsIndex()
  {
    // get_juniJpsIndex below returns this field, so every row of this class reports index 0 unless
    // the field is set elsewhere.
    juniJpsIndex = 0;
  }
  
  public int get_juniJpsIndex()
  {
    return juniJpsIndex;
  }
  
  // Loads the named class; unless keepArray is set, returns its component type
  static Class loadClass(String name, boolean keepArray)
  {
    try
    {
      // Loading the array descriptor "[L...;" and taking getComponentType gives the element class
      // itself; every call in this class passes keepArray false, so the element class is returned.
      Class c = Class.forName(name);
      return keepArray == true ? c : c.getComponentType();
    }
    catch (ClassNotFoundException ex)
    {
      // A missing class becomes a NoClassDefFoundError whose cause is the original exception. When
      // thrown from the static initializer, this error marks the class as failed to initialize.
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(ex));
    }
  }
  
  public JuniJpsRksEntryImpl(ManagementInterface mi, String componentName, String miName)
  {
    super(mi, componentName, miName);
  }
}

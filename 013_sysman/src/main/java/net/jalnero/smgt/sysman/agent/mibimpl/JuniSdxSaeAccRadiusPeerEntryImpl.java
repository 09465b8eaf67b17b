/*
 * Binds the accounting RADIUS peer entry to the AccRadiusPeerMI management class. A static
 * initializer loads that class once and passes it, along with pairs of MIB column names and
 * attribute names, to extractMIMembers, which fills the shared getter map that getMIGettersMap
 * returns. getMIName resolves the same class again if the cached reference is still null and
 * reports its name. The index is held in a local field rather than fetched through the management
 * interface, and the other init methods do nothing.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSaeAccRadiusPeerEntryImpl extends JuniSdxSaeAccRadiusPeerEntry {

  /**
   * Shared by every instance and assigned only in the static initializer, so it is filled once
   * during class initialization.
   */
  private static Map        miGettersMap = null;
  static java.lang.Class    accRadiusPeerMIClass;

  static {
    miGettersMap = new HashMap();

    // Each pair lists the MIB column name first and the management-interface name second.
    // juniSdxSaeIndex has no pair here because this class answers it from the local field instead.
    String[][] miGetterNamesMap = { { "juniSdxSaeAccServerAddress", "accServerAddress", },
        { "juniSdxSaeAccServerPortNumber", "accClientServerPortNumber", },
        { "juniSdxSaeAccRoundTripTime", "accClientRoundTripTime", },
        { "juniSdxSaeAccRequests", "accClientRequests", },
        { "juniSdxSaeAccRetrans", "accClientRetransmissions", },
        { "juniSdxSaeAccResp", "accClientResponses", },
        { "juniSdxSaeAccMlfrmdResp", "accClientMalformedResponses", },
        { "juniSdxSaeAccBadAuthenticators", "accClientBadAuthenticators", },
        { "juniSdxSaeAccPendingRequests", "accClientPendingRequests", },
        { "juniSdxSaeAccTimeouts", "accClientTimeouts", },
        { "juniSdxSaeAccUnknownTypes", "accClientUnknownTypes", },
        { "juniSdxSaeAccPacketsDropped", "accClientPacketsDropped", }, };

    java.lang.Class theClass = accRadiusPeerMIClass;

    if (theClass == null) {
      theClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AccRadiusPeerMI;", false);
      accRadiusPeerMIClass = theClass;
    }

    extractMIMembers(theClass, miGettersMap, miGetterNamesMap);
  }

  @Override
  public Map getMIGettersMap() {
    return miGettersMap;
  }

  @Override
  public String getMIName() {
    java.lang.Class theClass = accRadiusPeerMIClass;

    if (theClass == null) {
      theClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AccRadiusPeerMI;", false);
      accRadiusPeerMIClass = theClass;
    }

    // Gives the element class name, for example net.jalnero.smgt.sysman.mi.AccRadiusPeerMI, not
    // the array descriptor.
    return theClass.getName();
  }

  public void init_juniSdxSaeIndex() {
    juniSdxSaeIndex = 0;
  }

  public int get_juniSdxSaeIndex() {
    return juniSdxSaeIndex;
  }

  public void init_juniSdxSaeAccServerAddress() {
    /* Place holder empty function */
  }

  public void init_juniSdxSaeAccServerPortNumber() {
    /* Place holder empty function */
  }

  // helper method
  static java.lang.Class loadClass(String name, boolean keepArray) {
    try {
      // Loading through the "[L...;" array name does not run the element class's static
      // initializer. Only with keepArray false is the element class returned; with true the array
      // class itself comes back.
      java.lang.Class c = java.lang.Class.forName(name);
      if (!keepArray) c = c.getComponentType();
      return c;
    }
    catch (ClassNotFoundException x) {
      // ClassNotFoundException is checked, so it is rethrown as an Error with the original as its
      // cause. This lets the static initializer call loadClass, and a missing class there makes
      // initialization of this class fail.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
    }
  }

  public JuniSdxSaeAccRadiusPeerEntryImpl(ManagementInterface mi, String componentName, String miName) {
    super(mi, componentName, miName);
  }

}

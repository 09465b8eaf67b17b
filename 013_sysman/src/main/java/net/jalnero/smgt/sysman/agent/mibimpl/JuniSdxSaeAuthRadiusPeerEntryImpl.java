/*
 * Binds the authentication RADIUS peer entry to the AuthRadiusPeerMI class, following the same
 * pattern as the accounting entry. The static initializer resolves the class once and passes it,
 * with the column-to-attribute name pairs, to extractMIMembers, which fills the shared getter map.
 * getMIName reuses the cached class and loads it again only when the reference is null. The index
 * comes from a local field that init_juniSdxSaeIndex sets to 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSaeAuthRadiusPeerEntryImpl extends JuniSdxSaeAuthRadiusPeerEntry {

  /**
   * Static and shared by all instances; only the static initializer assigns it.
   */
  private static Map        miGettersMap = null;
  static java.lang.Class    authRadiusPeerMIClass;

  static {
    miGettersMap = new HashMap();

    // One pair for each getter of JuniSdxSaeAuthRadiusPeerEntry except the index getter, which
    // this class overrides to read its own field.
    String[][] miGetterNamesMap = { { "juniSdxSaeAuthServerAddress", "authServerAddress", },
        { "juniSdxSaeAuthServerPortNumber", "authClientServerPortNumber", },
        { "juniSdxSaeAuthRoundTripTime", "authClientRoundTripTime", },
        { "juniSdxSaeAuthAccessRequests", "authClientAccessRequests", },
        { "juniSdxSaeAuthAccessRetrans", "authClientAccessRetransmissions", },
        { "juniSdxSaeAuthAccessAccepts", "authClientAccessAccepts", },
        { "juniSdxSaeAuthAccessRejects", "authClientAccessRejects", },
        { "juniSdxSaeAuthAccessChallenges", "authClientAccessChallenges", },
        { "juniSdxSaeAuthMlfrmdAccessResp", "authClientMalformedAccessResponses", },
        { "juniSdxSaeAuthBadAuthenticators", "authClientBadAuthenticators", },
        { "juniSdxSaeAuthPendingRequests", "authClientPendingRequests", },
        { "juniSdxSaeAuthTimeouts", "authClientTimeouts", },
        { "juniSdxSaeAuthUnknownTypes", "authClientUnknownTypes", },
        { "juniSdxSaeAuthPacketsDropped", "authClientPacketsDropped", }, };

    java.lang.Class theClass = authRadiusPeerMIClass;

    if (theClass == null) {
      theClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AuthRadiusPeerMI;", false);
      authRadiusPeerMIClass = theClass;
    }

    extractMIMembers(theClass, miGettersMap, miGetterNamesMap);
  }

  @Override
  public Map getMIGettersMap() {
    return miGettersMap;
  }

  @Override
  public String getMIName() {
    java.lang.Class theClass = authRadiusPeerMIClass;

    if (theClass == null) {
      theClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AuthRadiusPeerMI;", false);
      authRadiusPeerMIClass = theClass;
    }

    // Returns the element class name, net.jalnero.smgt.sysman.mi.AuthRadiusPeerMI, not "[L...;".
    return theClass.getName();
  }

  public void init_juniSdxSaeIndex() {
    juniSdxSaeIndex = 0;
  }

  /**
   * Overrides the miget-based getter, so the index placed in the row OID is whatever this field
   * holds, which is 0 after init_juniSdxSaeIndex.
   */
  public int get_juniSdxSaeIndex() {
    return juniSdxSaeIndex;
  }

  public void init_juniSdxSaeAuthServerAddress() {
    /* Place holder empty function */
  }

  public void init_juniSdxSaeAuthServerPortNumber() {
    /* Place holder empty function */
  }

  // helper method
  static java.lang.Class loadClass(String name, boolean keepArray) {
    try {
      // The array-type name loads the element class without running its static initializer;
      // getComponentType then unwraps it. With keepArray true the array class is returned
      // unchanged.
      java.lang.Class c = java.lang.Class.forName(name);
      if (!keepArray) c = c.getComponentType();
      return c;
    }
    catch (ClassNotFoundException x) {
      // The checked ClassNotFoundException becomes a NoClassDefFoundError carrying it as its
      // cause, an Error type that a static initializer may throw. The class then fails to
      // initialize.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
    }
  }

  public JuniSdxSaeAuthRadiusPeerEntryImpl(ManagementInterface mi, String componentName, String miName) {
    super(mi, componentName, miName);
  }

}

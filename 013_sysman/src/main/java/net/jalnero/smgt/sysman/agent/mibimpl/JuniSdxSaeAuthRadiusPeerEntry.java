/*
 * Defines the row of the authentication RADIUS peer table: three index columns plus per-peer
 * counters and gauges. Each getter calls miget with the MIB column name and an SNMP type tag, then
 * converts the result to int, long or byte array. constructOID builds the row's instance suffix
 * from the three index getters. Subclasses supply the init methods for the index columns.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSaeAuthRadiusPeerEntry extends MIBaseEntry {

  /**
   * Listed in the same order that constructOID appends them: index, server address, port.
   */
  public static final String[] indexNames = { "juniSdxSaeIndex", "juniSdxSaeAuthServerAddress",
      "juniSdxSaeAuthServerPortNumber" };

  protected int                juniSdxSaeIndex;
  protected byte[]             juniSdxSaeAuthServerAddress;
  protected int                juniSdxSaeAuthServerPortNumber;

  public String[] getIndexNames() {
    return indexNames;
  }

  /**
   * Appends the index, then the address through appendImplied, then the port. Changing this order
   * changes every row's OID and therefore the row's position in SNMP's lexicographic walk.
   */
  public void constructOID() {
    instance.append(get_juniSdxSaeIndex());
    instance.appendImplied(get_juniSdxSaeAuthServerAddress());
    instance.append(get_juniSdxSaeAuthServerPortNumber());
  }

  public abstract void init_juniSdxSaeIndex();

  public int get_juniSdxSaeIndex() {
    return miget("juniSdxSaeIndex", "INTEGER").intValue();
  }

  public abstract void init_juniSdxSaeAuthServerAddress();

  public byte[] get_juniSdxSaeAuthServerAddress() {
    return miget("juniSdxSaeAuthServerAddress", "IPADDRESS").byteArrayValue();
  }

  public abstract void init_juniSdxSaeAuthServerPortNumber();

  public int get_juniSdxSaeAuthServerPortNumber() {
    return miget("juniSdxSaeAuthServerPortNumber", "INTEGER").intValue();
  }

  /**
   * Gauges are returned as long, like the counters, so unsigned 32-bit values above
   * Integer.MAX_VALUE still fit.
   */
  public long get_juniSdxSaeAuthRoundTripTime() {
    return miget("juniSdxSaeAuthRoundTripTime", "GAUGE32").longValue();
  }

  public long get_juniSdxSaeAuthAccessRequests() {
    return miget("juniSdxSaeAuthAccessRequests", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthAccessRetrans() {
    return miget("juniSdxSaeAuthAccessRetrans", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthAccessAccepts() {
    return miget("juniSdxSaeAuthAccessAccepts", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthAccessRejects() {
    return miget("juniSdxSaeAuthAccessRejects", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthAccessChallenges() {
    return miget("juniSdxSaeAuthAccessChallenges", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthMlfrmdAccessResp() {
    return miget("juniSdxSaeAuthMlfrmdAccessResp", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthBadAuthenticators() {
    return miget("juniSdxSaeAuthBadAuthenticators", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthPendingRequests() {
    return miget("juniSdxSaeAuthPendingRequests", "GAUGE32").longValue();
  }

  public long get_juniSdxSaeAuthTimeouts() {
    return miget("juniSdxSaeAuthTimeouts", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthUnknownTypes() {
    return miget("juniSdxSaeAuthUnknownTypes", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeAuthPacketsDropped() {
    return miget("juniSdxSaeAuthPacketsDropped", "COUNTER32").longValue();
  }

  public JuniSdxSaeAuthRadiusPeerEntry(ManagementInterface mi, String componentName, String miName) {
    super(mi, componentName, miName);
  }

}

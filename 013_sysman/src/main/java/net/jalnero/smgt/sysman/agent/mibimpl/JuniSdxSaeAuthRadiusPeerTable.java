/*
 * Serves read requests for the authentication RADIUS peer table through one lazily created
 * instance. Its constructors set the table OID and register columns 1 through 14. getVarBindOpen
 * turns a column number into a call on the matching JuniSdxSaeAuthRadiusPeerEntry getter and wraps
 * the result in a varbind of that column's SNMP type. setEntry returns the same fixed code for
 * every column and writes nothing. The registration list and the switch cases must stay in step.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxSaeAuthRadiusPeerTable extends MIBaseTable {
  /**
   * Copied into the inherited oid field by both constructors.
   */
  private static final long[]                  OID      = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 3, 1, 9, 1 };

  private static JuniSdxSaeAuthRadiusPeerTable instance = null;

  /**
   * Created on the first call; every later call returns that same object.
   */
  public static JuniSdxSaeAuthRadiusPeerTable getInstance() {
    if (instance == null) instance = new JuniSdxSaeAuthRadiusPeerTable();

    return instance;
  }

  @Override
  public AgentXVarBind getVarBindOpen(AgentXEntry ent, long col) {
    // Built from the table OID, the requested column and the entry's instance suffix, so the
    // varbind names one cell.
    AgentXOID instanceOID = new AgentXOID(getOID(), col, ent.getInstance());

    // Every case casts ent to JuniSdxSaeAuthRadiusPeerEntry, so another entry type throws
    // ClassCastException. Column 1 is an IP address, column 2 an integer, columns 3 and 11 are
    // gauges, and the rest are counters. Any number outside 1 to 14 gives null.
    switch ((int) col) {
    case 1: {
      byte[] value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthServerAddress();
      return new AgentXVarBind(instanceOID, AgentXVarBind.IPADDRESS, value);
    }
    case 2: {
      int value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthServerPortNumber();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, value);
    }
    case 3: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthRoundTripTime();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, value);
    }
    case 4: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthAccessRequests();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 5: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthAccessRetrans();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 6: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthAccessAccepts();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 7: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthAccessRejects();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 8: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthAccessChallenges();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 9: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthMlfrmdAccessResp();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 10: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthBadAuthenticators();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 11: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthPendingRequests();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, value);
    }
    case 12: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthTimeouts();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 13: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthUnknownTypes();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 14: {
      long value = ((JuniSdxSaeAuthRadiusPeerEntry) ent).get_juniSdxSaeAuthPacketsDropped();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    default:
      return null;
    }
  }

  @Override
  public int setEntry(AgentXSetPhase phase, AgentXEntry ent, long col, AgentXVarBind vb) {
    // Returns 17 for any phase and column, without reading the varbind or changing the entry.
    switch ((int) col) {
    default:
      return 17;
    }
  }

  private JuniSdxSaeAuthRadiusPeerTable() {
    super();
    // Each registered number needs a case in getVarBindOpen, or reads of that column return null.
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
    columns.addElement(new Long(5));
    columns.addElement(new Long(6));
    columns.addElement(new Long(7));
    columns.addElement(new Long(8));
    columns.addElement(new Long(9));
    columns.addElement(new Long(10));
    columns.addElement(new Long(11));
    columns.addElement(new Long(12));
    columns.addElement(new Long(13));
    columns.addElement(new Long(14));
  }

  /**
   * Identical to the no-argument constructor, except that frozen is handed to MIBaseTable.
   */
  private JuniSdxSaeAuthRadiusPeerTable(boolean frozen) {
    super(frozen);
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
    columns.addElement(new Long(5));
    columns.addElement(new Long(6));
    columns.addElement(new Long(7));
    columns.addElement(new Long(8));
    columns.addElement(new Long(9));
    columns.addElement(new Long(10));
    columns.addElement(new Long(11));
    columns.addElement(new Long(12));
    columns.addElement(new Long(13));
    columns.addElement(new Long(14));
  }
}

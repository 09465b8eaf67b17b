/*
 * Serves read requests for the accounting RADIUS peer table through a single lazily created
 * instance. The constructor sets the table OID and registers columns 1 to 11 and 13.
 * getVarBindOpen maps a requested column to the matching getter of a JuniSdxSaeAccRadiusPeerEntry
 * and wraps the value in a varbind carrying that column's SNMP type. setEntry answers every column
 * with the same fixed code and changes nothing.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxSaeAccRadiusPeerTable extends MIBaseTable {
  private static final long[]                 OID      = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 3, 1, 8, 1 };

  private static JuniSdxSaeAccRadiusPeerTable instance = null;

  /**
   * Created on the first call and returned unchanged on every later call. Both constructors are
   * private, so code outside this class can reach the table only through this method.
   */
  public static JuniSdxSaeAccRadiusPeerTable getInstance() {
    if (instance == null) instance = new JuniSdxSaeAccRadiusPeerTable();

    return instance;
  }

  @Override
  public AgentXVarBind getVarBindOpen(AgentXEntry ent, long col) {
    // Built from the table OID, the requested column and the entry's instance suffix, so the
    // varbind names a single cell of one row.
    AgentXOID instanceOID = new AgentXOID(getOID(), col, ent.getInstance());

    // Every case casts ent to JuniSdxSaeAccRadiusPeerEntry, so any other entry type throws
    // ClassCastException. Column 1 is an IP address, column 2 an integer, and round-trip time and
    // pending requests are gauges, with the rest counters. There is no case 12, so column 12, like
    // any other unlisted number, returns null.
    switch ((int) col) {
    case 1: {
      byte[] value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccServerAddress();
      return new AgentXVarBind(instanceOID, AgentXVarBind.IPADDRESS, value);
    }
    case 2: {
      int value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccServerPortNumber();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, value);
    }
    case 3: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccRoundTripTime();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, value);
    }
    case 4: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccRequests();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 5: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccRetrans();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 6: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccResp();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 7: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccMlfrmdResp();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 8: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccBadAuthenticators();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 9: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccPendingRequests();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, value);
    }
    case 10: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccTimeouts();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 11: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccUnknownTypes();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    case 13: {
      long value = ((JuniSdxSaeAccRadiusPeerEntry) ent).get_juniSdxSaeAccPacketsDropped();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, value);
    }
    default:
      return null;
    }
  }

  @Override
  public int setEntry(AgentXSetPhase phase, AgentXEntry ent, long col, AgentXVarBind vb) {
    // Returns 17 whatever the phase, column or value, and touches neither the entry nor the
    // varbind.
    switch ((int) col) {
    default:
      return 17;
    }
  }

  private JuniSdxSaeAccRadiusPeerTable() {
    super();
    oid = new AgentXOID(OID);
    // These numbers must match the cases in getVarBindOpen. A column registered here without a
    // matching case would read as null.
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
    columns.addElement(new Long(13));
  }

  /**
   * Same setup as the no-argument constructor, except that the frozen flag is passed on to
   * MIBaseTable.
   */
  private JuniSdxSaeAccRadiusPeerTable(boolean frozen) {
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
    columns.addElement(new Long(13));
  }
}

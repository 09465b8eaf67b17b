/*
 * Serves the JPS RKS counter table to an AgentX subagent as a single shared instance. The
 * constructor fixes the table OID and registers column numbers 1 to 29. getVarBindOpen maps each
 * of those numbers to one counter getter on a JuniJpsRksEntry row and wraps the result as a
 * COUNTER32 varbind under the row's instance OID. Writes are not applied: setEntry returns 17 for
 * every column. The column list and the switch cases must be kept in step, because a registered
 * column without a case yields null.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsRksTable
  extends MIBaseTable
{
  /**
   * Base OID of the table; each varbind OID is built from it, the column number and the row's
   * instance part.
   */
  private static final long[] OID = { 1L, 3L, 6L, 1L, 4L, 1L, 4874L, 6L, 1L, 11L, 1L, 2L, 1L };
  /**
   * Created lazily by getInstance; every caller shares it.
   */
  private static JuniJpsRksTable instance = null;
  
  public static JuniJpsRksTable getInstance()
  {
    // The first call builds the table with the no-argument constructor; later calls return that
    // same object.
    if (instance == null) {
      instance = new JuniJpsRksTable();
    }
    return instance;
  }
  
  public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
  {
    // The instance OID is built before the column is checked, so even an unknown column constructs
    // it before null is returned.
    AgentXOID instanceOID = new AgentXOID(getOID(), column, entry.getInstance());
    // The long column is narrowed to int, so only its low 32 bits select a case; for example,
    // 4294967297 narrows to 1. The entry is cast to JuniJpsRksEntry only inside a matching case.
    switch ((int)column)
    {
    // Every case reads a long from the entry and tags it COUNTER32. For example, column 1 reports
    // get_juniJpsRksPolicyReqSent.
    case 1: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPolicyReqSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 2: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPolicyUpdateSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 3: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPolicyDelSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 4: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksTimeChangeBCasted();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 5: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateSetCreateObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 6: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateSetUpdateObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 7: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateSetAckObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 8: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateSetErrObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 9: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateSetErrSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 10: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateDelObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 11: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateDelAckObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 12: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateDelErrObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 13: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateDelErrSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 14: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateInfoObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 15: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateInfoAckObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 16: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateInfoErrObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 17: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateRptClsdObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 18: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateRptNonClsdObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 19: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksGateRptClsdNoEGIObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 20: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksSyncReqObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 21: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksSyncRptObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 22: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksSyncCompleteObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 23: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksSyncCompleteErrObsvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 24: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPSGateInfoSent();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 25: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPSGateInfoAckRcvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 26: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPSGateInfoErrRcvd();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    // Columns 27 to 29 (cached EGIs, pending events, held DECs) are tagged COUNTER32 like the
    // event counters above.
    case 27: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksCachedEGIs();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 28: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksPendingEvents();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    case 29: {
      long val = ((JuniJpsRksEntry)entry).get_juniJpsRksHeldDECs();
      return new AgentXVarBind(instanceOID, AgentXVarBind.COUNTER32, val);
    }
    }
    // This is reached only for a column outside 1 to 29.
    return null;
  }
  
  public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
  {
    // The switch has no cases, so the column, phase, entry and varbind never change the outcome.
    switch ((int)column) {}
    // Every set request receives 17, whatever the phase or column.
    return 17;
  }
  
  private JuniJpsRksTable()
  {
    // Column numbers are registered in ascending order, 1 through 29, matching the cases in
    // getVarBindOpen one for one.
    this.oid = new AgentXOID(OID);
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
    this.columns.addElement(new Long(5L));
    this.columns.addElement(new Long(6L));
    this.columns.addElement(new Long(7L));
    this.columns.addElement(new Long(8L));
    this.columns.addElement(new Long(9L));
    this.columns.addElement(new Long(10L));
    this.columns.addElement(new Long(11L));
    this.columns.addElement(new Long(12L));
    this.columns.addElement(new Long(13L));
    this.columns.addElement(new Long(14L));
    this.columns.addElement(new Long(15L));
    this.columns.addElement(new Long(16L));
    this.columns.addElement(new Long(17L));
    this.columns.addElement(new Long(18L));
    this.columns.addElement(new Long(19L));
    this.columns.addElement(new Long(20L));
    this.columns.addElement(new Long(21L));
    this.columns.addElement(new Long(22L));
    this.columns.addElement(new Long(23L));
    this.columns.addElement(new Long(24L));
    this.columns.addElement(new Long(25L));
    this.columns.addElement(new Long(26L));
    this.columns.addElement(new Long(27L));
    this.columns.addElement(new Long(28L));
    this.columns.addElement(new Long(29L));
  }
  
  private JuniJpsRksTable(boolean sharedData)
  {
    // This variant passes sharedData to MIBaseTable and then sets up the same OID and columns;
    // getInstance uses only the no-argument constructor.
    super(sharedData);
    
    this.oid = new AgentXOID(OID);
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
    this.columns.addElement(new Long(5L));
    this.columns.addElement(new Long(6L));
    this.columns.addElement(new Long(7L));
    this.columns.addElement(new Long(8L));
    this.columns.addElement(new Long(9L));
    this.columns.addElement(new Long(10L));
    this.columns.addElement(new Long(11L));
    this.columns.addElement(new Long(12L));
    this.columns.addElement(new Long(13L));
    this.columns.addElement(new Long(14L));
    this.columns.addElement(new Long(15L));
    this.columns.addElement(new Long(16L));
    this.columns.addElement(new Long(17L));
    this.columns.addElement(new Long(18L));
    this.columns.addElement(new Long(19L));
    this.columns.addElement(new Long(20L));
    this.columns.addElement(new Long(21L));
    this.columns.addElement(new Long(22L));
    this.columns.addElement(new Long(23L));
    this.columns.addElement(new Long(24L));
    this.columns.addElement(new Long(25L));
    this.columns.addElement(new Long(26L));
    this.columns.addElement(new Long(27L));
    this.columns.addElement(new Long(28L));
    this.columns.addElement(new Long(29L));
  }
}

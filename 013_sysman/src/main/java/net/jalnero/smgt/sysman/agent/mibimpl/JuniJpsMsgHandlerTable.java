/*
 * Read-only AgentX table of message-handler rows with four columns under a fixed OID.
 * getVarBindOpen forms the cell OID from the table OID, the column and the row's instance suffix.
 * It then casts the entry to JuniJpsMsgHandlerEntry and wraps that column's getter value in a
 * COUNTER32 or TIMETICKS varbind. Writes are always refused. A single lazily created instance
 * comes from getInstance.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXResponsePDU;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsMsgHandlerTable extends MIBaseTable
{

  /**
   * Table entry OID under the SNMP enterprises subtree; it differs from the message-flow table
   * only in the second-to-last arc.
   */
  private static final long[] OID = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1,
      5, 1, 1};

  private static JuniJpsMsgHandlerTable instance = null;

  /**
   * Creates the table on the first call and returns that same object afterwards.
   */
  public static JuniJpsMsgHandlerTable getInstance()
  {
    if (instance == null) {
      instance = new JuniJpsMsgHandlerTable();
    }

    return instance;
  }

  public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
  {
    AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());

    AgentXVarBind vb;

    // Cases 1 to 4 must match the columns added in the constructor; column 4 is TIMETICKS and the
    // rest are COUNTER32, matching the getters' tags.
    switch ((int) column)
    {
      case 1:
        // The cast requires every row here to be a JuniJpsMsgHandlerEntry; any other type throws
        // ClassCastException.
        long msgHdlrRcvd = ((JuniJpsMsgHandlerEntry) entry).get_juniJpsMsgHdlrRcvd();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgHdlrRcvd);
        break;
      case 2:
        long msgHdlrHandled = ((JuniJpsMsgHandlerEntry) entry).get_juniJpsMsgHdlrHandled();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgHdlrHandled);
        break;
      case 3:
        long msgHdlrDropped = ((JuniJpsMsgHandlerEntry) entry).get_juniJpsMsgHdlrDropped();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgHdlrDropped);
        break;
      case 4:
        long msgHdlrTotalHandleTime = ((JuniJpsMsgHandlerEntry) entry).get_juniJpsMsgHdlrTotalHandleTime();
        vb = new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, msgHdlrTotalHandleTime);
        break;

      default:
        // Any other column gives a null varbind.
        vb = null;
        break;
    }
    return vb;
  }

  public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column,
      AgentXVarBind vb)
  {
    // Every column is read-only, whatever the phase.
    return AgentXResponsePDU.NOT_WRITABLE;
  }

  private JuniJpsMsgHandlerTable()
  {
    // Columns 1 to 4 listed here must stay in step with the switch in getVarBindOpen.
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
  }

  /**
   * Passes the shared flag to the base table; getInstance only uses the no-argument constructor.
   */
  private JuniJpsMsgHandlerTable(boolean shared)
  {
    super(shared);
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
  }

}

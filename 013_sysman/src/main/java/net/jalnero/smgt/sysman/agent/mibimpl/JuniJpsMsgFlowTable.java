/*
 * Read-only AgentX table of message-flow rows, registered under a fixed OID with seven columns.
 * getVarBindOpen builds a cell OID from the table OID, the requested column and the row's instance
 * suffix. It then casts the entry to JuniJpsMsgFlowEntry and wraps the matching getter's value in
 * a varbind of that column's SNMP type. setEntry refuses every write. One lazily created instance
 * is handed out by getInstance.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXResponsePDU;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsMsgFlowTable extends MIBaseTable
{

  /**
   * Table entry OID under the SNMP enterprises subtree (1.3.6.1.4.1); column numbers 1 to 7 are
   * appended below it.
   */
  private static final long[] OID = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1,
      5, 2, 1};

  private static JuniJpsMsgFlowTable instance = null;

  /**
   * Creates the table on the first call; later calls return that same object.
   */
  public static JuniJpsMsgFlowTable getInstance()
  {
    if (instance == null) {
      instance = new JuniJpsMsgFlowTable();
    }

    return instance;
  }

  public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
  {
    // The requested column number sits between the table OID and the row's index suffix.
    AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());

    AgentXVarBind vb;

    // Case numbers match the columns added in the constructor. Each case's varbind type matches
    // the tag its getter passes to miget; for example, column 6 is GAUGE32.
    switch ((int) column)
    {
      case 1:
        // The cast requires every row in this table to be a JuniJpsMsgFlowEntry; any other entry
        // type throws ClassCastException.
        byte[] msgFlowId = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowId();
        vb = new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, msgFlowId);
        break;
      case 2:
        long msgFlowUpTime = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowUpTime();
        vb = new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, msgFlowUpTime);
        break;
      case 3:
        long msgFlowRcvd = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowRcvd();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgFlowRcvd);
        break;
      case 4:
        long msgFlowHandled = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowHandled();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgFlowHandled);
        break;
      case 5:
        long msgFlowDropped = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowDropped();
        vb = new AgentXVarBind(oid, AgentXVarBind.COUNTER32, msgFlowDropped);
        break;
      case 6:
        long msgFlowMsgsInProgress = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowMsgsInProgress();
        vb = new AgentXVarBind(oid, AgentXVarBind.GAUGE32, msgFlowMsgsInProgress);
        break;
      case 7:
        long msgFlowTotalHandleTime = ((JuniJpsMsgFlowEntry) entry).get_juniJpsMsgFlowTotalHandleTime();
        vb = new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, msgFlowTotalHandleTime);
        break;

      default:
        // A column outside 1 to 7 gives a null varbind.
        vb = null;
        break;
    }
    return vb;
  }

  public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column,
      AgentXVarBind vb)
  {
    // No column accepts writes, so every set phase and column gets NOT_WRITABLE.
    return AgentXResponsePDU.NOT_WRITABLE;
  }

  private JuniJpsMsgFlowTable()
  {
    // Columns 1 to 7 listed here must stay in step with the cases in getVarBindOpen.
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
    columns.addElement(new Long(5));
    columns.addElement(new Long(6));
    columns.addElement(new Long(7));
  }

  /**
   * Same setup, but passes the shared flag to the base table; getInstance only uses the
   * no-argument constructor.
   */
  private JuniJpsMsgFlowTable(boolean shared)
  {
    super(shared);
    oid = new AgentXOID(OID);
    columns.addElement(new Long(1));
    columns.addElement(new Long(2));
    columns.addElement(new Long(3));
    columns.addElement(new Long(4));
    columns.addElement(new Long(5));
    columns.addElement(new Long(6));
    columns.addElement(new Long(7));
  }

}

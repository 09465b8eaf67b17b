/*
 * Serves a read-only table with 14 columns under a fixed OID. One shared instance registers
 * columns 1 to 14 when it is built. getVarBindOpen turns a row and a column number into a typed
 * varbind by calling that row's getter, and setEntry refuses every write. Rows must be
 * JuniJpsCmtsConnEntry objects, because each case casts to that type. The registered column list
 * and the switch cases must stay in step, since a registered column with no case yields null.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 *
 * Class JuniJpsCmtsConnTable extends class MIBaseTable
 * to implement the JuniJpsCmtsConnTable table operations.
 *
 *
 * @see MIBaseTable
 *
 */
public class JuniJpsCmtsConnTable extends MIBaseTable {

    /**
     * Base OID for the table; the constructors wrap it in an AgentXOID, and each varbind OID is
     * built from the table OID, then the column, then the row's instance suffix.
     */
    private static final long[] OID = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1, 4, 2, 1};
    /**
     * Shared instance, made on the first getInstance call; both constructors are private, so
     * outside code reaches the table only through getInstance.
     */
    private static JuniJpsCmtsConnTable instance = null;

    /**
     * Return JuniJpsCmtsConnTable instance
     *
     * @return JuniJpsCmtsConnTable single instance
     */
    public static JuniJpsCmtsConnTable getInstance() {
        // Created lazily, so later calls get the same object with the same column list.
        if (instance == null) {
            instance = new JuniJpsCmtsConnTable();
        }
        return instance;
    }

    /**
     * Override MIBaseTable method to return VarBind for a specific instance/column
     *
     * @param entry MibEntry for a row
     * @param column Column to get the value for
     * @return AgentXVarBind for the OID
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column) {
        // Built from the table OID, the requested column and the row's instance, so the same
        // column in two rows differs only in the trailing instance part.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // SNMP type tags: 2 INTEGER, 4 OCTET STRING, 64 IpAddress, 65 Counter32, 67 TimeTicks
        switch ((int)column) {

          case 1:
            // Column 1 is returned as raw bytes from the row and sent with the IPADDRESS type.
            byte[] juniJpsCmtsConnAddress = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnAddress();
            return new AgentXVarBind(oid,AgentXVarBind.IPADDRESS,juniJpsCmtsConnAddress);
          case 2:
            // The port is an int in the row and goes out as INTEGER, unlike the counters, which
            // are read as long.
            int  juniJpsCmtsConnPort = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnPort();
            return new AgentXVarBind(oid,AgentXVarBind.INTEGER,juniJpsCmtsConnPort);
          case 3:
            // Up time is held as a long and sent as TIMETICKS.
            long juniJpsCmtsConnUpTime = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnUpTime();
            return new AgentXVarBind(oid,AgentXVarBind.TIMETICKS,juniJpsCmtsConnUpTime);
          case 4:
            // The COPS version comes back as bytes and is sent as an OCTETSTRING.
            byte[] juniJpsCmtsConnCopsVersion = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnCopsVersion();
            return new AgentXVarBind(oid,AgentXVarBind.OCTETSTRING,juniJpsCmtsConnCopsVersion);
          case 5:
            // Columns 5 to 11, 13 and 14 are counters read as long, which holds the full unsigned
            // 32-bit range, and sent as COUNTER32.
            long juniJpsCmtsConnSsqsSent = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnSsqsSent();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnSsqsSent);
          case 6:
            long juniJpsCmtsConnSscsRcvd = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnSscsRcvd();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnSscsRcvd);
          case 7:
            long juniJpsCmtsConnDecsSent = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnDecsSent();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnDecsSent);
          case 8:
            long juniJpsCmtsConnRptsRcvd = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnRptsRcvd();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnRptsRcvd);
          case 9:
            long juniJpsCmtsConnInvalidRptsRcvd = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnInvalidRptsRcvd();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnInvalidRptsRcvd);
          case 10:
            long juniJpsCmtsConnRptsDiscarded = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnRptsDiscarded();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnRptsDiscarded);
          case 11:
            long juniJpsCmtsConnDecRptTrans = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnDecRptTrans();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnDecRptTrans);
          case 12:
            // Column 12 is a time, so it uses TIMETICKS like column 3 rather than COUNTER32.
            long juniJpsCmtsConnDecRptTransTime = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnDecRptTransTime();
            return new AgentXVarBind(oid,AgentXVarBind.TIMETICKS,juniJpsCmtsConnDecRptTransTime);
          case 13:
            long juniJpsCmtsConnTimedoutDecs = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnTimedoutDecs();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnTimedoutDecs);
          case 14:
            long juniJpsCmtsConnMsgRcptDecsSent = ((JuniJpsCmtsConnEntry)entry).get_juniJpsCmtsConnMsgRcptDecsSent();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnMsgRcptDecsSent);
        }
        // Reached for any column outside 1 to 14; the long is cast to int first, so 4294967297
        // wraps to 1 and is served as column 1.
        return null;
    }

    /**
     * Override MIBaseTable method for Set Command
     *
     * @param phase Set Phase
     * @param entry MibEntry for the row
     * @param column Column to set value for
     * @param vb VarBind with new value
     * @return error if any
     */
    public int setEntry(AgentXSetPhase phase,AgentXEntry entry, long column, AgentXVarBind vb) {

        // Only a default branch exists, so every column in every phase returns 17 without reading
        // entry or vb or storing anything.
        switch ((int)column) {

          default:
            return 17; // notWritable
        }

    }

    /**
     * Builds the OID from the constant and adds columns 1 to 14 in order to the inherited columns
     * vector.
     */
    private JuniJpsCmtsConnTable() {
        super();
        oid = new AgentXOID(OID);

        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));
        columns.addElement(Long.valueOf( 4 ));
        columns.addElement(Long.valueOf( 5 ));
        columns.addElement(Long.valueOf( 6 ));
        columns.addElement(Long.valueOf( 7 ));
        columns.addElement(Long.valueOf( 8 ));
        columns.addElement(Long.valueOf( 9 ));
        columns.addElement(Long.valueOf( 10 ));
        columns.addElement(Long.valueOf( 11 ));
        columns.addElement(Long.valueOf( 12 ));
        columns.addElement(Long.valueOf( 13 ));
        columns.addElement(Long.valueOf( 14 ));

    }

    private JuniJpsCmtsConnTable(boolean lock) {
        // Same setup as the no-argument constructor; the only difference is that lock is passed to
        // the superclass.
        super(lock);
        oid = new AgentXOID(OID);

        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));
        columns.addElement(Long.valueOf( 4 ));
        columns.addElement(Long.valueOf( 5 ));
        columns.addElement(Long.valueOf( 6 ));
        columns.addElement(Long.valueOf( 7 ));
        columns.addElement(Long.valueOf( 8 ));
        columns.addElement(Long.valueOf( 9 ));
        columns.addElement(Long.valueOf( 10 ));
        columns.addElement(Long.valueOf( 11 ));
        columns.addElement(Long.valueOf( 12 ));
        columns.addElement(Long.valueOf( 13 ));
        columns.addElement(Long.valueOf( 14 ));

    }
}

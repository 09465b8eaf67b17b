/*
 * Serves the virtual-router SNMP table over AgentX through a single, lazily created instance that
 * holds the base OID and the column numbers 1 to 17. For a read, getVarBindOpen casts the row to
 * JuniAcpVirtualRouterEntry, reads the requested column through that entry's getter and wraps the
 * value with the column's SNMP type. setEntry refuses every write. The column list in the
 * constructors and the cases in getVarBindOpen must stay in step, since a listed column without a
 * case yields null.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniAcpVirtualRouterTable extends MIBaseTable {
    /**
     * Base OID of this table's entries. It differs from JuniAcpTable's OID only in the
     * next-to-last number, 2 instead of 1. Each cell's OID is built from it, the column number and
     * the row's instance.
     */
    private final static long[] OID = {1,3,6,1,4,1,4874,6,1,12,1,2,1};
    /**
     * The one shared table. It stays null until the first call to getInstance.
     */
    private static JuniAcpVirtualRouterTable instance = null;

    /**
     * Returns the shared table, building it with the no-argument constructor on the first call.
     * All later callers receive that same object.
     */
    public static JuniAcpVirtualRouterTable getInstance() {
        if (instance == null) {
            instance = new JuniAcpVirtualRouterTable ();
        }
        return instance;
    }

    /**
     * Builds the binding for one cell from the table OID, the column and the entry's instance. The
     * entry must be a JuniAcpVirtualRouterEntry, or the cast throws ClassCastException. The index
     * juniAcpIndex has no column here, while the router name, also an index, is column 1.
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long col) {
        AgentXOID workOID = new AgentXOID(this.getOID(), col, entry.getInstance());
        // lValue holds the Gauge32, Counter32 and TimeTicks values; byteValue holds the single
        // OCTET STRING value.
        long lValue;
        byte[] byteValue;

        // SNMP value types: 4 = OCTET STRING, 65 = Counter32, 66 = Gauge32, 67 = TimeTicks
        switch((int)col) {
            // The name goes out as the raw bytes returned by the entry. If that getter returns
            // null, null is passed on to AgentXVarBind.
            case 1: //juniAcpVirtualRouterName
                byteValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpVirtualRouterName();
                return new AgentXVarBind(workOID, AgentXVarBind.OCTETSTRING, byteValue);
            // Columns 2 to 4 are Gauge32, columns 5 to 12 are Counter32, and columns 13 to 17 are
            // TimeTicks, all read as long.
            case 2: //juniAcpUserSessions
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpUserSessions();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 3: //juniAcpServiceSessions
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpServiceSessions();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 4: //juniAcpBackboneServices
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpBackboneServices();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 5: //juniAcpStartSvcEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStartSvcEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 6: //juniAcpStartUserEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStartUserEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 7: //juniAcpStopSvcEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStopSvcEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 8: //juniAcpStopUserEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStopUserEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 9: //juniAcpInterimSvcEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpInterimSvcEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 10: //juniAcpSvcAuthEventsRcvd
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpSvcAuthEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 11: //juniAcpSvcAuthDenied
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpSvcAuthDenied();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 12: //juniAcpSvcAuthGranted
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpSvcAuthGranted();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 13: //juniAcpStartSvcEventProcTime
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStartSvcEventProcTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            case 14: //juniAcpStopSvcEventProcTime
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStopSvcEventProcTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            case 15: //juniAcpStartUserEventProcTime
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStartUserEventProcTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            case 16: //juniAcpStopUserEventProcTime
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpStopUserEventProcTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            case 17: //juniAcpInterimSvcEventProcTime
                lValue = ((JuniAcpVirtualRouterEntry)entry).get_juniAcpInterimSvcEventProcTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            // Any column number without a case, such as 0 or 18 and above, ends here with null
            // instead of a binding.
            default:
                return null;
        }
    }

    /**
     * Rejects writes to every column in every set phase. Only the default branch exists, so
     * setPhase, entry and vb are never read and the result is always 17.
     */
    public int setEntry(AgentXSetPhase setPhase, AgentXEntry entry, long column, AgentXVarBind vb) {
        switch ((int) column) {
            default:
                return 17;  // notWritable
        }

    }

    /**
     * The constructor is not exposed to enforce singleton
     */
    private JuniAcpVirtualRouterTable() {
        // Sets the table OID first, then adds the column numbers in ascending order from 1 to 17,
        // each matching a case in getVarBindOpen.
        this.oid = new AgentXOID(OID);
        this.columns.addElement(new Long(1));  //juniAcpVirtualRouterName
        this.columns.addElement(new Long(2));  //juniAcpUserSessions
        this.columns.addElement(new Long(3));  //juniAcpServiceSessions
        this.columns.addElement(new Long(4));  //juniAcpBackboneServices
        this.columns.addElement(new Long(5));  //juniAcpStartSvcEventsRcvd
        this.columns.addElement(new Long(6));  //juniAcpStartUserEventsRcvd
        this.columns.addElement(new Long(7));  //juniAcpStopSvcEventsRcvd
        this.columns.addElement(new Long(8));  //juniAcpStopUserEventsRcvd
        this.columns.addElement(new Long(9));  //juniAcpInterimSvcEventsRcvd
        this.columns.addElement(new Long(10));  //juniAcpSvcAuthEventsRcvd
        this.columns.addElement(new Long(11));  //juniAcpSvcAuthDenied
        this.columns.addElement(new Long(12));  //juniAcpSvcAuthGranted
        this.columns.addElement(new Long(13));  //juniAcpStartSvcEventProcTime
        this.columns.addElement(new Long(14));  //juniAcpStopSvcEventProcTime
        this.columns.addElement(new Long(15));  //juniAcpStartUserEventProcTime
        this.columns.addElement(new Long(16));  //juniAcpStopUserEventProcTime
        this.columns.addElement(new Long(17));  //juniAcpInterimSvcEventProcTime
    }//end of ctor

    /**
     * The constructor is not exposed to enforce singleton
     */
    private JuniAcpVirtualRouterTable(boolean ax) {
        // Passes the flag ax on to MIBaseTable's constructor; the rest matches the no-argument
        // constructor.
        super(ax);

        // Builds the same OID and column list as the other constructor, so any change to the
        // columns has to be made in both places.
        this.oid = new AgentXOID(OID);
        this.columns.addElement(new Long(1));  //juniAcpVirtualRouterName
        this.columns.addElement(new Long(2));  //juniAcpUserSessions
        this.columns.addElement(new Long(3));  //juniAcpServiceSessions
        this.columns.addElement(new Long(4));  //juniAcpBackboneServices
        this.columns.addElement(new Long(5));  //juniAcpStartSvcEventsRcvd
        this.columns.addElement(new Long(6));  //juniAcpStartUserEventsRcvd
        this.columns.addElement(new Long(7));  //juniAcpStopSvcEventsRcvd
        this.columns.addElement(new Long(8));  //juniAcpStopUserEventsRcvd
        this.columns.addElement(new Long(9));  //juniAcpInterimSvcEventsRcvd
        this.columns.addElement(new Long(10));  //juniAcpSvcAuthEventsRcvd
        this.columns.addElement(new Long(11));  //juniAcpSvcAuthDenied
        this.columns.addElement(new Long(12));  //juniAcpSvcAuthGranted
        this.columns.addElement(new Long(13));  //juniAcpStartSvcEventProcTime
        this.columns.addElement(new Long(14));  //juniAcpStopSvcEventProcTime
        this.columns.addElement(new Long(15));  //juniAcpStartUserEventProcTime
        this.columns.addElement(new Long(16));  //juniAcpStopUserEventProcTime
        this.columns.addElement(new Long(17));  //juniAcpInterimSvcEventProcTime
    }//end of ctor
}

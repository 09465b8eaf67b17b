/*
 * Serves one SNMP table over AgentX through a single, lazily created instance that holds the
 * table's base OID and the column numbers 1 to 19. For a read, getVarBindOpen casts the row to
 * JuniAcpEntry, calls the getter for the requested column and wraps the value in a binding with
 * that column's SNMP type. setEntry refuses every write. The column list built in the constructors
 * and the cases in getVarBindOpen must stay in step: a listed column with no case yields a null
 * binding.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniAcpTable extends MIBaseTable{
    /**
     * Base OID of the table's entries. Each cell's OID is built from it, the column number and the
     * row's instance.
     */
    private final static long[] OID = {1,3,6,1,4,1,4874,6,1,12,1,1,1};
    /**
     * The one shared table. It stays null until the first call to getInstance.
     */
    private static JuniAcpTable instance = null;

    /**
     * Returns the shared table, building it with the no-argument constructor on the first call.
     * Every later caller then gets the same object and the same column list.
     */
    public static JuniAcpTable getInstance() {
        if (instance == null) {
            instance = new JuniAcpTable ();
        }
        return instance;
    }

    /**
     * Builds the binding for one cell. The OID comes from the table OID, the column and the
     * entry's instance; the value comes from the matching getter on the entry. The entry must be a
     * JuniAcpEntry, or the cast in any case from 1 to 19 throws ClassCastException.
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long col) {
        AgentXOID workOID = new AgentXOID(this.getOID(), col, entry.getInstance());
        // lValue holds the Counter32, Gauge32 and TimeTicks values, whose getters return long.
        // iValue holds the INTEGER values, whose getters return int.
        long lValue;
        int iValue;

        // SNMP value types: 2 = INTEGER, 65 = Counter32, 66 = Gauge32, 67 = TimeTicks
        switch((int)col) {
            // Only columns 1, 4 and 19 are sent as INTEGER. Column 2 is TimeTicks, columns 3, 5, 8
            // and 9 are Gauge32, and columns 6, 7 and 10 to 18 are Counter32.
            case 1: //juniAcpIndex
                iValue = ((JuniAcpEntry)entry).get_juniAcpIndex();
                return new AgentXVarBind(workOID, AgentXVarBind.INTEGER, iValue);
            case 2: //juniAcpUpTime
                lValue = ((JuniAcpEntry)entry).get_juniAcpUpTime();
                return new AgentXVarBind(workOID, AgentXVarBind.TIMETICKS, lValue);
            case 3: //juniAcpThreads
                lValue = ((JuniAcpEntry)entry).get_juniAcpThreads();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 4: //juniAcpHeapLimit
                iValue = ((JuniAcpEntry)entry).get_juniAcpHeapLimit();
                return new AgentXVarBind(workOID, AgentXVarBind.INTEGER, iValue);
            case 5: //juniAcpHeapUsed
                lValue = ((JuniAcpEntry)entry).get_juniAcpHeapUsed();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 6: //juniAcpIntfTrackingEvents
                lValue = ((JuniAcpEntry)entry).get_juniAcpIntfTrackingEvents();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 7: //juniAcpIgnoredTrackingEvents
                lValue = ((JuniAcpEntry)entry).get_juniAcpIgnoredTrackingEvents();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 8: //juniAcpCongestionPoints
                lValue = ((JuniAcpEntry)entry).get_juniAcpCongestionPoints();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 9: //juniAcpVirtualRouters
                lValue = ((JuniAcpEntry)entry).get_juniAcpVirtualRouters();
                return new AgentXVarBind(workOID, AgentXVarBind.GAUGE32, lValue);
            case 10: //juniAcpCPUpdateRcvd
                lValue = ((JuniAcpEntry)entry).get_juniAcpCPUpdateRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 11: //juniAcpUserUpdateRcvd
                lValue = ((JuniAcpEntry)entry).get_juniAcpUserUpdateRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 12: //juniAcpCPActiveUpdate
                lValue = ((JuniAcpEntry)entry).get_juniAcpCPActiveUpdate();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 13: //juniAcpUserActiveUpdate
                lValue = ((JuniAcpEntry)entry).get_juniAcpUserActiveUpdate();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 14: //juniAcpFilteredUpdate
                lValue = ((JuniAcpEntry)entry).get_juniAcpFilteredUpdate();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 15: //juniAcpReadyToSyncRcvd
                lValue = ((JuniAcpEntry)entry).get_juniAcpReadyToSyncRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 16: //juniAcpSyncCompletedRcvd
                lValue = ((JuniAcpEntry)entry).get_juniAcpSyncCompletedRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 17: //juniAcpSyncEventsRcvd
                lValue = ((JuniAcpEntry)entry).get_juniAcpSyncEventsRcvd();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 18: //juniAcpOutOfSyncSent
                lValue = ((JuniAcpEntry)entry).get_juniAcpOutOfSyncSent();
                return new AgentXVarBind(workOID, AgentXVarBind.COUNTER32, lValue);
            case 19: //juniAcpRedundState
                iValue = ((JuniAcpEntry)entry).get_juniAcpRedundState();
                return new AgentXVarBind(workOID, AgentXVarBind.INTEGER, iValue);
            // Any column number without a case, such as 0 or 20 and above, ends here with null
            // instead of a binding.
            default:
                return null;
        }
    }

    /**
     * Rejects writes to every column in every set phase. The switch has only a default branch, so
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
    private JuniAcpTable() {
        // Sets the table OID first, then adds the column numbers in ascending order from 1 to 19.
        // Each number matches a case in getVarBindOpen, so a new column needs both an entry here
        // and a case there.
        this.oid = new AgentXOID(OID);
        this.columns.addElement(new Long(1));  //juniAcpIndex
        this.columns.addElement(new Long(2));  //juniAcpUpTime
        this.columns.addElement(new Long(3));  //juniAcpThreads
        this.columns.addElement(new Long(4));  //juniAcpHeapLimit
        this.columns.addElement(new Long(5));  //juniAcpHeapUsed
        this.columns.addElement(new Long(6));  //juniAcpIntfTrackingEvents
        this.columns.addElement(new Long(7));  //juniAcpIgnoredTrackingEvents
        this.columns.addElement(new Long(8));  //juniAcpCongestionPoints
        this.columns.addElement(new Long(9));  //juniAcpVirtualRouters
        this.columns.addElement(new Long(10));  //juniAcpCPUpdateRcvd
        this.columns.addElement(new Long(11));  //juniAcpUserUpdateRcvd
        this.columns.addElement(new Long(12));  //juniAcpCPActiveUpdate
        this.columns.addElement(new Long(13));  //juniAcpUserActiveUpdate
        this.columns.addElement(new Long(14));  //juniAcpFilteredUpdate
        this.columns.addElement(new Long(15));  //juniAcpReadyToSyncRcvd
        this.columns.addElement(new Long(16));  //juniAcpSyncCompletedRcvd
        this.columns.addElement(new Long(17));  //juniAcpSyncEventsRcvd
        this.columns.addElement(new Long(18));  //juniAcpOutOfSyncSent
        this.columns.addElement(new Long(19));  //juniAcpRedundState
    }//end of ctor

    /**
     * The constructor is not exposed to enforce singleton
     */
    private JuniAcpTable(boolean ax) {
        // Passes the flag ax on to MIBaseTable's constructor; everything after that matches the
        // no-argument constructor.
        super(ax);

        // Builds the same OID and column list as the other constructor, so any change to the
        // columns must be made in both places to keep the two ways of building the table alike.
        this.oid = new AgentXOID(OID);
        this.columns.addElement(new Long(1));  //juniAcpIndex
        this.columns.addElement(new Long(2));  //juniAcpUpTime
        this.columns.addElement(new Long(3));  //juniAcpThreads
        this.columns.addElement(new Long(4));  //juniAcpHeapLimit
        this.columns.addElement(new Long(5));  //juniAcpHeapUsed
        this.columns.addElement(new Long(6));  //juniAcpIntfTrackingEvents
        this.columns.addElement(new Long(7));  //juniAcpIgnoredTrackingEvents
        this.columns.addElement(new Long(8));  //juniAcpCongestionPoints
        this.columns.addElement(new Long(9));  //juniAcpVirtualRouters
        this.columns.addElement(new Long(10));  //juniAcpCPUpdateRcvd
        this.columns.addElement(new Long(11));  //juniAcpUserUpdateRcvd
        this.columns.addElement(new Long(12));  //juniAcpCPActiveUpdate
        this.columns.addElement(new Long(13));  //juniAcpUserActiveUpdate
        this.columns.addElement(new Long(14));  //juniAcpFilteredUpdate
        this.columns.addElement(new Long(15));  //juniAcpReadyToSyncRcvd
        this.columns.addElement(new Long(16));  //juniAcpSyncCompletedRcvd
        this.columns.addElement(new Long(17));  //juniAcpSyncEventsRcvd
        this.columns.addElement(new Long(18));  //juniAcpOutOfSyncSent
        this.columns.addElement(new Long(19));  //juniAcpRedundState
    }//end of ctor
}

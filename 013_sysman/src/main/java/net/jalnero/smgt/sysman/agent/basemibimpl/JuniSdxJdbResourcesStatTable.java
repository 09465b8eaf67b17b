/*
 * Turns a resource statistics row into a typed AgentX varbind for one column. getVarBind builds
 * the cell OID from the table OID, the column and the row's instance, then casts the entry and
 * calls the getter that matches the column. The constructor registers columns 1 through 10, which
 * match the switch cases.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXTable;
import jax.AgentXVarBind;

/**
 * Read-only table of the resource statistics of each JDB (its cn=monitor entry); its rows are JuniSdxJdbResourcesStatEntry objects.
 */
public class JuniSdxJdbResourcesStatTable extends AgentXTable {

    /**
     * The entry OID; each cell OID extends it with the column number and the row index.
     */
    private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 14, 1, 2, 1 };

    /**
     * Returns null for a column outside 1 to 10.
     */
    public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
        // Example: for column 3 of the row with index 1, the parts are this OID, 3 and 1.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        switch ((int) column) {
        case 1:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbIndex());
        case 2:
            // The gauge columns (2, 3 and 6) are values that can rise and fall, while counter
            // columns 4 and 7 to 10 only count upward.
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbActiveThreads());
        case 3:
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbCurrentConnections());
        case 4:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbTotalConnections());
        case 5:
            // The int table size goes out as INTEGER, not as a gauge.
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbDtableSize());
        case 6:
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbReadWaiters());
        case 7:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbOpsInitiated());
        case 8:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbOpsCompleted());
        case 9:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbEntriesSent());
        case 10:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbResourcesStatEntry) entry).get_juniSdxJdbBytesSent());
        default:
            // Also reached for column 0, since the registered columns start at 1.
            return null;
        }
    }

    /**
     * Protected, so a subclass or code in this package creates the table.
     */
    protected JuniSdxJdbResourcesStatTable() {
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
    }
}

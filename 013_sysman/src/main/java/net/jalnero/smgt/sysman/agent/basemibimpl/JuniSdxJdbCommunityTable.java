/*
 * Turns a community table row into a typed AgentX varbind for one column. getVarBind builds the
 * cell OID from the table OID, the column and the row's instance, casts the entry to
 * JuniSdxJdbCommunityEntry, and picks the SNMP type that belongs to that column. The constructor
 * sets the table OID and registers columns 1 through 8, the same numbers the switch handles.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXTable;
import jax.AgentXVarBind;

/**
 * Read-only table of the replication agreements between each JDB and its community neighbors; its rows are JuniSdxJdbCommunityEntry objects.
 */
public class JuniSdxJdbCommunityTable extends AgentXTable {

    /**
     * The table entry OID, which every cell OID extends with the column number and then the row
     * instance.
     */
    private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 14, 1, 4, 1 };

    public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
        // Example: for column 5 of a row, the OID parts are this table's OID, 5 and that row's
        // index suffix, in that order.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // The cast throws ClassCastException for an entry of any other type.
        switch ((int) column) {
        case 1:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbIndex());
        case 2:
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbNeighbor());
        case 3:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbReplicationDirection());
        case 4:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbNeighborRole());
        case 5:
            // Column 5 is the only counter, and its long value goes out as Counter32.
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbChangesSent());
        case 6:
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbLastStatus());
        case 7:
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbLastUpdateStartTime());
        case 8:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbCommunityEntry) entry).get_juniSdxJdbLastUpdateDuration());
        default:
            // A column outside 1 to 8 gives null, and the caller decides what to answer.
            return null;
        }
    }

    /**
     * Protected, so only subclasses or classes in this package create the table.
     */
    protected JuniSdxJdbCommunityTable() {
        oid = new AgentXOID(OID);
        columns.addElement(new Long(1));
        columns.addElement(new Long(2));
        columns.addElement(new Long(3));
        columns.addElement(new Long(4));
        columns.addElement(new Long(5));
        columns.addElement(new Long(6));
        columns.addElement(new Long(7));
        columns.addElement(new Long(8));
    }
}

/*
 * Turns a server-info row into a typed AgentX varbind for one of its four columns. getVarBind
 * builds the cell OID from the table OID, the column and the row's instance, then casts the entry
 * to JuniSdxJdbServerInfoEntry. The constructor registers the same four columns.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXTable;
import jax.AgentXVarBind;

/**
 * Read-only table of the version, mode and up time of each JDB; its rows are JuniSdxJdbServerInfoEntry objects.
 */
public class JuniSdxJdbServerInfoTable extends AgentXTable {

    /**
     * The entry OID; each cell OID extends it with the column number and the row index.
     */
    private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 14, 1, 1, 1 };

    public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        switch ((int) column) {
        case 1:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbServerInfoEntry) entry).get_juniSdxJdbIndex());
        case 2:
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, ((JuniSdxJdbServerInfoEntry) entry).get_juniSdxJdbServerVersion());
        case 3:
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbServerInfoEntry) entry).get_juniSdxJdbMode());
        case 4:
            // The long up time goes out as TimeTicks.
            return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, ((JuniSdxJdbServerInfoEntry) entry).get_juniSdxJdbUpTime());
        default:
            // Any column other than 1 to 4 gives null.
            return null;
        }
    }

    /**
     * The columns registered here must stay in step with the switch cases above.
     */
    protected JuniSdxJdbServerInfoTable() {
        oid = new AgentXOID(OID);
        columns.addElement(new Long(1));
        columns.addElement(new Long(2));
        columns.addElement(new Long(3));
        columns.addElement(new Long(4));
    }
}

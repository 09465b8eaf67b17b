/*
 * Turns an operation counter row into a typed AgentX varbind for one column. getVarBind builds the
 * cell OID from the table OID, the column and the row's instance, casts the entry to
 * JuniSdxJdbOperationEntry, and calls the getter that matches the column. Column 1 goes out as
 * INTEGER and columns 2 through 21 as Counter32. The constructor sets the table OID and registers
 * the same 21 columns that the switch handles, so the registered columns and the switch cases must
 * change together.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXTable;
import jax.AgentXVarBind;

/**
 * Read-only table of the operation counters of each JDB (its cn=snmp,cn=monitor entry); its rows are JuniSdxJdbOperationEntry objects.
 */
public class JuniSdxJdbOperationTable extends AgentXTable {

    /**
     * The entry OID of this table; it differs from the community, resources and server-info tables
     * only in the sub-identifier before the final 1.
     */
    private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 14, 1, 3, 1 };

    /**
     * Returns null for a column the switch does not handle, so the caller decides the response.
     */
    public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
        // Example: for column 7 of the row with index 2, the parts are this OID, 7 and 2, in that
        // order.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // The cast throws ClassCastException for an entry that is not a JuniSdxJdbOperationEntry.
        switch ((int) column) {
        case 1:
            // The index is an int and goes out as INTEGER, unlike the long counters that follow.
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbIndex());
        case 2:
            // From here on, every column passes a long getter value as Counter32, and the order of
            // the cases follows the order of the entry's fields.
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbAnonymousBinds());
        case 3:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbUnauthBinds());
        case 4:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbSimpleAuthBinds());
        case 5:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbStrongAuthBinds());
        case 6:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbInOps());
        case 7:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbReadOps());
        case 8:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbCompareOps());
        case 9:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbAddEntryOps());
        case 10:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbDeleteEntryOps());
        case 11:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbModifyEntryOps());
        case 12:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbModifyDNOps());
        case 13:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbListOps());
        case 14:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbSearchOps());
        case 15:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbOneLevelSearchOps());
        case 16:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbSubtreeSearchOps());
        case 17:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbReferralsOps());
        case 18:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbChainingsOps());
        case 19:
            // Columns 19 to 21 hold error counts, but they use the same Counter32 type as the
            // operation counts.
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbBindsSecurityErr());
        case 20:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbForwardSecurityErr());
        case 21:
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, ((JuniSdxJdbOperationEntry) entry).get_juniSdxJdbOtherErrors());
        default:
            // Reached for column 0, for columns above 21, and for any other number not listed
            // above.
            return null;
        }
    }

    /**
     * Protected, so the table is created by a subclass or by code in this package.
     */
    protected JuniSdxJdbOperationTable() {
        oid = new AgentXOID(OID);
        // The registration order runs from 1 to 21, which is the order of the switch cases above.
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
        columns.addElement(new Long(12));
        columns.addElement(new Long(13));
        columns.addElement(new Long(14));
        columns.addElement(new Long(15));
        columns.addElement(new Long(16));
        columns.addElement(new Long(17));
        columns.addElement(new Long(18));
        columns.addElement(new Long(19));
        columns.addElement(new Long(20));
        columns.addElement(new Long(21));
    }
}

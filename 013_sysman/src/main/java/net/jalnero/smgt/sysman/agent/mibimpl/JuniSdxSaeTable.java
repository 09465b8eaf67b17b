/*
 * A single shared table that turns an SAE entry's getters into typed AgentX varbinds. getInstance
 * creates it on its first call and returns the same object afterwards. The private constructor
 * sets the table OID and registers columns 1 through 18. getVarBindOpen maps each of those columns
 * to one getter and one SNMP type, and setEntry refuses every write.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXPDU;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 * Read-only singleton table of the SAE's own counters; its rows are JuniSdxSaeEntryImpl objects
 * built for the registered Ssp MI. Columns follow the order of the JuniSdxSaeEntry getters.
 */
public class JuniSdxSaeTable extends MIBaseTable {

    /**
     * The entry OID; each cell OID extends it with the column number and the row instance.
     */
    private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 3, 1, 1, 1 };

    /**
     * Stays null until the first getInstance call.
     */
    private static JuniSdxSaeTable instance = null;

    public static JuniSdxSaeTable getInstance() {
        // Built on first use only, and every later call returns this same object.
        if (instance == null) {
            instance = new JuniSdxSaeTable();
        }
        return instance;
    }

    /**
     * Returns null for any column outside 1 to 18. Each case reads its value into a local of the
     * getter's own type before wrapping it.
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column) {
        // Example: for column 6 of a row, the parts are this OID, 6 and that row's instance, in
        // that order.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        switch ((int) column) {
        // The cast in each case throws ClassCastException for an entry that is not a
        // JuniSdxSaeEntry.
        case 1: {
            int value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeIndex();
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
        }
        case 2: {
            // The long up time goes out as TimeTicks, the same type that column 18 uses.
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeUptime();
            return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
        }
        case 3: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeThreads();
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
        }
        // The heap limit is an int sent as INTEGER, while the heap used in column 5 is a long sent
        // as Gauge32.
        case 4: {
            int value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeHeapLimit();
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
        }
        case 5: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeHeapUsed();
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
        }
        case 6: {
            // Counters such as logins and logouts only grow, while sessions in columns 8 and 9 are
            // gauges that can fall.
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeLogins();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 7: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeLogouts();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 8: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeUserSessions();
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
        }
        case 9: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeServiceSessions();
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
        }
        case 10: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeServiceActivations();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 11: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeServiceDeactivations();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 12: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeServiceSessionTimeouts();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 13: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeServiceIdleTimeout();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 14: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeRadAuthInvldServerAddr();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        case 15: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeRadAccInvldServerAddr();
            return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
        }
        // The only octet-string column; the getter's byte array is passed as is.
        case 16: {
            byte[] value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeRadiusClientIdentifier();
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, value);
        }
        case 17: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeUserLicenses();
            return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
        }
        // The last column, registered as 18 in the constructor.
        case 18: {
            long value = ((JuniSdxSaeEntry) entry).get_juniSdxSaeLicenseExpiryTime();
            return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
        }
        // Also reached for column 0.
        default:
            return null;
        }
    }

    /**
     * Rejects every set in every phase, whatever the column or value, which keeps the table
     * read-only.
     */
    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb) {
        return AgentXPDU.NOT_WRITABLE;
    }

    /**
     * Private, so getInstance's object is the only one; the column list must match the switch
     * cases.
     */
    private JuniSdxSaeTable() {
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
        columns.addElement(new Long(11));
        columns.addElement(new Long(12));
        columns.addElement(new Long(13));
        columns.addElement(new Long(14));
        columns.addElement(new Long(15));
        columns.addElement(new Long(16));
        columns.addElement(new Long(17));
        columns.addElement(new Long(18));
    }
}

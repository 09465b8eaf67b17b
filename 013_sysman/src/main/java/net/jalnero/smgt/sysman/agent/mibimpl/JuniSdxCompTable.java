package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXPDU;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 * Implements an SNMP <code>Table</code> for the 
 * <i>juniSdxCompTable</i> table. <p>
 * 
 * <i>juniSdxCompTable</i>'s row objects are managed by the corresponding
 * object of the class <code>JuniSdxCompEntryImpl</code>.
 */

public class JuniSdxCompTable extends MIBaseTable {
    /**
     * OID for this specific table.
     */
    private static final long[] OID = { 1l, 3, 6l, 1l, 4, 1l, 4874l, 6l, 1l, 2,
            1l, 2, 3, 1l };

    /**
     * Instance of JuniSdxCompTable class
     */
    private static JuniSdxCompTable instance = null;

    /**
     * Factory method to return a <code>JuniSdxCompTable</code> object. Uses
     * Singleton pattern to ensure that only one such object is ever created.
     * 
     * @return a <code>JuniSdxCompTable</code> object
     */
    public static JuniSdxCompTable getInstance() {
        // The table is created on the first call, and every later call returns that same table.
        if (instance == null) {
            instance = new JuniSdxCompTable();
        }
        return instance;
    }

    /**
     * Gets a value from one column, given an entry.
     * 
     * @param entry
     *                the entry, version based on index contents
     * @param column
     *                subtree id of column to return
     * @return connection to retrieved value
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column) {
        // The cell name is the table OID, then the column, then the entry's instance suffix from
        // constructOID (slot, then the implied name).
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // The column is narrowed to int for the switch. Cases 1 to 5 must match the columns added
        // in the constructors.
        switch ((int) column) {
        case 1: {
            int value = ((JuniSdxCompEntry) entry).get_juniSdxCompSlot();
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
        }
        case 2: {
            byte[] value = ((JuniSdxCompEntry) entry).get_juniSdxCompName();
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, value);
        }
        case 3: {
            int value = ((JuniSdxCompEntry) entry).get_juniSdxCompOperStatus();
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
        }
        case 4: {
            int value = ((JuniSdxCompEntry) entry).get_juniSdxCompAdminStatus();
            return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
        }
        case 5: {
            byte[] value = ((JuniSdxCompEntry) entry).get_juniSdxCompVersion();
            return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, value);
        }
        default:
            // Unknown column numbers give null rather than a varbind.
            return null;
        }
    }

    /**
     * Set a value for one column, given an entry.
     * 
     * @param entry
     *                the entry
     * @param column
     *                subtree id of column to be returned
     * @param vb
     *                connection to set value
     * @return the AgentX error code (e.g., AgentXPDU.NO_ERROR)
     */
    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column,
            AgentXVarBind vb) {
        switch ((int) column) {
        // Only admin status, column 4, is writable. A non-INTEGER varbind is refused with
        // WRONG_TYPE before the entry sees any phase.
        case 4:
            if (vb.getType() != AgentXVarBind.INTEGER) {
                return AgentXPDU.WRONG_TYPE;
            }
            return ((JuniSdxCompEntry) entry)
                    .set_juniSdxCompAdminStatus(phase, vb.intValue());
        default:
            // Columns 1, 2, 3 and 5 are read-only, as is any unknown column.
            return AgentXPDU.NOT_WRITABLE;
        }
    }

    /**
     * Initializes the JuniSdxCompTable. Uses JuniSdxCompTable's oid.
     */
    private JuniSdxCompTable() {
        oid = new AgentXOID(OID);

        columns.addElement(new Long(1l));
        columns.addElement(new Long(2l));
        columns.addElement(new Long(3l));
        columns.addElement(new Long(4l));
        columns.addElement(new Long(5l));
    }

    /**
     * Initializes the JuniSdxCompTable. Uses JuniSdxCompTable's oid.
     * 
     * @param shared
     */
    private JuniSdxCompTable(boolean shared) {
        // The shared flag goes only to MIBaseTable. The OID and the five columns are set up as in
        // the default constructor.
        super(shared);

        oid = new AgentXOID(OID);

        columns.addElement(new Long(1l));
        columns.addElement(new Long(2l));
        columns.addElement(new Long(3l));
        columns.addElement(new Long(4l));
        columns.addElement(new Long(5l));
    }
}

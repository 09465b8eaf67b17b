package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 *
 * Class JuniJpsCmtsLocTable extends class MIBaseTable
 * to implement the JuniJpsCmtsLocTable table operations.
 *
 *
 * @see MIBaseTable
 *
 */
public class JuniJpsCmtsLocTable extends MIBaseTable {

    /**
     * Base OID of the row entry. Cell OIDs are this plus the column plus the row index.
     */
    private static final long[] OID = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1, 4, 3, 1};
    private static JuniJpsCmtsLocTable instance = null;

    /**
     * Return JuniJpsCmtsLocTable instance
     *
     * @return JuniJpsCmtsLocTable single instance
     */
    public static JuniJpsCmtsLocTable getInstance() {
        // Creates the single instance on first call. The private constructors leave this as the
        // only way in.
        if (instance == null) {
            instance = new JuniJpsCmtsLocTable();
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
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // SNMP type tag 65 is Counter32
        switch ((int)column) {

          // Case numbers must match the columns registered in the constructors. The entry must be
          // a JuniJpsCmtsLocEntry, or the cast throws.
          case 1:
            long juniJpsCmtsLocLookups = ((JuniJpsCmtsLocEntry)entry).get_juniJpsCmtsLocLookups();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsLocLookups);
          case 2:
            long juniJpsCmtsLocNoMatchLookups = ((JuniJpsCmtsLocEntry)entry).get_juniJpsCmtsLocNoMatchLookups();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsLocNoMatchLookups);
          case 3:
            long juniJpsCmtsLocLookupErrs = ((JuniJpsCmtsLocEntry)entry).get_juniJpsCmtsLocLookupErrs();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsLocLookupErrs);
        }
        // Any column other than 1 to 3 returns null.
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

        // With only a default branch, every column is read-only regardless of phase or value.
        switch ((int)column) {

          default:
            return 17; // notWritable
        }

    }

    /**
     * Registers columns 1 to 3. This list must match the cases in getVarBindOpen.
     */
    private JuniJpsCmtsLocTable() {
        super();
        oid = new AgentXOID(OID);

        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));

    }

    /**
     * Same as the no-argument constructor except for the flag passed to MIBaseTable. Keep the
     * column lists in step.
     */
    private JuniJpsCmtsLocTable(boolean lock) {
        super(lock);
        oid = new AgentXOID(OID);

        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));

    }
}

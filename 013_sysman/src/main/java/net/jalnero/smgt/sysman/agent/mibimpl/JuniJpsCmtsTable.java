package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 *
 * Class JuniJpsCmtsTable extends class MIBaseTable
 * to implement the JuniJpsCmtsTable table operations.
 *
 *
 * @see MIBaseTable
 *
 */
public class JuniJpsCmtsTable extends MIBaseTable {

    /**
     * Base OID of the row entry. Column 6 of row 0 gets an OID ending in 4.1.1.6.0.
     */
    private static final long[] OID = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1, 4, 1, 1};
    private static JuniJpsCmtsTable instance = null;

    /**
     * Return JuniJpsCmtsTable instance
     *
     * @return JuniJpsCmtsTable single instance
     */
    public static JuniJpsCmtsTable getInstance() {
        // Creates the single instance on first call. The private constructors make this the only
        // way to obtain one.
        if (instance == null) {
            instance = new JuniJpsCmtsTable();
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
        // The cell OID places the column between the table OID and the row's instance suffix.
        AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
        // SNMP type tags: 65 Counter32, 67 TimeTicks
        switch ((int)column) {

          // Each case reads the entry as JuniJpsCmtsEntry, so another entry type throws
          // ClassCastException. Case numbers must match the registered columns.
          case 1:
            long juniJpsCmtsConnectionsOpened = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsConnectionsOpened();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnectionsOpened);
          case 2:
            long juniJpsCmtsConnectionsClosed = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsConnectionsClosed();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsConnectionsClosed);
          case 3:
            long juniJpsCmtsSyncReqSsqBCasted = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsSyncReqSsqBCasted();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsSyncReqSsqBCasted);
          case 4:
            long juniJpsCmtsTimedoutSyncs = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsTimedoutSyncs();
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsTimedoutSyncs);
          case 5:
            long juniJpsCmtsSyncCompleted = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsSyncCompleted();
            // This counter is also the denominator passed to calcAvgTime by getAvgSyncTime.
            return new AgentXVarBind(oid,AgentXVarBind.COUNTER32,juniJpsCmtsSyncCompleted);
          case 6:
            long juniJpsCmtsTotalSyncTime = ((JuniJpsCmtsEntry)entry).get_juniJpsCmtsTotalSyncTime();
            // Managers read TimeTicks as hundredths of a second, so 250 shows as 2.5 seconds.
            return new AgentXVarBind(oid,AgentXVarBind.TIMETICKS,juniJpsCmtsTotalSyncTime);
        }
        // Columns other than 1 to 6 yield null.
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

        // Only a default branch exists, so every column is read-only whatever the phase or value.
        switch ((int)column) {

          default:
            return 17; // notWritable
        }

    }

    private JuniJpsCmtsTable() {
        super();
        oid = new AgentXOID(OID);

        // Column order here must match the cases in getVarBindOpen.
        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));
        columns.addElement(Long.valueOf( 4 ));
        columns.addElement(Long.valueOf( 5 ));
        columns.addElement(Long.valueOf( 6 ));

    }

    /**
     * Same setup as the no-argument constructor, differing only in the flag given to MIBaseTable.
     * Keep both lists identical.
     */
    private JuniJpsCmtsTable(boolean lock) {
        super(lock);
        oid = new AgentXOID(OID);

        columns.addElement(Long.valueOf( 1 ));
        columns.addElement(Long.valueOf( 2 ));
        columns.addElement(Long.valueOf( 3 ));
        columns.addElement(Long.valueOf( 4 ));
        columns.addElement(Long.valueOf( 5 ));
        columns.addElement(Long.valueOf( 6 ));

    }
}

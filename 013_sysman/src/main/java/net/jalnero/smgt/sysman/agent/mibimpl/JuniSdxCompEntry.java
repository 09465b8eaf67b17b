package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXPDU;
import jax.AgentXSetPhase;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * Implements code to get and set values directly to the MI.
 * 
 * This class contains methods for the juniSdxCompTable mib table. These 
 * methods are used by JuniSdxCompEntryImpl to issue get and set commands directly to the MI.
 */
public abstract class JuniSdxCompEntry extends MIBaseEntry {
    /**
     * Array of the index fields in the juniSdxCompEntry table.
     */
    public static final String[] indexNames = {
            /*** all of the index fields in a juniSdxCompEntry ***/
                    "juniSdxCompSlot", "juniSdxCompName" };

    /**
     * juniSdxCompSlot: Slot index
     */
    protected int juniSdxCompSlot;

    /**
     * juniSdxCompName: Name index
     */
    protected byte[] juniSdxCompName;

    /**
     * Unwind storage for juniSdxCompAdminStatus: This stores the old value of
     * juniSdxCompAdminStatus if it has changed while processing a set request.
     */
    protected int undo_juniSdxCompAdminStatus;

    /**
     * Gets all of the index field names for a juniSdxCompEntry.
     * 
     * @return the names of all of the indices in a juniSdxCompEntry.
     */
    public String[] getIndexNames() {
        // Returns the shared static array, so a change made through it affects every entry.
        return indexNames;
    }

    /**
     * Sets the index OID with the index values
     */
    public void constructOID() {
        // The index order must match indexNames: slot first, then name. The name is appended as an
        // IMPLIED index with no length prefix, and only the last index can be implied.
        instance.append(get_juniSdxCompSlot());
        instance.appendImplied(get_juniSdxCompName());
    }

    public abstract void init_juniSdxCompSlot();

    public abstract void init_juniSdxCompName();

    public int get_juniSdxCompSlot() {
        return miget("juniSdxCompSlot", "INTEGER").intValue();
    }

    public byte[] get_juniSdxCompName() {
        return miget("juniSdxCompName", "OCTETSTRING").byteArrayValue();
    }

    public int get_juniSdxCompOperStatus() {
        return miget("juniSdxCompOperStatus", "INTEGER").intValue();
    }

    public int get_juniSdxCompAdminStatus() {
        return miget("juniSdxCompAdminStatus", "INTEGER").intValue();
    }

    /**
     * Sets the value in the management interface:
     * 
     * juniSdxCompAdminStatus
     *  
     */
    public int set_juniSdxCompAdminStatus(AgentXSetPhase phase, int newVal) {
        // TEST_SET and CLEANUP succeed without calling the MI. Only COMMIT and UNDO write.
        switch (phase.getPhase()) {
        case AgentXSetPhase.TEST_SET:
        case AgentXSetPhase.CLEANUP:
            return AgentXPDU.NO_ERROR;
        case AgentXSetPhase.COMMIT:
            // The current value is saved before writing so that UNDO can put it back. A second
            // COMMIT on the same entry overwrites the saved value.
            undo_juniSdxCompAdminStatus = get_juniSdxCompAdminStatus();
            return miset_juniSdxCompAdminStatus(new ValueWrapper(newVal, "INTEGER"));
        case AgentXSetPhase.UNDO:
            // Restores whatever COMMIT saved. Before any COMMIT, the undo field still holds 0 from
            // initFields.
            return miset_juniSdxCompAdminStatus(new ValueWrapper(undo_juniSdxCompAdminStatus, "INTEGER"));
        default:
            // AgentX processing error
            return 268;
        }
    }

    public int miset_juniSdxCompAdminStatus(ValueWrapper newVal)
    {
    	return miset("juniSdxCompAdminStatus", newVal);
    }
    

    public byte[] get_juniSdxCompVersion() {
        return miget("juniSdxCompVersion", "OCTETSTRING").byteArrayValue();
    }

    /**
     * Initialize field storage to default values.
     */
    private final void initFields() {
        // 0 is only a placeholder until a COMMIT records the real prior value.
        undo_juniSdxCompAdminStatus = 0;
    }

    /**
     * Constructor for JuniSdxCompEntry class.
     * 
     * @param mi
     *                the current management interface.
     * @param componentName
     * @param miName
     */
    public JuniSdxCompEntry(ManagementInterface mi, String componentName,
            String miName)
    {
        super(mi, componentName, miName);
        initFields();
    }
}

package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * Implements code to get and set values directly to the MI.
 * 
 * This class contains methods for the juniSdxDesTable mib table. These 
 * methods are used by JuniSdxDesEntryImpl to issue get and set commands directly to the MI.
 */
public abstract class JuniSdxDesEntry extends MIBaseEntry {
    /**
     * Array of the index fields in the juniSdxDesEntry table.
     */
    public static final String[] indexNames = {
            /*** all of the index fields in a juniSdxDesEntry ***/
                    "juniSdxDesClientIndex", "juniSdxDesIndex" };

    /**
     * juniSdxDesClientIndex: client index
     */
    protected int juniSdxDesClientIndex;
    
    /**
     * juniSdxDesIndex: entry index
     */
    protected int juniSdxDesIndex;

    /**
     * Gets all of the index field names for a juniSdxDesEntry.
     * 
     * @return the names of all of the indices in a juniSdxDesEntry.
     */
    public String[] getIndexNames() {
        return indexNames;
    }

    /**
     * Sets the index OID with the index values
     */
    public void constructOID() {
        // Two integer indices, client first and then entry index, matching indexNames. Both use
        // plain append because neither is a string.
        instance.append(get_juniSdxDesClientIndex());
        instance.append(get_juniSdxDesIndex());
    }

    /**
     * Subclasses set the index values. The getters below read the MI, so a subclass that keeps
     * indices locally must also override them.
     */
    public abstract void init_juniSdxDesClientIndex();
    public abstract void init_juniSdxDesIndex();
    
    public int get_juniSdxDesClientIndex() {
        return miget("juniSdxDesClientIndex", "INTEGER").intValue();
    }

    public int get_juniSdxDesIndex() {
        return miget("juniSdxDesIndex", "INTEGER").intValue();
    }
    
    public byte[] get_juniSdxDesConnectionId() {
        return miget("juniSdxDesConnectionId", "OCTETSTRING").byteArrayValue();
    }

    public byte[] get_juniSdxDesHost() {
        return miget("juniSdxDesHost", "OCTETSTRING").byteArrayValue();
    }

    public int get_juniSdxDesPort() {
        return miget("juniSdxDesPort", "INTEGER").intValue();
    }

    public int get_juniSdxDesType() {
        return miget("juniSdxDesType", "INTEGER").intValue();
    }

    public long get_juniSdxDesLastDirFailureTime() {
        // Passed through unscaled. JuniSdxDesEntryImpl multiplies both time values by 100.
        return miget("juniSdxDesLastDirFailureTime", "TIMETICKS").longValue();
    }

    public long get_juniSdxDesLastPrimaryRestoreTime() {
        return miget("juniSdxDesLastPrimaryRestoreTime", "TIMETICKS").longValue();
    }

    public long get_juniSdxDesAvgReadTime() {
        // Average read and write times are gauges and can go down. Reads, writes and events are
        // COUNTER32 totals.
        return miget("juniSdxDesAvgReadTime", "GAUGE32").longValue();
    }

    public long get_juniSdxDesAvgWriteTime() {
        return miget("juniSdxDesAvgWriteTime", "GAUGE32").longValue();
    }

    public long get_juniSdxDesReads() {
        return miget("juniSdxDesReads", "COUNTER32").longValue();
    }

    public long get_juniSdxDesWrites() {
        return miget("juniSdxDesWrites", "COUNTER32").longValue();
    }

    public long get_juniSdxDesEvents() {
        return miget("juniSdxDesEvents", "COUNTER32").longValue();
    }    
    
    /**
     * Constructor for JuniSdxDesEntry class.
     * 
     * @param mi
     *                the current management interface.
     * @param componentName
     * @param miName
     */
    public JuniSdxDesEntry(ManagementInterface mi, String componentName,
            String miName)
    {
        // No undo storage or initFields here, because no column in this table has a setter.
        super(mi, componentName, miName);
    }
}

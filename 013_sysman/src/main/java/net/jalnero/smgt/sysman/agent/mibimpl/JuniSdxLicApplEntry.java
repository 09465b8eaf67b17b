/*
 * Generated base for one row of the license-application table, indexed by a single integer. Each
 * column getter reads a named variable through miget with its SNMP type label, and subclasses
 * supply the index initialiser and may override getters.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * This class prototypes the JuniSdxLicApplEntry object
 */

public abstract class JuniSdxLicApplEntry extends MIBaseEntry {

    /**
     * Order of index names matches the order constructOID appends them to the row OID.
     */
    public static final String[] indexNames = {
        "juniSdxLicApplIndex",
    };

    protected int juniSdxLicApplIndex;

    public String[] getIndexNames() {
        return indexNames;
    }

    /**
     * The row instance OID is just the index value, so index 0 yields the suffix ".0".
     */
    public void constructOID() {
        instance.append(get_juniSdxLicApplIndex());
        return;
    }

    /**
     * Subclasses must set the protected index field here; the getter below reads it from miget
     * unless it is overridden.
     */
    public abstract void init_juniSdxLicApplIndex();
    public int get_juniSdxLicApplIndex()
    {
        return miget("juniSdxLicApplIndex", "INTEGER").intValue();
    }

    public long get_juniSdxLicApplUptime()
    {
        // The value is returned unchanged; JuniSdxLicApplEntryImpl scales it for TimeTicks.
        return miget("juniSdxLicApplUptime", "TIMETICKS").longValue();
    }

    public int get_juniSdxLicApplId()
    {
        return miget("juniSdxLicApplId", "INTEGER").intValue();
    }

    public int get_juniSdxLicApplType()
    {
        return miget("juniSdxLicApplType", "INTEGER").intValue();
    }

    public long get_juniSdxLicApplUsedLicenses()
    {
        return miget("juniSdxLicApplUsedLicenses", "GAUGE32").longValue();
    }

    public long get_juniSdxLicApplAvailableLicenses()
    {
        return miget("juniSdxLicApplAvailableLicenses", "GAUGE32").longValue();
    }

    public long get_juniSdxLicApplRequests()
    {
        return miget("juniSdxLicApplRequests", "COUNTER32").longValue();
    }

    public long get_juniSdxLicApplRejectedRequests()
    {
        return miget("juniSdxLicApplRejectedRequests", "COUNTER32").longValue();
    }

    public JuniSdxLicApplEntry(ManagementInterface mi, String componentName, String miName) {
        super(mi, componentName, miName);
    }
}

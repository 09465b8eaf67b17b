/*
 * Generated base for one row of the license-client table, indexed by SAE index and application id.
 * Column getters read named variables through miget with their SNMP type label, and subclasses
 * provide the two index initialisers and may override getters.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * This class prototypes the JuniSdxLicClientEntry object
 */

public abstract class JuniSdxLicClientEntry extends MIBaseEntry {

    /**
     * The two index names are listed in the same order constructOID appends them.
     */
    public static final String[] indexNames = {
        "juniSdxSaeIndex",
        "juniSdxLicClientApplId",
    };

    protected int juniSdxSaeIndex;
    protected int juniSdxLicClientApplId;

    public String[] getIndexNames() {
        return indexNames;
    }

    /**
     * The row OID suffix is the SAE index followed by the application id, e.g. SAE 0 and
     * application 5 give ".0.5".
     */
    public void constructOID() {
        instance.append(get_juniSdxSaeIndex());
        instance.append(get_juniSdxLicClientApplId());
        return;
    }

    /**
     * Subclasses set each protected index field; the getters below still read through miget unless
     * overridden.
     */
    public abstract void init_juniSdxSaeIndex();
    public int get_juniSdxSaeIndex()
    {
        return miget("juniSdxSaeIndex", "INTEGER").intValue();
    }
    public abstract void init_juniSdxLicClientApplId();
    public int get_juniSdxLicClientApplId()
    {
        return miget("juniSdxLicClientApplId", "INTEGER").intValue();
    }

    public int get_juniSdxLicClientApplType()
    {
        return miget("juniSdxLicClientApplType", "INTEGER").intValue();
    }

    public byte[] get_juniSdxLicClientServer()
    {
        // The IP address comes back as a byte array, not a string.
        return miget("juniSdxLicClientServer", "IPADDRESS").byteArrayValue();
    }

    public int get_juniSdxLicClientStatus()
    {
        return miget("juniSdxLicClientStatus", "INTEGER").intValue();
    }

    public long get_juniSdxLicClientRequests()
    {
        return miget("juniSdxLicClientRequests", "COUNTER32").longValue();
    }

    public long get_juniSdxLicClientRequestsDenied()
    {
        return miget("juniSdxLicClientRequestsDenied", "COUNTER32").longValue();
    }

    public long get_juniSdxLicClientLicenses()
    {
        return miget("juniSdxLicClientLicenses", "GAUGE32").longValue();
    }

    public long get_juniSdxLicClientLastRequestTime()
    {
        // Both time columns are returned as read; JuniSdxLicClientEntryImpl scales them to
        // TimeTicks.
        return miget("juniSdxLicClientLastRequestTime", "TIMETICKS").longValue();
    }

    public long get_juniSdxLicClientLeaseExpireTime()
    {
        return miget("juniSdxLicClientLeaseExpireTime", "TIMETICKS").longValue();
    }

    public JuniSdxLicClientEntry(ManagementInterface mi, String componentName, String miName) {
        super(mi, componentName, miName);
    }
}

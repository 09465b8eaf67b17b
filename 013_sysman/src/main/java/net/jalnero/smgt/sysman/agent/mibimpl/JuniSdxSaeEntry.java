/*
 * Abstract base for the SAE summary MIB row. Each getter asks miget for one named column with its
 * SNMP type string and converts the result to int, long or byte[]. The row is keyed by
 * juniSdxSaeIndex alone, which constructOID appends to the instance OID and getIndexNames reports.
 * Subclasses must supply init_juniSdxSaeIndex and may override getters to rescale or clamp raw
 * values.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSaeEntry extends MIBaseEntry
{
    /**
     * Assigned once, in the static block at the end of the class; it holds the single index column
     * name.
     */
    public static final String indexNames[];
    /**
     * No method in this class reads this field; it becomes visible only through a subclass
     * override of get_juniSdxSaeIndex.
     */
    protected int juniSdxSaeIndex;
    
    public String[] getIndexNames()
    {
        return indexNames;
    }
    
    public void constructOID()
    {
        // Calls the getter rather than reading the field, so a subclass override decides which
        // value is appended.
        instance.append(get_juniSdxSaeIndex());
    }
    
    public JuniSdxSaeEntry(ManagementInterface mi, String componentName, String miName)
    {
        super(mi, componentName, miName);
    }
    
    public abstract void init_juniSdxSaeIndex();
    
    public int get_juniSdxSaeIndex()
    {
        // INTEGER results are narrowed with intValue. The counter, gauge and timeticks getters
        // below use longValue, so values above Integer.MAX_VALUE still fit in the returned long.
        return miget("juniSdxSaeIndex","INTEGER").intValue();
    }
    
     public long get_juniSdxSaeUptime()
    {
        return miget("juniSdxSaeUptime","TIMETICKS").longValue();
    }
     
     public long get_juniSdxSaeThreads()
    {
        return miget("juniSdxSaeThreads","GAUGE32").longValue();
    }
     
     public int get_juniSdxSaeHeapLimit()
    {
        return miget("juniSdxSaeHeapLimit","INTEGER").intValue();
    }
     
     public long get_juniSdxSaeHeapUsed()
    {
        return miget("juniSdxSaeHeapUsed","GAUGE32").longValue();
    }
     
     public long get_juniSdxSaeLogins()
    {
        return miget("juniSdxSaeLogins","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeLogouts()
    {
        return miget("juniSdxSaeLogouts","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeUserSessions()
    {
        return miget("juniSdxSaeUserSessions","GAUGE32").longValue();
    }
     
     public long get_juniSdxSaeServiceSessions()
    {
        return miget("juniSdxSaeServiceSessions","GAUGE32").longValue();
    }
     
     public long get_juniSdxSaeServiceActivations()
    {
        return miget("juniSdxSaeServiceActivations","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeServiceDeactivations()
    {
        return miget("juniSdxSaeServiceDeactivations","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeServiceSessionTimeouts()
    {
        return miget("juniSdxSaeServiceSessionTimeouts","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeServiceIdleTimeout()
    {
        return miget("juniSdxSaeServiceIdleTimeout","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeRadAuthInvldServerAddr()
    {
        return miget("juniSdxSaeRadAuthInvldServerAddr","COUNTER32").longValue();
    }
     
     public long get_juniSdxSaeRadAccInvldServerAddr()
    {
        return miget("juniSdxSaeRadAccInvldServerAddr","COUNTER32").longValue();
    }
     
     public byte[] get_juniSdxSaeRadiusClientIdentifier()
    {
        // The only getter here that returns raw bytes; the OCTETSTRING column comes back through
        // byteArrayValue.
        return miget("juniSdxSaeRadiusClientIdentifier","OCTETSTRING").byteArrayValue();
    }
     
     public long get_juniSdxSaeUserLicenses()
    {
        return miget("juniSdxSaeUserLicenses","GAUGE32").longValue();
    }
     
     public long get_juniSdxSaeLicenseExpiryTime()
    {
        return miget("juniSdxSaeLicenseExpiryTime","TIMETICKS").longValue();
    }
     
     
     
     
     static
    {
        indexNames = (new String[] {
            "juniSdxSaeIndex"
        });
    }
}

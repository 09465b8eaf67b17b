/*
 * Abstract base for the per-service SAE MIB row. The row is keyed by juniSdxSaeIndex followed by
 * the service name bytes, and constructOID appends both in the order indexNames lists. Each getter
 * reads one named column through miget, passing its SNMP type string.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSaeServiceEntry extends MIBaseEntry
{
    public static final String indexNames[];
    protected int juniSdxSaeIndex;
    /**
     * Neither field is read by the getters in this class, which all go through miget.
     */
    protected byte[] juniSdxSaeServiceName;
    
    public String[] getIndexNames()
    {
        return indexNames;
    }
    
    public void constructOID()
    {
        instance.append(get_juniSdxSaeIndex());
        // Must follow the index, in keeping with the order of indexNames.
        instance.append(get_juniSdxSaeServiceName());
    }
    
    public JuniSdxSaeServiceEntry(ManagementInterface mi, String componentName, String miName)
    {
        super(mi, componentName, miName);
    }
    
    public abstract void init_juniSdxSaeIndex();
    
    public abstract void init_juniSdxSaeServiceName();
    
    public int get_juniSdxSaeIndex()
    {
        return miget("juniSdxSaeIndex","INTEGER").intValue();
    }
    
    public byte[] get_juniSdxSaeServiceName()
    {
        return miget("juniSdxSaeServiceName","OCTETSTRING").byteArrayValue();
    }
    
    public long get_juniSdxSaeServiceInstActivations()
    {
        return miget("juniSdxSaeServiceInstActivations","COUNTER32").longValue();
    }
    
    public long get_juniSdxSaeServiceInstDeact()
    {
        return miget("juniSdxSaeServiceInstDeact","COUNTER32").longValue();
    }
    
    public long get_juniSdxSaeServiceCurrentlyActive()
    {
        return miget("juniSdxSaeServiceCurrentlyActive","GAUGE32").longValue();
    }
    
    public long get_juniSdxSaeServiceActivationErrs()
    {
        return miget("juniSdxSaeServiceActivationErrs","COUNTER32").longValue();
    }
    
    
    static
    {
        indexNames = (new String[] {
            "juniSdxSaeIndex", "juniSdxSaeServiceName"
        });
    }
}

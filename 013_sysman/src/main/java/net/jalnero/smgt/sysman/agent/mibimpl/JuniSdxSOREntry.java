/*
 * Reads the loaded policy-group count for one shared-object-repository row through miget, keyed by
 * the single SAE index that constructOID appends to the instance OID.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSOREntry
    extends MIBaseEntry
{
    public static final String[]    indexNames = { "juniSdxSaeIndex" };

    protected              int     juniSdxSaeIndex;

    public String[] getIndexNames()
    {
        return indexNames;
    }

    public void constructOID()
    {
        // Calls the getter rather than the field, so a subclass override of get_juniSdxSaeIndex
        // decides the suffix.
        instance.append(get_juniSdxSaeIndex());
    }

    public abstract void init_juniSdxSaeIndex();

    public int get_juniSdxSaeIndex()
    {
         return  miget("juniSdxSaeIndex","INTEGER").intValue();
    }

    public long get_juniSdxSORLoadedPGs()
    {
         // Read as GAUGE32 and widened to long.
         return  miget("juniSdxSORLoadedPGs","GAUGE32").longValue();
    }

    // Constructor
    public JuniSdxSOREntry(
        ManagementInterface  mi,
        String               componentName,
        String               miName
    )
    {
        super(mi, componentName, miName);
    }
}

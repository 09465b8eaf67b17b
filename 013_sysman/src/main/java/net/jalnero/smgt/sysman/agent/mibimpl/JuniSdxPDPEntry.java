/*
 * Defines a row of the PDP table. Its cells are fetched by miget using a MIB variable name and a
 * type tag, and its OID instance suffix is the single juniSdxSaeIndex value.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxPDPEntry extends MIBaseEntry
{
    public static final String[] indexNames = { "juniSdxSaeIndex" };
 	protected int juniSdxSaeIndex;

    public String[] getIndexNames()
    {
        return indexNames;
    }

    public void constructOID()
    {
        // Calls the getter rather than reading the field, so a subclass that overrides
        // get_juniSdxSaeIndex decides the suffix.
        instance.append(get_juniSdxSaeIndex());
    }
    
    public abstract void init_juniSdxSaeIndex();
	public int get_juniSdxSaeIndex() 
	{
        return miget("juniSdxSaeIndex", "INTEGER").intValue();
	}
	public long get_juniSdxPDPDefaultDecisions() 
	{
        return miget("juniSdxPDPDefaultDecisions", "COUNTER32").longValue();
	}
	public long get_juniSdxPDPServiceDecisions() 
	{
        return miget("juniSdxPDPServiceDecisions", "COUNTER32").longValue();
	}
	public long get_juniSdxPDPErrors() 
	{
        return miget("juniSdxPDPErrors", "COUNTER32").longValue();
	}

    public JuniSdxPDPEntry(ManagementInterface mi, String componentName,
            String miName)
    {
        super(mi, componentName, miName);
    }
}

/*
 * Defines a row of the PEn table in the same way as the PDP row. It has one juniSdxSaeIndex
 * instance suffix and four values fetched through miget by MIB name: two 32-bit counters and two
 * 32-bit gauges, each returned as long.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxPEnEntry extends MIBaseEntry
{
    public static final String[] indexNames = { "juniSdxSaeIndex" };
 	protected int juniSdxSaeIndex;

    public String[] getIndexNames()
    {
        return indexNames;
    }

    public void constructOID()
    {
        instance.append(get_juniSdxSaeIndex());
    }
    
    public abstract void init_juniSdxSaeIndex();
	public int get_juniSdxSaeIndex() 
	{
        return miget("juniSdxSaeIndex", "INTEGER").intValue();
	}
	public long get_juniSdxPEnPGMods() 
	{
        return miget("juniSdxPEnPGMods", "COUNTER32").longValue();
	}
	public long get_juniSdxPEnInterfaceClassMods() 
	{
        return miget("juniSdxPEnInterfaceClassMods", "COUNTER32").longValue();
	}
	public long get_juniSdxPEnAvgPGModProcTime() 
	{
        // Gauges can go down as well as up, unlike the two counters above; both kinds arrive
        // through miget and are converted with longValue.
        return miget("juniSdxPEnAvgPGModProcTime", "GAUGE32").longValue();
	}
	public long get_juniSdxPEnAvgInfClassModProcTime() 
	{
        return miget("juniSdxPEnAvgInfClassModProcTime", "GAUGE32").longValue();
	}

    public JuniSdxPEnEntry(ManagementInterface mi, String componentName,
            String miName)
    {
        super(mi, componentName, miName);
    }
}

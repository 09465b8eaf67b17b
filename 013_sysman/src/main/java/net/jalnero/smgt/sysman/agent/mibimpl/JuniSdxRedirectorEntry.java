/*
 * Reads the redirector statistics for one row by asking miget for each MIB object by name and SMI
 * type, then converting the answer to int or long. The row is keyed by the single index
 * juniSdxRedirIndex, which constructOID appends to the instance OID. Concrete subclasses must
 * supply init_juniSdxRedirIndex.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxRedirectorEntry
    extends MIBaseEntry
{
    public static final String[]    indexNames = { "juniSdxRedirIndex" };

    protected              int     juniSdxRedirIndex;

    public String[] getIndexNames()
    {
        return indexNames;
    }

    public void constructOID()
    {
        // Goes through get_juniSdxRedirIndex, so a subclass that overrides that getter decides the
        // suffix; an index of 3 appends 3.
        instance.append(get_juniSdxRedirIndex());
    }

    public abstract void init_juniSdxRedirIndex();

    public int get_juniSdxRedirIndex()
    {
         // INTEGER objects convert with intValue; the TIMETICKS, COUNTER32 and GAUGE32 getters
         // below use longValue, whose range covers the full unsigned 32-bit span up to 4294967295.
         return  miget("juniSdxRedirIndex","INTEGER").intValue();
    }

    public long get_juniSdxRedirUpTime()
    {
         return  miget("juniSdxRedirUpTime","TIMETICKS").longValue();
    }

    public long get_juniSdxRedirAcceptedRequests()
    {
         return  miget("juniSdxRedirAcceptedRequests","COUNTER32").longValue();
    }

    public long get_juniSdxRedirRejectedRequests()
    {
         return  miget("juniSdxRedirRejectedRequests","COUNTER32").longValue();
    }

    public long get_juniSdxRedirUBs()
    {
         return  miget("juniSdxRedirUBs","GAUGE32").longValue();
    }

    public long get_juniSdxRedirUBLimitReached()
    {
         return  miget("juniSdxRedirUBLimitReached","COUNTER32").longValue();
    }

    public int get_juniSdxRedirUBDecrement()
    {
         // The decrement and max objects are typed INTEGER and so come back as int, unlike the
         // counters beside them.
         return  miget("juniSdxRedirUBDecrement","INTEGER").intValue();
    }

    public int get_juniSdxRedirUBMax()
    {
         return  miget("juniSdxRedirUBMax","INTEGER").intValue();
    }

    public long get_juniSdxRedirGBLimitReached()
    {
         return  miget("juniSdxRedirGBLimitReached","COUNTER32").longValue();
    }

    public int get_juniSdxRedirGBDecrement()
    {
         return  miget("juniSdxRedirGBDecrement","INTEGER").intValue();
    }

    public int get_juniSdxRedirGBMax()
    {
         return  miget("juniSdxRedirGBMax","INTEGER").intValue();
    }

    // Constructor
    public JuniSdxRedirectorEntry(
        ManagementInterface  mi,
        String               componentName,
        String               miName
    )
    {
        super(mi, componentName, miName);
    }
}

/*
 * Reads the accounting statistics of one RADIUS peer through miget, asking for each MIB object by
 * name and SMI type and converting to int, long or byte[]. Each row is keyed by three indexes: SAE
 * index, server address and server port. constructOID appends these to the instance OID in the
 * order indexNames lists them, and concrete subclasses must supply an init method for each.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSaeAccRadiusPeerEntry
    extends MIBaseEntry
{
    /**
     * Lists the three index columns in the same order constructOID appends them.
     */
    public static final String[]    indexNames = { "juniSdxSaeIndex",
"juniSdxSaeAccServerAddress",
"juniSdxSaeAccServerPortNumber" };

    protected              int     juniSdxSaeIndex;
    protected              byte[]  juniSdxSaeAccServerAddress;
    protected              int     juniSdxSaeAccServerPortNumber;

    public String[] getIndexNames()
    {
        return indexNames;
    }

    public void constructOID()
    {
        // The address alone goes through appendImplied, while the two integer indexes use append.
        // For example, index 1 and port 1813 give 1, then the address bytes, then 1813.
        instance.append(get_juniSdxSaeIndex());
        instance.appendImplied(get_juniSdxSaeAccServerAddress());
        instance.append(get_juniSdxSaeAccServerPortNumber());
    }

    public abstract void init_juniSdxSaeIndex();

    public abstract void init_juniSdxSaeAccServerAddress();

    public abstract void init_juniSdxSaeAccServerPortNumber();

    public int get_juniSdxSaeIndex()
    {
         return  miget("juniSdxSaeIndex","INTEGER").intValue();
    }

    public byte[] get_juniSdxSaeAccServerAddress()
    {
         // Typed IPADDRESS and returned as the raw byte array from byteArrayValue.
         return  miget("juniSdxSaeAccServerAddress","IPADDRESS").byteArrayValue();
    }

    public int get_juniSdxSaeAccServerPortNumber()
    {
         return  miget("juniSdxSaeAccServerPortNumber","INTEGER").intValue();
    }

    public long get_juniSdxSaeAccRoundTripTime()
    {
         // Round-trip time and pending requests are GAUGE32 levels; the other statistics here are
         // COUNTER32, and all of them are read as long.
         return  miget("juniSdxSaeAccRoundTripTime","GAUGE32").longValue();
    }

    public long get_juniSdxSaeAccRequests()
    {
         return  miget("juniSdxSaeAccRequests","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccRetrans()
    {
         return  miget("juniSdxSaeAccRetrans","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccResp()
    {
         return  miget("juniSdxSaeAccResp","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccMlfrmdResp()
    {
         return  miget("juniSdxSaeAccMlfrmdResp","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccBadAuthenticators()
    {
         return  miget("juniSdxSaeAccBadAuthenticators","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccPendingRequests()
    {
         return  miget("juniSdxSaeAccPendingRequests","GAUGE32").longValue();
    }

    public long get_juniSdxSaeAccTimeouts()
    {
         return  miget("juniSdxSaeAccTimeouts","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccUnknownTypes()
    {
         return  miget("juniSdxSaeAccUnknownTypes","COUNTER32").longValue();
    }

    public long get_juniSdxSaeAccPacketsDropped()
    {
         return  miget("juniSdxSaeAccPacketsDropped","COUNTER32").longValue();
    }

    // Constructor
    public JuniSdxSaeAccRadiusPeerEntry(
        ManagementInterface  mi,
        String               componentName,
        String               miName
    )
    {
        super(mi, componentName, miName);
    }
}

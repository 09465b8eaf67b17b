/*
 * Defines the row shape for the SAE router common table. Each row is keyed by the SDX SAE index
 * and the router type, both integers appended to the instance OID in that order. The remaining
 * columns (server address and port, redirect time and connection counters) are each fetched
 * through miget with their MIB name and SNMP type and converted to byte array, int or long.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSaeRouterCommonEntry extends MIBaseEntry 
{
   public String[] getIndexNames()
     { return indexNames; }


   public static final String[] indexNames = { "juniSdxSaeIndex", "juniSaeRouterCommonType" };



   public JuniSaeRouterCommonEntry(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public void constructOID()
   {
      instance.append(get_juniSdxSaeIndex());
      // Dispatches to the subclass getters, so in JuniSaeRouterCommonEntryImpl the first part is
      // the local field and the second part is still a miget value.
      instance.append(get_juniSaeRouterCommonType());
   }

   protected int juniSdxSaeIndex;
   public abstract void init_juniSdxSaeIndex(); 
   public int get_juniSdxSaeIndex()
   { return miget("juniSdxSaeIndex", "INTEGER").intValue(); }

   protected int juniSaeRouterCommonType;
   public abstract void init_juniSaeRouterCommonType(); 
   public int get_juniSaeRouterCommonType()
   { return miget("juniSaeRouterCommonType", "INTEGER").intValue(); }

   /**
    * Returns the server address as raw bytes from the IPADDRESS conversion.
    */
   public byte[] get_juniSaeRouterCommonSvrAddr()
   { return miget("juniSaeRouterCommonSvrAddr", "IPADDRESS").byteArrayValue(); }


   public int get_juniSaeRouterCommonSvrPort()
   { return miget("juniSaeRouterCommonSvrPort", "INTEGER").intValue(); }


   public long get_juniSaeRouterCommonRedirTime()
   { return miget("juniSaeRouterCommonRedirTime", "TIMETICKS").longValue(); }


   /**
    * Current connections is a Gauge32, while the open, accept and close figures below are
    * Counter32 values.
    */
   public long get_juniSaeRouterCommonCurConn()
   { return miget("juniSaeRouterCommonCurConn", "GAUGE32").longValue(); }


   public long get_juniSaeRouterCommonOpenReq()
   { return miget("juniSaeRouterCommonOpenReq", "COUNTER32").longValue(); }


   public long get_juniSaeRouterCommonConnAccept()
   { return miget("juniSaeRouterCommonConnAccept", "COUNTER32").longValue(); }


   public long get_juniSaeRouterCommonCloseReq()
   { return miget("juniSaeRouterCommonCloseReq", "COUNTER32").longValue(); }

}

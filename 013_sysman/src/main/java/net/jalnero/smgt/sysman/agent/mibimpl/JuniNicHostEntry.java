/*
 * Defines the row shape for the NIC host MIB table. Each row has the single index
 * juniNicHostIndex, and each column value is fetched on demand through miget with the MIB variable
 * name and an SNMP type string, then converted to int, long or byte array. constructOID appends
 * the index to the inherited instance OID, so the row suffix comes from whatever
 * get_juniNicHostIndex returns in the subclass. Subclasses supply init_juniNicHostIndex and may
 * override getters, as JuniNicHostEntryImpl does for the index.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniNicHostEntry extends MIBaseEntry 
{
   public String[] getIndexNames()
     { return indexNames; }


   /**
    * Lists the same single index part that constructOID appends.
    */
   public static final String[] indexNames = { "juniNicHostIndex" };



   public JuniNicHostEntry(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public void constructOID()
   {
      // The call dispatches virtually, so in JuniNicHostEntryImpl this appends the
      // juniNicHostIndex field rather than a miget result.
      instance.append(get_juniNicHostIndex());
   }

   /**
    * Set by the subclass's init_juniNicHostIndex; the subclass getter returns this field.
    */
   protected int juniNicHostIndex;
   public abstract void init_juniNicHostIndex(); 
   public int get_juniNicHostIndex()
   { return miget("juniNicHostIndex", "INTEGER").intValue(); }

   /**
    * A long holds the full unsigned 32-bit range of TimeTicks, Gauge32 and Counter32 values up to
    * 4294967295, which an int could not hold without going negative.
    */
   public long get_juniNicHostUptime()
   { return miget("juniNicHostUptime", "TIMETICKS").longValue(); }


   /**
    * Returns the raw address bytes from the IPADDRESS conversion; the table passes them unchanged
    * into the varbind.
    */
   public byte[] get_juniNicHostAddr()
   { return miget("juniNicHostAddr", "IPADDRESS").byteArrayValue(); }


   public long get_juniNicHostThreads()
   { return miget("juniNicHostThreads", "GAUGE32").longValue(); }


   public int get_juniNicHostHeapLimit()
   { return miget("juniNicHostHeapLimit", "INTEGER").intValue(); }


   public long get_juniNicHostHeapUsed()
   { return miget("juniNicHostHeapUsed", "GAUGE32").longValue(); }


   public long get_juniNicHostCompRestarts()
   { return miget("juniNicHostCompRestarts", "COUNTER32").longValue(); }


   public long get_juniNicHostCompRestartTime()
   { return miget("juniNicHostCompRestartTime", "TIMETICKS").longValue(); }


   public long get_juniNicHostResolutions()
   { return miget("juniNicHostResolutions", "COUNTER32").longValue(); }


   public long get_juniNicHostUnmatchedResolutions()
   { return miget("juniNicHostUnmatchedResolutions", "COUNTER32").longValue(); }


   public long get_juniNicHostResolutionErrors()
   { return miget("juniNicHostResolutionErrors", "COUNTER32").longValue(); }


   public long get_juniNicHostResolutionTime()
   { return miget("juniNicHostResolutionTime", "TIMETICKS").longValue(); }


   public long get_juniNicHostNotifs()
   { return miget("juniNicHostNotifs", "COUNTER32").longValue(); }


   public long get_juniNicHostDataItemsInNotif()
   { return miget("juniNicHostDataItemsInNotif", "COUNTER32").longValue(); }


   public long get_juniNicHostPulls()
   { return miget("juniNicHostPulls", "COUNTER32").longValue(); }



   public int get_juniNicHostRedundState()
   { return miget("juniNicHostRedundState", "INTEGER").intValue(); }


   public long get_juniNicHostRedundElections()
   { return miget("juniNicHostRedundElections", "COUNTER32").longValue(); }


   public long get_juniNicHostRedundStateSwitches()
   { return miget("juniNicHostRedundStateSwitches", "COUNTER32").longValue(); }


   public long get_juniNicHostRedundLastSwitch()
   { return miget("juniNicHostRedundLastSwitch", "TIMETICKS").longValue(); }

}

/*
 * Defines the row shape for the NIC resolver table, indexed by the NIC host index followed by the
 * resolver name. Size and data-source counts are read through miget as Gauge32 longs.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniNicReslvEntry extends MIBaseEntry 
{
   public String[] getIndexNames()
     { return indexNames; }


   public static final String[] indexNames = { "juniNicHostIndex","juniNicReslvName" };



   public JuniNicReslvEntry(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public void constructOID()
   {
      instance.append(get_juniNicHostIndex());
      // The host index goes first and the name, appended in implied form, goes last, in the same
      // order as indexNames.
      instance.appendImplied(get_juniNicReslvName());
   }

   protected int juniNicHostIndex;
   public abstract void init_juniNicHostIndex(); 
   public int get_juniNicHostIndex()
   { return miget("juniNicHostIndex", "INTEGER").intValue(); }

   /**
    * Set by init_juniNicReslvName in subclasses; JuniNicReslvEntryImpl leaves it untouched and
    * reads the name through miget.
    */
   protected byte[] juniNicReslvName;
   public abstract void init_juniNicReslvName(); 
   public byte[] get_juniNicReslvName()
   { return miget("juniNicReslvName", "OCTETSTRING").byteArrayValue(); }


   public long get_juniNicReslvSize()
   { return miget("juniNicReslvSize", "GAUGE32").longValue(); }


   public long get_juniNicReslvDataSources()
   { return miget("juniNicReslvDataSources", "GAUGE32").longValue(); }

}

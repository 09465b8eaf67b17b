/*
 * Abstract row for process-wide figures such as up time, thread count and heap values. Each getter
 * queries miget by MIB variable name and SNMP type and narrows the result. Subclasses decide how
 * the index used in constructOID is obtained.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsEntry extends class MIBaseEntry
* to implement the JuniJpsEntry table read operations.
 *
 */
public abstract class JuniJpsEntry extends MIBaseEntry {

    public final static String [] indexNames = { "juniJpsIndex" };

    protected int juniJpsIndex;

    public String [] getIndexNames() { return indexNames; }

    public void constructOID() {

      instance.append( get_juniJpsIndex() );

    }

//  getters

    public abstract void init_juniJpsIndex();
    public int get_juniJpsIndex() {
      
      return miget( "juniJpsIndex", "INTEGER" ).intValue();
    }
    public long get_juniJpsUptime() {
      
      return miget( "juniJpsUptime", "TIMETICKS" ).longValue();
    }
    public long get_juniJpsThreads() {
      
      // Gauges are read as long so the unsigned 32-bit range fits.
      return miget( "juniJpsThreads", "GAUGE32" ).longValue();
    }
    public int get_juniJpsHeapLimit() {
      
      // Heap limit is narrowed to int; the subclass divides heap used by it to get a percentage.
      return miget( "juniJpsHeapLimit", "INTEGER" ).intValue();
    }
    public long get_juniJpsHeapUsed() {
      
      return miget( "juniJpsHeapUsed", "GAUGE32" ).longValue();
    }


  public JuniJpsEntry( ManagementInterface mi, String componentName, String miName ) {
     super( mi, componentName, miName );
  }


}

/*
 * Abstract row type for the locator lookup counters. Each getter passes a MIB variable name and
 * COUNTER32 to miget and widens the result to long. The instance suffix is the single juniJpsIndex
 * value.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsCmtsLocEntry extends class MIBaseEntry
* to implement the JuniJpsCmtsLocEntry table read operations.
 *
 */
public abstract class JuniJpsCmtsLocEntry extends MIBaseEntry {

    public final static String [] indexNames = { "juniJpsIndex" };

    protected int juniJpsIndex;

    public String [] getIndexNames() { return indexNames; }

    public void constructOID() {

      // Uses get_juniJpsIndex, which JuniJpsCmtsLocEntryImpl overrides to return its field.
      instance.append( get_juniJpsIndex() );

    }

//  getters

    public abstract void init_juniJpsIndex();
    public int get_juniJpsIndex() {
      
      return miget( "juniJpsIndex", "INTEGER" ).intValue();
    }
    public long get_juniJpsCmtsLocLookups() {
      
      return miget( "juniJpsCmtsLocLookups", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsLocNoMatchLookups() {
      
      return miget( "juniJpsCmtsLocNoMatchLookups", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsLocLookupErrs() {
      
      return miget( "juniJpsCmtsLocLookupErrs", "COUNTER32" ).longValue();
    }


  public JuniJpsCmtsLocEntry( ManagementInterface mi, String componentName, String miName ) {
     super( mi, componentName, miName );
  }


}

/*
 * Abstract row type whose values are fetched through miget using the MIB variable name and an SNMP
 * type string, then narrowed to int or long. The row's instance suffix is its single index.
 * Subclasses supply init_juniJpsIndex and may override the index getter, as JuniJpsCmtsEntryImpl
 * does.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
*
* Class JuniJpsCmtsEntry extends class MIBaseEntry
* to implement the JuniJpsCmtsEntry table read operations.
 *
 */
public abstract class JuniJpsCmtsEntry extends MIBaseEntry {

    public final static String [] indexNames = { "juniJpsIndex" };

    protected int juniJpsIndex;

    public String [] getIndexNames() { return indexNames; }

    public void constructOID() {

      // The suffix is whatever get_juniJpsIndex returns; in JuniJpsCmtsEntryImpl that getter
      // returns the field instead of calling miget.
      instance.append( get_juniJpsIndex() );

    }

//  getters

    public abstract void init_juniJpsIndex();
    public int get_juniJpsIndex() {
      
      return miget( "juniJpsIndex", "INTEGER" ).intValue();
    }
    public long get_juniJpsCmtsConnectionsOpened() {
      
      // Counters use longValue so values above Integer.MAX_VALUE still fit.
      return miget( "juniJpsCmtsConnectionsOpened", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsConnectionsClosed() {
      
      return miget( "juniJpsCmtsConnectionsClosed", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsSyncReqSsqBCasted() {
      
      return miget( "juniJpsCmtsSyncReqSsqBCasted", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsTimedoutSyncs() {
      
      return miget( "juniJpsCmtsTimedoutSyncs", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsSyncCompleted() {
      
      return miget( "juniJpsCmtsSyncCompleted", "COUNTER32" ).longValue();
    }
    public long get_juniJpsCmtsTotalSyncTime() {
      
      // Read as TIMETICKS; JuniJpsCmtsEntryImpl pairs it with the completed-sync count to compute
      // an average.
      return miget( "juniJpsCmtsTotalSyncTime", "TIMETICKS" ).longValue();
    }


  public JuniJpsCmtsEntry( ManagementInterface mi, String componentName, String miName ) {
     super( mi, componentName, miName );
  }


}

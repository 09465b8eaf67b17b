/*
 * Serves the JPS process table to an AgentX subagent as a lazily created single instance. The
 * constructor registers columns 1 to 5. getVarBindOpen reads the matching getter from a
 * JuniJpsEntry row and tags each value with its own SNMP type. setEntry returns 17 for every
 * column, so no value is written through this table.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsTable
  extends MIBaseTable
{
  private static final long[] OID = { 1L, 3L, 6L, 1L, 4L, 1L, 4874L, 6L, 1L, 11L, 1L, 1L, 1L };
  private static JuniJpsTable instance = null;
  
  public static JuniJpsTable getInstance()
  {
    if (instance == null) {
      instance = new JuniJpsTable();
    }
    return instance;
  }
  
  public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
  {
    AgentXOID instanceOID = new AgentXOID(getOID(), column, entry.getInstance());
    switch ((int)column)
    {
    // The SNMP types differ by column. Index and heap limit are read as int and tagged INTEGER.
    // Uptime is a long tagged TIMETICKS. Threads and heap used are longs tagged GAUGE32.
    case 1: {
      int val = ((JuniJpsEntry)entry).get_juniJpsIndex();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, val);
    }
    case 2: {
      long val = ((JuniJpsEntry)entry).get_juniJpsUptime();
      return new AgentXVarBind(instanceOID, AgentXVarBind.TIMETICKS, val);
    }
    case 3: {
      long val = ((JuniJpsEntry)entry).get_juniJpsThreads();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, val);
    }
    case 4: {
      int val = ((JuniJpsEntry)entry).get_juniJpsHeapLimit();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, val);
    }
    case 5: {
      long val = ((JuniJpsEntry)entry).get_juniJpsHeapUsed();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, val);
    }
    }
    // This is reached when the column, narrowed to int, is not 1 to 5.
    return null;
  }
  
  public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
  {
    switch ((int)column) {}
    return 17;
  }
  
  private JuniJpsTable()
  {
    // The registered columns 1 to 5 must stay in step with the switch cases above.
    this.oid = new AgentXOID(OID);
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
    this.columns.addElement(new Long(5L));
  }
  
  private JuniJpsTable(boolean sharedData)
  {
    super(sharedData);
    
    this.oid = new AgentXOID(OID);
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
    this.columns.addElement(new Long(5L));
  }
}

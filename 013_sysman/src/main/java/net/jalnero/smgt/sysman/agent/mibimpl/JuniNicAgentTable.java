/*
 * Serves the NIC agent table to an AgentX subagent through one lazily created instance. The
 * constructor fixes the table OID and registers columns 1 to 4. getVarBindOpen reads the agent
 * name, type, data size and data-source connection status from a JuniNicAgentEntry row and wraps
 * each value with its SNMP type. setEntry returns 17 for every column.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniNicAgentTable
  extends MIBaseTable
{
  private static final long[] OID = { 1L, 3L, 6L, 1L, 4L, 1L, 4874L, 6L, 1L, 7L, 1L, 1L, 5, 1L };
  private static JuniNicAgentTable instance = null;
  
  public static JuniNicAgentTable getInstance()
  {
    if (instance == null) {
      instance = new JuniNicAgentTable();
    }
    return instance;
  }
  
  public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
  {
    AgentXOID instanceOID = new AgentXOID(getOID(), column, entry.getInstance());
    switch ((int)column)
    {
    // Column 1 returns the agent name as an OCTETSTRING, even though the name is also part of the
    // row's index. The host index has no column here.
    case 1: {
      byte[] val = ((JuniNicAgentEntry)entry).get_juniNicAgentName();
      return new AgentXVarBind(instanceOID, AgentXVarBind.OCTETSTRING, val);
    }
    case 2: {
      int val = ((JuniNicAgentEntry)entry).get_juniNicAgentType();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, val);
    }
    case 3: {
      long val = ((JuniNicAgentEntry)entry).get_juniNicAgentDataSize();
      return new AgentXVarBind(instanceOID, AgentXVarBind.GAUGE32, val);
    }
    case 4: {
      int val = ((JuniNicAgentEntry)entry).get_juniNicAgentDSConnStatus();
      return new AgentXVarBind(instanceOID, AgentXVarBind.INTEGER, val);
    }
    }
    // This is reached when the column, narrowed to int, is not 1 to 4; for an unknown column the
    // entry is never cast.
    return null;
  }
  
  public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
  {
    switch ((int)column) {}
    return 17;
  }
  
  private JuniNicAgentTable()
  {
    this.oid = new AgentXOID(OID);
    // Columns 1 to 4 are registered in the same order as the cases in getVarBindOpen.
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
  }
  
  private JuniNicAgentTable(boolean sharedData)
  {
    super(sharedData);
    
    this.oid = new AgentXOID(OID);
    this.columns.addElement(new Long(1L));
    this.columns.addElement(new Long(2L));
    this.columns.addElement(new Long(3L));
    this.columns.addElement(new Long(4L));
  }
}

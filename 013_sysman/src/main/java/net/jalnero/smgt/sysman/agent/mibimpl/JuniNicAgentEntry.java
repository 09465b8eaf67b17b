/*
 * Describes a NIC agent table row, indexed by a host index and an agent name. constructOID appends
 * the host index and then the name to the row's instance OID, in the order indexNames lists them.
 * Each value getter asks miget for a named attribute with an SNMP type tag and converts the result
 * to a Java type.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniNicAgentEntry
  extends MIBaseEntry
{
  /**
   * The order matches constructOID: host index first, then agent name.
   */
  public static final String[] indexNames = { "juniNicHostIndex", "juniNicAgentName" };
  protected int juniNicHostIndex;
  protected byte[] juniNicAgentName;
  
  public String[] getIndexNames()
  {
    return indexNames;
  }
  
  public void constructOID()
  {
    this.instance.append(get_juniNicHostIndex());
    // The name is appended last through appendImplied.
    this.instance.appendImplied(get_juniNicAgentName());
  }
  
  public abstract void init_juniNicHostIndex();
  
  public abstract void init_juniNicAgentName();
  
  public int get_juniNicHostIndex()
  {
    // The first argument names the MIB attribute and the second gives its type tag; intValue,
    // byteArrayValue and longValue then pick the Java type.
    return miget("juniNicHostIndex", "INTEGER").intValue();
  }
  
  public byte[] get_juniNicAgentName()
  {
    return miget("juniNicAgentName", "OCTETSTRING").byteArrayValue();
  }
  
  public int get_juniNicAgentType()
  {
    return miget("juniNicAgentType", "INTEGER").intValue();
  }
  
  public long get_juniNicAgentDataSize()
  {
    return miget("juniNicAgentDataSize", "GAUGE32").longValue();
  }
  
  public int get_juniNicAgentDSConnStatus()
  {
    return miget("juniNicAgentDSConnStatus", "INTEGER").intValue();
  }
  
  public JuniNicAgentEntry(ManagementInterface mi, String componentName, String miName)
  {
    super(mi, componentName, miName);
  }
}

/*
 * Abstract row of the message-flow table, indexed by an integer index followed by a byte-string
 * flow id. constructOID appends both, in that order, to the row's instance OID. Each column getter
 * fetches its value through miget, passing the MIB variable name and a type tag, and converts the
 * result to int, long or byte[]. Subclasses supply the two init methods for the index fields and
 * may override any getter, as the index getter is in JuniJpsMsgFlowEntryImpl.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * TableEntry for the juniJpsMsgFlow table
 * 
 */

public abstract class JuniJpsMsgFlowEntry extends MIBaseEntry {

  /**
   * Index column names, listed in the same order constructOID appends them.
   */
  public static final String[] indexNames = {"juniJpsIndex", "juniJpsMsgFlowId"};

  protected int juniJpsIndex;

  protected byte[] juniJpsMsgFlowId;

  public String[] getIndexNames()
  {
    return indexNames;
  }

  public void constructOID()
  {
    instance.append(get_juniJpsIndex());
    // The flow id is the last index part and is appended with appendImplied, the SNMP IMPLIED form
    // that carries no length prefix; such an index part has to stay last for the OID to be parsed
    // back.
    instance.appendImplied(get_juniJpsMsgFlowId());
  }

  public abstract void init_juniJpsIndex();

  public abstract void init_juniJpsMsgFlowId();

  public int get_juniJpsIndex()
  {
    // Subclasses may override this to return a locally held index instead of asking the management
    // interface.
    return miget("juniJpsIndex", "INTEGER").intValue();
  }

  public byte[] get_juniJpsMsgFlowId()
  {
    return miget("juniJpsMsgFlowId", "OCTETSTRING").byteArrayValue();
  }

  public long get_juniJpsMsgFlowUpTime()
  {
    return miget("juniJpsMsgFlowUpTime", "TIMETICKS").longValue();
  }

  public long get_juniJpsMsgFlowRcvd()
  {
    return miget("juniJpsMsgFlowRcvd", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgFlowHandled()
  {
    return miget("juniJpsMsgFlowHandled", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgFlowDropped()
  {
    return miget("juniJpsMsgFlowDropped", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgFlowMsgsInProgress()
  {
    return miget("juniJpsMsgFlowMsgsInProgress", "GAUGE32").longValue();
  }

  public long get_juniJpsMsgFlowTotalHandleTime()
  {
    return miget("juniJpsMsgFlowTotalHandleTime", "TIMETICKS").longValue();
  }

  public JuniJpsMsgFlowEntry(ManagementInterface mi, String componentName,
      String miName)
  {
    super(mi, componentName, miName);
  }

}

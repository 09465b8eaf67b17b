/*
 * Abstract row of the message-handler table, indexed by one integer that constructOID appends as
 * the row's instance suffix. Each getter reads one counter or time column through miget, passing
 * the MIB variable name and a type tag and converting the result to int or long. Subclasses
 * implement init_juniJpsIndex and may override getters.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * TableEntry for the juniJpsMsgHandler table
 * 
 */

public abstract class JuniJpsMsgHandlerEntry extends MIBaseEntry {

  public static final String[] indexNames = {"juniJpsIndex"};

  protected int juniJpsIndex;

  public String[] getIndexNames()
  {
    return indexNames;
  }

  public void constructOID()
  {
    instance.append(get_juniJpsIndex());
  }

  public abstract void init_juniJpsIndex();

  public int get_juniJpsIndex()
  {
    // JuniJpsMsgHandlerEntryImpl overrides this to return its local field.
    return miget("juniJpsIndex", "INTEGER").intValue();
  }

  public long get_juniJpsMsgHdlrRcvd()
  {
    return miget("juniJpsMsgHdlrRcvd", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgHdlrHandled()
  {
    return miget("juniJpsMsgHdlrHandled", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgHdlrDropped()
  {
    return miget("juniJpsMsgHdlrDropped", "COUNTER32").longValue();
  }

  public long get_juniJpsMsgHdlrTotalHandleTime()
  {
    return miget("juniJpsMsgHdlrTotalHandleTime", "TIMETICKS").longValue();
  }

  public JuniJpsMsgHandlerEntry(ManagementInterface mi,
      String componentName, String miName)
  {
    super(mi, componentName, miName);
  }

}

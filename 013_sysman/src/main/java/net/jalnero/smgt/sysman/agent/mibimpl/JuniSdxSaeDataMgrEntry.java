/*
 * Defines the row of a table indexed only by juniSdxSaeIndex and carrying six counters. Each
 * getter calls miget with the MIB column name and the COUNTER32 or INTEGER tag and converts the
 * result, with counters widened to long so unsigned 32-bit values fit. Subclasses provide
 * init_juniSdxSaeIndex.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniSdxSaeDataMgrEntry extends MIBaseEntry {

  public static final String[] indexNames = { "juniSdxSaeIndex" };

  protected int                juniSdxSaeIndex;

  public String[] getIndexNames() {
    return indexNames;
  }

  /**
   * The single index value is the only component appended to the row's instance suffix.
   */
  public void constructOID() {
    instance.append(get_juniSdxSaeIndex());
  }

  public abstract void init_juniSdxSaeIndex();

  public int get_juniSdxSaeIndex() {
    return miget("juniSdxSaeIndex", "INTEGER").intValue();
  }

  public long get_juniSdxSaeDataMgrServRead() {
    return miget("juniSdxSaeDataMgrServRead", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeDataMgrServWritten() {
    return miget("juniSdxSaeDataMgrServWritten", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeDataMgrUsersRead() {
    return miget("juniSdxSaeDataMgrUsersRead", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeDataMgrUsersWritten() {
    return miget("juniSdxSaeDataMgrUsersWritten", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeDataMgrServProfRead() {
    return miget("juniSdxSaeDataMgrServProfRead", "COUNTER32").longValue();
  }

  public long get_juniSdxSaeDataMgrServProfWritten() {
    return miget("juniSdxSaeDataMgrServProfWritten", "COUNTER32").longValue();
  }

  public JuniSdxSaeDataMgrEntry(ManagementInterface mi, String componentName, String miName) {
    super(mi, componentName, miName);
  }

}

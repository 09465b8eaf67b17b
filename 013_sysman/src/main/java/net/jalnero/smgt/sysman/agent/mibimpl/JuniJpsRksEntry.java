/*
 * Abstract row of the juniJpsRks table, indexed by one integer that constructOID appends as the
 * row's instance suffix. Each getter fetches one column through miget, passing the MIB variable
 * name and the COUNTER32 tag (INTEGER for the index), and returns the value as a long or int. The
 * class defines no column order itself; a table class mapping column numbers to these getters must
 * pair each with a matching varbind type. Subclasses implement init_juniJpsIndex and bind the row
 * to a management interface through the constructor.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * TableEntry for the juniJpsRks table
 * 
 */

public abstract class JuniJpsRksEntry extends MIBaseEntry {

  /**
   * The single index column; its value is the only part of the row's instance suffix.
   */
  public static final String[] indexNames = {"juniJpsIndex"};

  protected int juniJpsIndex;

  public String[] getIndexNames()
  {
    return indexNames;
  }

  public void constructOID()
  {
    // The one integer index forms the whole instance suffix, so two rows with the same index would
    // produce the same OID.
    instance.append(get_juniJpsIndex());
  }

  public abstract void init_juniJpsIndex();

  /**
   * A subclass may override this to return a locally held index, as the message-flow and handler
   * implementations do.
   */
  public int get_juniJpsIndex()
  {
    return miget("juniJpsIndex", "INTEGER").intValue();
  }

  /**
   * From here on, every column getter uses the COUNTER32 tag, so each returns a long taken from
   * miget's result.
   */
  public long get_juniJpsRksPolicyReqSent()
  {
    return miget("juniJpsRksPolicyReqSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPolicyUpdateSent()
  {
    return miget("juniJpsRksPolicyUpdateSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPolicyDelSent()
  {
    return miget("juniJpsRksPolicyDelSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksTimeChangeBCasted()
  {
    return miget("juniJpsRksTimeChangeBCasted", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateSetCreateObsvd()
  {
    return miget("juniJpsRksGateSetCreateObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateSetUpdateObsvd()
  {
    return miget("juniJpsRksGateSetUpdateObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateSetAckObsvd()
  {
    return miget("juniJpsRksGateSetAckObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateSetErrObsvd()
  {
    return miget("juniJpsRksGateSetErrObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateSetErrSent()
  {
    return miget("juniJpsRksGateSetErrSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateDelObsvd()
  {
    return miget("juniJpsRksGateDelObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateDelAckObsvd()
  {
    return miget("juniJpsRksGateDelAckObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateDelErrObsvd()
  {
    return miget("juniJpsRksGateDelErrObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateDelErrSent()
  {
    return miget("juniJpsRksGateDelErrSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateInfoObsvd()
  {
    return miget("juniJpsRksGateInfoObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateInfoAckObsvd()
  {
    return miget("juniJpsRksGateInfoAckObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateInfoErrObsvd()
  {
    return miget("juniJpsRksGateInfoErrObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateRptClsdObsvd()
  {
    return miget("juniJpsRksGateRptClsdObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateRptNonClsdObsvd()
  {
    return miget("juniJpsRksGateRptNonClsdObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksGateRptClsdNoEGIObsvd()
  {
    return miget("juniJpsRksGateRptClsdNoEGIObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksSyncReqObsvd()
  {
    return miget("juniJpsRksSyncReqObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksSyncRptObsvd()
  {
    return miget("juniJpsRksSyncRptObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksSyncCompleteObsvd()
  {
    return miget("juniJpsRksSyncCompleteObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksSyncCompleteErrObsvd()
  {
    return miget("juniJpsRksSyncCompleteErrObsvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPSGateInfoSent()
  {
    return miget("juniJpsRksPSGateInfoSent", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPSGateInfoAckRcvd()
  {
    return miget("juniJpsRksPSGateInfoAckRcvd", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPSGateInfoErrRcvd()
  {
    return miget("juniJpsRksPSGateInfoErrRcvd", "COUNTER32").longValue();
  }

  /**
   * Read with the COUNTER32 tag like every other column in this class; a table serving it must use
   * the same type.
   */
  public long get_juniJpsRksCachedEGIs()
  {
    return miget("juniJpsRksCachedEGIs", "COUNTER32").longValue();
  }

  public long get_juniJpsRksPendingEvents()
  {
    return miget("juniJpsRksPendingEvents", "COUNTER32").longValue();
  }

  public long get_juniJpsRksHeldDECs()
  {
    return miget("juniJpsRksHeldDECs", "COUNTER32").longValue();
  }

  /**
   * Passes the management interface and names to the base entry, which miget then uses for every
   * column read.
   */
  public JuniJpsRksEntry(ManagementInterface mi, String componentName,
      String miName)
  {
    super(mi, componentName, miName);
  }

}

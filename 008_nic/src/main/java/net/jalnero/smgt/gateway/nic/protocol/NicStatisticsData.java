/*
 * IDL struct pairing a component name with an array of Attr entries. The no-argument constructor
 * sets the name to "" and leaves componentStats null.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

public final class NicStatisticsData implements IDLEntity
{
  public String componentName = null;
  public Attr[] componentStats = null;
  private final void this_()
  {
    componentName      = "";
  }

  public NicStatisticsData()
  {
    this_();
  }

  public NicStatisticsData(String componentName, Attr[] componentStats)
  {
    this_();
    this.componentName = componentName;
    this.componentStats = componentStats;
  }
}

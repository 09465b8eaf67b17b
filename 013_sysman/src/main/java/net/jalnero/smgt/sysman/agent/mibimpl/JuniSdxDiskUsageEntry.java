/*
 * Holds one disk-usage row: an integer index, the file-system name and path as bytes, a used
 * percentage and total space. The getters read protected fields that a subclass fills. The
 * constructor resets every field to zero or an empty array and then appends the index to the
 * inherited instance field.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;

public class JuniSdxDiskUsageEntry extends AgentXEntry
{
  protected int juniSdxDiskUsageIndex;
  protected byte []juniSdxFileSystemName;
  protected byte []juniSdxDiskPath;
  protected int juniSdxDiskUsedPercentage;
  protected long juniSdxDiskTotalSpace;

  public int get_juniSdxDiskUsageIndex()
  {
    return juniSdxDiskUsageIndex;
  }

  public byte[] get_juniSdxFileSystemName()
  {
    return juniSdxFileSystemName;
  }

  public byte[] get_juniSdxDiskPath()
  {
    return juniSdxDiskPath;
  }

  public int get_juniSdxDiskUsedPercentage()
  {
    return juniSdxDiskUsedPercentage;
  }

  public long get_juniSdxDiskTotalSpace()
  {
    return juniSdxDiskTotalSpace;
  }

  private final void initFields()
  {
    juniSdxDiskUsageIndex =0;
    juniSdxFileSystemName = new byte[0];
    juniSdxDiskPath = new byte[0];
    juniSdxDiskUsedPercentage = 0;
    juniSdxDiskTotalSpace = 0L;
  }

  public JuniSdxDiskUsageEntry(int juniSdxDiskUsageIndex)
  {
    initFields();
    this.juniSdxDiskUsageIndex = juniSdxDiskUsageIndex;
    // Runs after initFields, so the index stored and appended is the argument, not the reset zero.
    instance.append(juniSdxDiskUsageIndex);
  }
}

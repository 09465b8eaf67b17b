/*
 * Adds setters and a per-row scan time to the disk-usage row, and makes every getter refresh the
 * shared disk-usage table first when this row's scan time is at least 15 seconds old.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

public class JuniSdxDiskUsageEntryImpl extends JuniSdxDiskUsageEntry
{
  private long m_scanTime;

  public void set_juniSdxDiskPath(byte[] diskPath)
  {
    juniSdxDiskPath = diskPath;
  }

  public void set_juniSdxFileSystemName(byte[] fileSystemPath)
  {
    juniSdxFileSystemName = fileSystemPath;
  }

  public void set_juniSdxDiskUsedPercentage(int usedInPercentage)
  {
    juniSdxDiskUsedPercentage = usedInPercentage;
  }

  public void set_juniSdxDiskTotalSpace(long allocatedSpace)
  {
    juniSdxDiskTotalSpace = allocatedSpace;
  }

  public void setScanTime(long scanTime)
  {
    this.m_scanTime = scanTime;
  }

  public long getScanTime()
  {
    return this.m_scanTime;
  }

  public int get_juniSdxDiskUsageIndex()
  {
    this.updateEntry();
    return juniSdxDiskUsageIndex;
  }

  public byte[] get_juniSdxFileSystemName()
  {
    this.updateEntry();
    return juniSdxFileSystemName;
  }

  public byte[] get_juniSdxDiskPath()
  {
    this.updateEntry();
    return juniSdxDiskPath;
  }

  public int get_juniSdxDiskUsedPercentage()
  {
    this.updateEntry();
    return juniSdxDiskUsedPercentage;
  }

  public long get_juniSdxDiskTotalSpace()
  {
    this.updateEntry();
    return juniSdxDiskTotalSpace;
  }

  /**
   * A new row has scan time 0, so its first read always asks for a refresh. The table's own 15 s
   * throttle decides whether the command actually runs.
   */
  private final void updateEntry()
  {
    if (System.currentTimeMillis() - getScanTime() >= JuniSdxDiskUsageTableImpl.SCANFREQENCY)
    {
      JuniSdxDiskUsageTableImpl.getInstance().updateDiskUsageTable();
    }
  }

  /**
   * Only the path is set here; file system, percentage and total space keep their reset values
   * until a scan fills them.
   */
  public JuniSdxDiskUsageEntryImpl(int index, byte []diskPath)
  {
    super(index);
    set_juniSdxDiskPath(diskPath);
    m_scanTime = 0L;
  }
}

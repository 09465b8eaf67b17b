/*
 * Keeps a process-wide disk table that is filled by two runs of an external disk CLI. The list run
 * gives lines keyed by a channel:id:lun string, and the SMART run is joined to them by the same
 * key. Reads go through getDiskInfoEntry, which rescans at most once every 60 seconds. Each scan
 * stamps every matched disk with one time value, adds a row to the inherited table for each disk
 * seen for the first time, and then drops rows whose stamp is older. The DiskInfoEntry map and the
 * inherited rows are changed together, and scans run under the instance lock.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.common.CmdExecutor;

public class JuniSdxDiskTableImpl extends JuniSdxDiskTable
{
  /**
   * Holds one disk's parsed values. Channel, id and LUN are fixed from the key at construction,
   * and scanTime tells the cleanup step whether the latest scan saw this disk.
   */
  public static class DiskInfoEntry
  {
    private int diskChannel;
    private int diskId;
    private int diskLogicalUnit;
    private long diskSize;
    private long diskBlockSize;
    private String diskUsage;
    private boolean diskShared;
    private long diskRate;
    private boolean diskSMARTCapable;
    private int diskSMARTMIRE;
    private boolean diskSMARTExceptionCtrl;
    private boolean diskSMARTPerfEnabled;
    private long diskErrorCount;

    private long scanTime;

    public long getScanTime()
    {
      return this.scanTime;
    }

    public void setScanTime(long lastScanTime)
    {
      this.scanTime = lastScanTime;
    }

    public long getDiskBlockSize()
    {
      return this.diskBlockSize;
    }

    public void setDiskBlockSize(long diskBlockSize)
    {
      this.diskBlockSize = diskBlockSize;
    }

    public int getDiskChannel()
    {
      return this.diskChannel;
    }

    public long getDiskErrorCount()
    {
      return this.diskErrorCount;
    }

    public void setDiskErrorCount(long diskErrorCount)
    {
      this.diskErrorCount = diskErrorCount;
    }

    public int getDiskId()
    {
      return this.diskId;
    }

    public int getDiskLogicalUnit()
    {
      return this.diskLogicalUnit;
    }

    public long getDiskRate()
    {
      return this.diskRate;
    }

    public void setDiskRate(long diskRate)
    {
      this.diskRate = diskRate;
    }

    public boolean isDiskShared()
    {
      return this.diskShared;
    }

    public void setDiskShared(boolean diskShared)
    {
      this.diskShared = diskShared;
    }

    public long getDiskSize()
    {
      return this.diskSize;
    }

    public void setDiskSize(long diskSize)
    {
      this.diskSize = diskSize;
    }

    public boolean isDiskSMARTCapable()
    {
      return this.diskSMARTCapable;
    }

    public void setDiskSMARTCapable(boolean smartCapable)
    {
      this.diskSMARTCapable = smartCapable;
    }

    public boolean isDiskSMARTExceptionCtrl()
    {
      return this.diskSMARTExceptionCtrl;
    }

    public void setDiskSMARTExceptionCtrl(boolean enabled)
    {
      this.diskSMARTExceptionCtrl = enabled;
    }

    public int getDiskSMARTMIRE()
    {
      return this.diskSMARTMIRE;
    }

    public void setDiskSMARTMIRE(int diskSmartMire)
    {
      this.diskSMARTMIRE = diskSmartMire;
    }

    public boolean isDiskSMARTPerfEnabled()
    {
      return this.diskSMARTPerfEnabled;
    }

    public void setDiskSMARTPerfEnabled(boolean enabled)
    {
      this.diskSMARTPerfEnabled = enabled;
    }

    public String getDiskUsage()
    {
      return this.diskUsage;
    }

    public void setDiskUsage(String diskUsage)
    {
      this.diskUsage = diskUsage;
    }

    /**
     * Throws IllegalArgumentException if the key does not split into three integers.
     */
    public DiskInfoEntry(String cidlStr)
    {
      int[] CIDL = JuniSdxDiskTableImpl.fromCIDL(cidlStr);

      this.diskChannel = CIDL[0];
      this.diskId = CIDL[1];
      this.diskLogicalUnit = CIDL[2];
    }
  }

  public static final long SCANFREQENCY = 60000L;
  private static LogWriter error = LogWriter.getLogWriter("AgentServer", (byte)50);
  private static JuniSdxDiskTableImpl instance = null;
  /**
   * Keyed by the normalized channel:id:lun string, so "0:01:0" and "0:1:0" end up on the same
   * entry.
   */
  private Map diskInfo;
  /**
   * Stays zero until a scan gets past both commands. If either command throws IOException it is
   * left unchanged, so the next call tries the scan again.
   */
  private long lastScanTime;

  /**
   * Creates the table on the first call, and the constructor runs an initial scan.
   */
  public static JuniSdxDiskTableImpl getInstance()
  {
    if (instance == null)
    {
      instance = new JuniSdxDiskTableImpl();
    }

    return instance;
  }

  private final synchronized void collectDiskInfo()
  {
    // Within 60 s of the last completed scan the cached map is served. Because lastScanTime starts
    // at 0, the first call always scans.
    if (System.currentTimeMillis() - this.lastScanTime < 60000L) return;
    try
    {
      CharArrayWriter outStream = new CharArrayWriter();
      CharArrayWriter errStream = new CharArrayWriter();
      CmdExecutor.execute("/opt/UMC/cli/sbin/aac disk list", null, outStream, errStream, null);
      String [] lines = outStream.toString().split("\n");
      boolean headerDone = false;
      Map diskMap = new HashMap();
      for (int i = 0; i < lines.length; i++)
      {
        if (lines[i].length() == 0)
          continue;
        // Lines before the first line starting with '-' are header; only lines after it are
        // parsed.
        if (headerDone)
        {
          String[] segs = lines[i].split("\\s+");
          // Keeps only rows of at least seven fields whose second field is "disk". They are keyed
          // by the raw first field, which the SMART pass must match exactly.
          if ((segs.length >= 7) && (segs[1].trim().equalsIgnoreCase("disk")))
          {
            diskMap.put(segs[0].trim(), segs);
          }
        }
        else if (lines[i].charAt(0) == '-')
          headerDone = true;
      }
      outStream = new CharArrayWriter();
      errStream = new CharArrayWriter();
      CmdExecutor.execute("/opt/UMC/cli/sbin/aac disk show smart", null, outStream, errStream, null);
      // Stamped only after both commands have run. Every disk updated below gets this same value,
      // and cleanRemovedDisk compares it by equality.
      this.lastScanTime = System.currentTimeMillis();
      lines = outStream.toString().split("\n");
      headerDone = false;
      for (int i = 0; i < lines.length; i++)
      {
        if (lines[i].length() == 0)
          continue;
        if (headerDone)
        {
          String[] segs = lines[i].split("\\s+");
          // SMART rows for disks missing from the list output are ignored, so a disk needs a line
          // in both outputs to be added or kept.
          String[] diskData = (String[])diskMap.get(segs[0].trim());
          if (diskData != null)
            setDiskInfoEntry(segs[0], diskData, segs, this.lastScanTime);
        }
        else if (lines[i].charAt(0) == '-'){
          headerDone = true;
        }
      }
      // Runs after all updates so that any disk not stamped in this pass is removed. An
      // IllegalArgumentException from a malformed key escapes before this point and skips cleanup.
      cleanRemovedDisk(this.lastScanTime);
    }
    catch (IOException e) {
      error.println(new StringBuffer("Failed to collect disk info: ").append(e.toString()).toString());
    }
  }

  private final void setDiskInfoEntry(String cidlStr, String[] diskData, String[] smartData, long scanTime)
  {
    int[] cidl = fromCIDL(cidlStr);
    // The round trip normalizes the key: "0:01:0" parses to {0,1,0} and becomes "0:1:0", the same
    // form getDiskInfoEntry builds.
    cidlStr = toCIDL(cidl[0], cidl[1], cidl[2]);
    DiskInfoEntry entry = (DiskInfoEntry)this.diskInfo.get(cidlStr);
    boolean newEntry = false;
    if (entry == null)
    {
      entry = new DiskInfoEntry(cidlStr);
      newEntry = true;
    }
    try
    {
      // Stamped before parsing, so a disk whose numbers fail to parse still counts as seen and is
      // not dropped by cleanup.
      entry.setScanTime(scanTime);

      // Columns 2 to 6 of the list row are size, block size, usage, shared flag ("yes" in any
      // case) and rate.
      entry.setDiskSize(Long.parseLong(diskData[2]));
      entry.setDiskBlockSize(Long.parseLong(diskData[3]));
      entry.setDiskUsage(diskData[4].trim());
      entry.setDiskShared(diskData[5].trim().equalsIgnoreCase("yes"));
      entry.setDiskRate(Long.parseLong(diskData[6]));
      boolean smartCapable = smartData[1].trim().equalsIgnoreCase("y");

      entry.setDiskSMARTCapable(smartCapable);

      if (smartCapable)
      {
        if (smartData.length < 6)
        {
          // With too few fields, an existing entry keeps its earlier SMART values.
          error.println(new StringBuffer("Unparsable SMART info of disk ").append(cidlStr).append(": ").append(Arrays.toString(smartData)).toString());
        }
        else
        {
          entry.setDiskSMARTMIRE(Integer.parseInt(smartData[2]));

          entry.setDiskSMARTExceptionCtrl(smartData[3].trim().equalsIgnoreCase("y"));
          entry.setDiskSMARTPerfEnabled(smartData[4].trim().equalsIgnoreCase("y"));
          entry.setDiskErrorCount(Long.parseLong(smartData[5]));
        }
      }
      else
      {
        // Cleared so that values from an earlier scan, when the disk reported SMART, do not
        // linger.
        entry.setDiskSMARTMIRE(0);
        entry.setDiskSMARTExceptionCtrl(false);
        entry.setDiskSMARTPerfEnabled(false);
        entry.setDiskErrorCount(0L);
      }
    }
    catch (NumberFormatException e)
    {
      // Fields set before the bad number keep their new values and later fields keep their old
      // ones. The entry is still stored below.
      error.println(new StringBuffer("Failed to parse disk info of '").append(cidlStr).append("': ").append(e.toString()).toString());
    }

    // Only a first sighting adds a row to the inherited table; later scans change the existing
    // DiskInfoEntry in place.
    if (newEntry)
    {
      this.diskInfo.put(cidlStr, entry);

      JuniSdxDiskEntryImpl entryImpl = new JuniSdxDiskEntryImpl(cidl[0], cidl[1], cidl[2]);

      addEntry(entryImpl);
    }
  }

  /**
   * Removes through the iterator while looping over the map. removeEntry receives a newly built
   * row with the same channel, id and LUN, not the object that was added.
   */
  private final void cleanRemovedDisk(long lastScanTime)
  {
    Iterator it = this.diskInfo.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      DiskInfoEntry diskInfoEntry = (DiskInfoEntry)entry.getValue();

      if (diskInfoEntry.scanTime == lastScanTime) continue;
      JuniSdxDiskEntryImpl entryImpl = new JuniSdxDiskEntryImpl(diskInfoEntry.diskChannel, diskInfoEntry.diskId, diskInfoEntry.diskLogicalUnit);

      removeEntry(entryImpl);

      it.remove();
    }
  }

  public DiskInfoEntry getDiskInfoEntry(int channelId, int diskId, int logicalUnit)
  {
    // May rescan first, and returns null when no disk has that channel, id and LUN.
    collectDiskInfo();
    String cidlStr = toCIDL(channelId, diskId, logicalUnit);
    return (DiskInfoEntry)this.diskInfo.get(cidlStr);
  }

  private static final String toCIDL(int channelId, int diskId, int logicalUnit)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(channelId).append(':');
    sb.append(diskId).append(':');
    sb.append(logicalUnit);
    return sb.toString();
  }

  private static final int[] fromCIDL(String cidl)
  {
    // Any part count other than three throws, e.g. "0:1", or "0:1:" because split drops trailing
    // empty parts.
    String[] segs = cidl.split("[:]");
    if (segs.length != 3)
    {
      throw new IllegalArgumentException(new StringBuffer().append("Invalid disk C:ID:L: ").append(cidl).toString());
    }

    int[] cidlArray = new int[3];
    try
    {
      for (int i = 0; i < segs.length; i++)
        cidlArray[i] = Integer.parseInt(segs[i]);
    }
    catch (NumberFormatException e)
    {
      // Non-numeric parts are reported with the same message as a wrong part count.
      throw new IllegalArgumentException(new StringBuffer().append("Invalid disk C:ID:L: ").append(cidl).toString());
    }

    return cidlArray;
  }

  private final void initFields()
  {
    this.lastScanTime = 0L;
  }

  private JuniSdxDiskTableImpl()
  {
    initFields();
    // Must exist before collectDiskInfo, which fills it during construction.
    this.diskInfo = Collections.synchronizedMap(new HashMap());

    collectDiskInfo();
  }
}

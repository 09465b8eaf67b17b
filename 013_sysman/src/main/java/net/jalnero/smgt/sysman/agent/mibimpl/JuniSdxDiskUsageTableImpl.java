package net.jalnero.smgt.sysman.agent.mibimpl;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.common.CmdExecutor;

/**
 * Singleton table of ext3 mounts filled from df. Rows are kept in m_diskUsageMap keyed by mount
 * path, and the table is rescanned at most every SCANFREQENCY ms.
 */
public class JuniSdxDiskUsageTableImpl extends JuniSdxDiskUsageTable
{
  public static final long SCANFREQENCY = 15000L;
  /**
   * The field count and indices follow the df -P columns: filesystem, size, used, available,
   * capacity% and mount point.
   */
  private static final int NUM_FIELDS = 6;

  private static final int FILE_SYS_INDEX = 0;
  private static final int TOTAL_SPACE_INDEX = 1;
  private static final int DISK_PATH_INDEX = 5;
  private static final int USED_PERCENT_INDEX = 4;
  private static final String PERCENTAGE = "%";
  private static final String SPACE_DELIM = "\\s+";

  private static final String NEW_LINE = "\n";

  private static final String BIN_SH = "sh";
  private static final String C_OPTION = "-c";
  /**
   * -P prints one six-column line per filesystem, and -m reports sizes in 1 MB blocks. grep drops
   * the header, and sort +5 -6 orders lines by the sixth field, the mount point.
   */
  private static final String FREE_DISK_SPACE_COMMAND = "df -mP -t ext3 | grep -vi 'Mounted on' | sort +5 -6";

  private static LogWriter err = LogWriter.getLogWriter("AgentServer", (byte)50);
  /**
   * This is created eagerly and must stay after err. Static initialisers run in order, and the
   * constructor's first scan may log through err.
   */
  private static JuniSdxDiskUsageTableImpl m_instance = new JuniSdxDiskUsageTableImpl();

  private Map m_diskUsageMap;

  private long m_lastScanTime;

  private int m_nextIndex = 1;

  public static JuniSdxDiskUsageTableImpl getInstance()
  {
    return m_instance;
  }

  /**
   * Skipped when the last scan is under SCANFREQENCY old. On IOException m_lastScanTime is not
   * updated, so the next call retries.
   */
  private final synchronized void collectDiskUsageInfo()
  {
    if (System.currentTimeMillis() - m_lastScanTime < SCANFREQENCY)
      return;

    try
    {
      Writer outStream = new CharArrayWriter();
      Writer errStream = new CharArrayWriter();
      CmdExecutor.execute(new String[] { BIN_SH, C_OPTION, FREE_DISK_SPACE_COMMAND }, null, outStream, errStream, null);

      // One stamp is shared by every row updated in this pass, and removeStaleEntry drops the
      // rest. That is why removal must follow extraction.
      m_lastScanTime = System.currentTimeMillis();
      String output = outStream.toString();

      extractDiskUsageInfo(output, m_lastScanTime);
      removeStaleEntry(m_lastScanTime);

      String errString = errStream.toString();

      if ((errString.length() > 0) && (err.isActive()))
	  err.println(errString);
    }
    catch (IOException e)
    {
      if (err.isActive())
	  err.println(new StringBuffer().append("Problem executing command : ").append(FREE_DISK_SPACE_COMMAND).toString(), e);
    }
  }

  /*
   * Remove stale entry from disk usage map
   * */
  private final void removeStaleEntry(long scanTime)
  {
    Collection diskUsageCol = m_diskUsageMap.values();
    Iterator it = diskUsageCol.iterator();

    while (it.hasNext())
    {
      JuniSdxDiskUsageEntryImpl diskEntry = (JuniSdxDiskUsageEntryImpl)it.next();

      // A row keeps an older stamp if its mount vanished or its numbers failed to parse. Such rows
      // are removed from both the map and the table.
      if (diskEntry.getScanTime() != scanTime)
      {
        it.remove();
        removeEntry(diskEntry);
      }
    }
  }

  /*
   * Extract disk usage information from df output and update the map with
   * latest information
   */
  private final void extractDiskUsageInfo(String output, long scanTime)
  {
    if (output == null)
      return;

    // split the free disk information as per the lines
    String[] lines = output.split(NEW_LINE);

    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i] == null)
          continue;

      String[] tokens = lines[i].split(SPACE_DELIM);

      // Exactly six tokens are required. A mount path containing whitespace splits into more
      // tokens, so its line is skipped.
      if (tokens.length < NUM_FIELDS || tokens.length > NUM_FIELDS)
      {
        if (err.isActive())
            err.println(new StringBuffer().append("Unable to parse disk usage data due to information missing:\n")
                                            .append(lines[i])
                                            .append("\n")
                                            .append("Expect format: FileSystem  kbytes  used avail use% mountedOn")
                                            .toString());
        continue;
      }

       updateDiskUsageEntry(tokens, scanTime);
    }
  }
  
  /*
   * Update the disk usage entry with the details extracted
   */
  private final void updateDiskUsageEntry(String[] tokens, long scanTime)
  {
    byte[] diskPath = tokens[DISK_PATH_INDEX].getBytes();

    // First check if we already have the entry, then just update the values else create
    // new entry from disk usage table.
    // No synchronization done here as it is locked at top level.
    JuniSdxDiskUsageEntryImpl diskUsageEntry = (JuniSdxDiskUsageEntryImpl) m_diskUsageMap.get(tokens[DISK_PATH_INDEX]);

    if (diskUsageEntry == null)
    {
      // A new row gets the next unused index, so a first scan of three mounts numbers them 1, 2, 3 in
      // mount-point order.
      diskUsageEntry = new JuniSdxDiskUsageEntryImpl(m_nextIndex++, diskPath);
      this.addEntry(tokens[DISK_PATH_INDEX], diskUsageEntry);
    }

    // Do the actual mutation of the entry.
    try
    {
      diskUsageEntry.set_juniSdxFileSystemName(tokens[FILE_SYS_INDEX].getBytes());
      diskUsageEntry.set_juniSdxDiskUsedPercentage(getIntFromPercentStr(tokens[USED_PERCENT_INDEX]));
      diskUsageEntry.set_juniSdxDiskTotalSpace(Long.parseLong(tokens[TOTAL_SPACE_INDEX]));
      // The stamp is set last, so a row with an unparsable number is treated as stale in the same
      // pass.
      diskUsageEntry.setScanTime(scanTime);
    }
    catch (NumberFormatException e)
    {
      if (err.isActive())
	  err.println("Exception when parsing disk usage information", e);
    }
  }

  /*
   * Convert a percentage value enclosed in a string to integer value
   */
  private final int getIntFromPercentStr(String percentageVal)
  {
    // "37%" gives 37, and a bare "37" is also accepted. Other text throws NumberFormatException.
    int index = percentageVal.indexOf(PERCENTAGE);

    if (index < 0)
    {
      // The percentage symbol is missing, so the df format is
      // probably changed.
      return Integer.parseInt(percentageVal);
    }

    return Integer.parseInt(percentageVal.substring(0, index));
  }

  /**
   * Registers the row with the AgentX table and also in the map under the mount path string.
   */
  private final void addEntry(String diskPath, JuniSdxDiskUsageEntryImpl diskUsageEntry)
  {
    super.addEntry(diskUsageEntry);
    m_diskUsageMap.put(diskPath, diskUsageEntry);
  }

  public void updateDiskUsageTable()
  {
    collectDiskUsageInfo();
  }

  private JuniSdxDiskUsageTableImpl()
  {
    super();
    // The map must exist before the first scan below.
    m_diskUsageMap = new HashMap(5);
    m_lastScanTime = 0;

    collectDiskUsageInfo();
  }
}

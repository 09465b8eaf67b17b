/*
 * Adds setters and two extra fields to the JDB community row: a last update time, and the end time
 * of the last replication kept as a String. The start time lives in an inherited byte array, and
 * the duration getter combines the two.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbCommunityEntry;

public class JuniSdxJdbCommunityEntryImpl extends JuniSdxJdbCommunityEntry
{
  private long m_lastUpdatedTime;
  private String m_lastReplicationEndTime;

  public void set_juniSdxJdbNeighborRole(int neighborRole)
  {
    juniSdxJdbNeighborRole = neighborRole;
  }

  public void set_juniSdxJdbChangesSent(long juniSdxChangesSent)
  {
    juniSdxJdbChangesSent = juniSdxChangesSent;
  }

  public void set_juniSdxJdbLastStatus(byte[] juniSdxJdbLastStatus)
  {
    this.juniSdxJdbLastStatus = juniSdxJdbLastStatus;
  }

  public void set_juniSdxJdbLastUpdateStartTime(byte[] juniSdxJdbLastUpdateStartTime)
  {
    this.juniSdxJdbLastUpdateStartTime = juniSdxJdbLastUpdateStartTime;
  }

  public void setJuniSdxJdbLastUpdateEndTime(String lastEndTime)
  {
    m_lastReplicationEndTime = lastEndTime;
  }

  public int get_juniSdxJdbLastUpdateDuration()
  {
    // The start bytes are decoded with the platform default charset before conversion.
    long start = JuniSdxJdbServerInfoEntryImpl.formatTimeAsLong(new String(juniSdxJdbLastUpdateStartTime));
    long end = JuniSdxJdbServerInfoEntryImpl.formatTimeAsLong(m_lastReplicationEndTime);

    // Both times go through formatTimeAsLong, and the difference divided by 1000 is truncated to
    // int and cached in the inherited field; e.g. start 1000 and end 91500 give 90.
    juniSdxJdbLastUpdateDuration = (int)((end - start) / 1000L);

    return juniSdxJdbLastUpdateDuration;
  }

  public void set_lastUpdateTime(long updateTime)
  {
    this.m_lastUpdatedTime = updateTime;
  }

  public long get_lastUpdateTime()
  {
    return m_lastUpdatedTime;
  }

  public void set_juniSdxJdbReplicationDirection(int direction)
  {
    juniSdxJdbReplicationDirection = direction;
  }

  public JuniSdxJdbCommunityEntryImpl(int jdbIndex, byte[] juniSdxJdbCommunityName, int juniSdxJdbNeighborRole)
  {
    super(jdbIndex, juniSdxJdbCommunityName, juniSdxJdbNeighborRole);
  }
}

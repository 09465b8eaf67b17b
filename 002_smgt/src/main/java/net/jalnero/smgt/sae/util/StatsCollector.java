/*
 * Gathers driver, common and RADIUS client statistics into three lists, which callers fill with
 * the add methods and read back with the getters.
 */
package net.jalnero.smgt.sae.util;

import java.util.LinkedList;
import java.util.List;

/**
* Contains the statistics about the Radius clients, the drivers and the common statistics.
*/
public class StatsCollector
{
    public void addDriverStats(DriverStats stat)
    {
        driverStats.add(stat);
    }

    /**
     * Returns the list itself, not a copy, so the caller sees later additions and can change the
     * contents; nothing here synchronizes access.
     */
    public List getDriverStats()
    {
        return driverStats;
    }

    public void addCommonStats(CommonStats stat)
    {
        commonStats.add(stat);
    }

    public List getCommonStats()
    {
        return commonStats;
    }

    public void addEntry(RadiusClientStatistics entry)
    {
        entries.add(entry);
    }

    public List getEntries()
    {
        return entries;
    }

    private final void initLists()
    {
        driverStats = new LinkedList();
        commonStats = new LinkedList();
        entries = new LinkedList();
    }

    public StatsCollector()
    {
        initLists();
    }

    private LinkedList driverStats;
    private LinkedList commonStats;
    private LinkedList entries;
}

/*
 * Turns raw SspMIOperations figures into display strings: uptime with its start date, heap used
 * with its share of the limit, and the heap limit.
 */
package net.jalnero.smgt.sae.util;

import java.util.Date;

import net.jalnero.smgt.sysman.mi.SspMIOperations;

public class SystemStats
{
    public String getUpTimeDescription()
    {
        return upTimeDescription;
    }

    public int getNumberThreads()
    {
        return numberThreads;
    }

    public String getHeapUsedDescription()
    {
        return heapUsedDescription;
    }

    public String getHeapLimitDescription()
    {
        return heapLimitDescription;
    }

    public SystemStats(SspMIOperations operations)
    {
        // The start date is now minus the uptime; the long cast keeps upTime * 1000 from
        // overflowing an int past about 24.8 days.
        upTimeDescription = (new StringBuffer()).append(operations.upTime()).append(" seconds since ").append(new Date(System.currentTimeMillis() - ((long)operations.upTime() * 1000L))).toString();
        numberThreads = operations.numberThreads();
        // Masking reads the low 32 bits as an unsigned value, so 51200 used of 204800 gives 25. A
        // zero limit makes the double division infinite or NaN, which Math.round turns into
        // Long.MAX_VALUE or 0.
        long percent = Math.round((double)(operations.heapUsed() & 0xffffffffL) / (double)(operations.heapLimit() & 0xffffffffL) * 100D);
        heapUsedDescription = (new StringBuffer()).append(operations.heapUsed() & 0xffffffffL).append(" kilo bytes").append(" (").append(percent).append("%)").toString();
        heapLimitDescription = (new StringBuffer()).append(operations.heapLimit() & 0xffffffffL).append(" kilo bytes").toString();
    }

    private String upTimeDescription;
    private int numberThreads;
    private String heapUsedDescription;
    private String heapLimitDescription;
}

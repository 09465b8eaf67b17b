package net.jalnero.smgt.sae.util;

import java.util.Iterator;

import net.jalnero.smgt.lib.util.CliXMLHelper;

/**
 * Writes everything a StatsCollector holds, in the order RADIUS client entries, driver statistics,
 * common router statistics. The first element written becomes the document's root (when no helper
 * is given) and every later one is appended under that root.
 */
public class StatsXML
{
    public static CliXMLHelper toXML(StatsCollector sc, String style, CliXMLHelper xmlh)
    {
        for (Iterator it = sc.getEntries().iterator(); it.hasNext();)
            xmlh = RadiusClientStatisticsXml.toXmlInto((RadiusClientStatistics) it.next(), style, xmlh);
        for (Iterator it = sc.getDriverStats().iterator(); it.hasNext();)
            xmlh = StatsXmlWriter.toXml((DriverStats) it.next(), style, xmlh);
        for (Iterator it = sc.getCommonStats().iterator(); it.hasNext();)
            xmlh = RouterStatisticsXml.toXmlInto((CommonStats) it.next(), style, xmlh);
        return xmlh;
    }
}

/*
 * Keeps per-peer statistics in static tables shared by every caller: counters maps a measure name
 * to a table of peer to Integer, and averages maps a peer to an Avg whose results are stored under
 * "clientRoundTripTime". Writers are synchronized on the class, while getCount reads without that
 * lock and relies on Hashtable's own per-call locking. Tables are created lazily on the first
 * increment or round trip, and removeClient drops a peer from every measure.
 */
package net.jalnero.smgt.sae.radius;

import java.util.Enumeration;
import java.util.Hashtable;

import net.jalnero.smgt.sae.sysman.Avg;

/**
 * has the ability to maintain different statitics data for different clients
 */
public class RadiusStats
{
  /**
   * the table stores a single value measurements for each peer
   */
  private static Hashtable counters = new Hashtable();

  /**
   * the table stores the built in average function
   * for multiple value measurements for each peer
   */
  private static Hashtable averages = new Hashtable();

  // ************************************************************************* //
  // ********************************************************* public methods ** //
  // *************************************************************************//

  /** accessor functions */
  public static int getCount(String measureType, RadiusPeer client)
  {
    // An unknown measure name reads as 0, the same as a peer that was never counted.
    if (counters.get(measureType) == null)
    {
      return 0;
    }
    Object o = ((Hashtable) counters.get(measureType)).get(client);
    if (o == null)
    {
      return 0;
    }
    else
    {
      return ((Integer) o).intValue();
    }
  }

  // ************************************************************************* //
  // ******************************************************** package methods ** //
  // *************************************************************************//

  static synchronized void increment(String measureType, RadiusPeer client)
  {
    // Creates the measure table and the peer entry on first use, so the first call for a peer
    // stores 1. Later calls replace the Integer with count+1, so 4 becomes 5.
    Hashtable table = null;
    Object o = counters.get(measureType);
    if (o == null)
    {
      table = new Hashtable();
      counters.put(measureType, table);
      // Despite the variable's name, the first increment stores 1.
      Integer zero = new Integer(1);
      table.put(client, zero);
    }
    else
    {
      table = (Hashtable) o;
      Object collected = table.get(client);
      if (collected == null)
      {
        table.put(client,new Integer(1));
      }
      else
      {
        int count = ((Integer) collected).intValue();
        table.put(client,new Integer(++count));
      }
    }
  }


  static synchronized void decrement(String measureType, RadiusPeer client)
  {
    // Only a peer that already has an entry is lowered, and one with no entry stays absent. The
    // measure's table is expected to exist already, created by an earlier increment.
    Hashtable table = (Hashtable) counters.get(measureType);
    Object o = table.get(client);
    if (o != null)
    {
      table.put(client,new Integer(((Integer) o).intValue() - 1));
    }
  }

  /**
   * Each peer gets one Avg, built with 100 on its first sample. Every later sample goes through
   * the same Avg, and the int it returns becomes the peer's "clientRoundTripTime" count, which
   * getCount can read.
   */
  static synchronized void recordRoundTrip(long time, RadiusPeer client)
  {
    Object collected = null;
    Object o = counters.get("clientRoundTripTime");
    Hashtable table = null;
    if (o == null)
    {
      table = new Hashtable();
      counters.put("clientRoundTripTime", table);
      Avg average = new Avg(100);
      table.put(client,new Integer(average.add(time)));
      averages.put(client, average);
    }
    else
    {
      table = (Hashtable) o;
      collected = averages.get(client);
      if (collected == null)
      {
        Avg average = new Avg(100);
        averages.put(client, average);
        table.put(client,new Integer(average.add(time)));
      }
      else
      {
        Avg collectedAvg = (Avg) collected;
        table.put(client,new Integer(collectedAvg.add(time)));
      }
    }
  }

  /**
   * Removes the peer from every measure table and drops its Avg, so a later round trip starts a
   * fresh average.
   */
  static synchronized void removeClient(RadiusPeer client)
  {
    // clean up counters
    Enumeration records = counters.elements();
    while (records.hasMoreElements())
    {
      ((Hashtable) records.nextElement()).remove(client);
    }

    // clean up averages
    averages.remove(client);
  }
}

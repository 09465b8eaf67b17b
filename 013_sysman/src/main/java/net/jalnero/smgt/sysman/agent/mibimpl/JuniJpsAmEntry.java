/*
 * Describes a row of the AM table, keyed by the single index juniJpsIndex. constructOID appends
 * that index to the row's instance suffix. Each getter fetches its column by MIB name and SNMP
 * type through miget, then converts the result to int or long.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniJpsAmEntry extends MIBaseEntry
{
	public static final String[] indexNames = {
			"juniJpsIndex",
	};

	protected int juniJpsIndex;

	public String[] getIndexNames()
	{
		return indexNames;
	}

	public void constructOID()
	{
		this.instance.append( get_juniJpsIndex() );
	}

	public abstract void init_juniJpsIndex();

	public int get_juniJpsIndex()
	{
	  return miget("juniJpsIndex", "INTEGER").intValue();
	}

	public long get_juniJpsAmConnectionsOpened()
	{
	  return miget("juniJpsAmConnectionsOpened", "COUNTER32").longValue();
	}

	public long get_juniJpsAmConnectionsClosed()
	{
	  return miget("juniJpsAmConnectionsClosed", "COUNTER32").longValue();
	}

	public JuniJpsAmEntry( ManagementInterface mi, String componentName, String miName )
	{
		super( mi, componentName, miName );
	}
}

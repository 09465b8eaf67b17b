/*
 * Describes a row of the CMTS connection table, indexed by juniJpsIndex, the CMTS IP address and
 * its port. constructOID appends those three parts to the row instance in that order. Every getter
 * reads its column by MIB name and SNMP type through miget and converts the result to int, long or
 * byte array. Subclasses must supply an init_ method for each of the three index parts.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniJpsCmtsConnEntry extends MIBaseEntry
{
	/**
	 * Listed in the same order in which constructOID appends the parts.
	 */
	public static final String[] indexNames = {
			"juniJpsIndex",
			"juniJpsCmtsConnAddress", // special: "IpAddress"
			"juniJpsCmtsConnPort",
	};

	protected int juniJpsIndex;
	protected byte[] juniJpsCmtsConnAddress;
	protected int juniJpsCmtsConnPort;

	public String[] getIndexNames()
	{
		return indexNames;
	}

	public void constructOID()
	{
		this.instance.append( get_juniJpsIndex() );
		// The address bytes go in through appendImplied, while the index and port use plain
		// append.
		this.instance.appendImplied( get_juniJpsCmtsConnAddress() );
		this.instance.append( get_juniJpsCmtsConnPort() );
	}

	public abstract void init_juniJpsIndex();
	public abstract void init_juniJpsCmtsConnAddress();
	public abstract void init_juniJpsCmtsConnPort();

	public int get_juniJpsIndex()
	{
	  return miget("juniJpsIndex", "INTEGER").intValue();
	}

	public byte[] get_juniJpsCmtsConnAddress()
	{
	  // Returns the raw address bytes, not a dotted string.
	  return miget("juniJpsCmtsConnAddress", "IPADDRESS").byteArrayValue();
	}

	public int get_juniJpsCmtsConnPort()
	{
	  return miget("juniJpsCmtsConnPort", "INTEGER").intValue();
	}

	public long get_juniJpsCmtsConnUpTime()
	{
	  return miget("juniJpsCmtsConnUpTime", "TIMETICKS").longValue();
	}

	public byte[] get_juniJpsCmtsConnCopsVersion()
	{
	  return miget("juniJpsCmtsConnCopsVersion", "OCTETSTRING").byteArrayValue();
	}

	public long get_juniJpsCmtsConnSsqsSent()
	{
	  return miget("juniJpsCmtsConnSsqsSent", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnSscsRcvd()
	{
	  return miget("juniJpsCmtsConnSscsRcvd", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnDecsSent()
	{
	  return miget("juniJpsCmtsConnDecsSent", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnRptsRcvd()
	{
	  return miget("juniJpsCmtsConnRptsRcvd", "COUNTER32").longValue();
	}
	
	public long get_juniJpsCmtsConnInvalidRptsRcvd()
	{
	  return miget("juniJpsCmtsConnInvalidRptsRcvd", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnRptsDiscarded()
	{
	  return miget("juniJpsCmtsConnRptsDiscarded", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnDecRptTrans()
	{
	  return miget("juniJpsCmtsConnDecRptTrans", "COUNTER32").longValue();
	}

	/**
	 * This column is read as TIMETICKS rather than a counter; getAvgDecTime in
	 * JuniJpsCmtsConnEntryImpl pairs it with get_juniJpsCmtsConnDecRptTrans.
	 */
	public long get_juniJpsCmtsConnDecRptTransTime()
	{
	  return miget("juniJpsCmtsConnDecRptTransTime", "TIMETICKS").longValue();
	}

	public long get_juniJpsCmtsConnTimedoutDecs()
	{
	  return miget("juniJpsCmtsConnTimedoutDecs", "COUNTER32").longValue();
	}

	public long get_juniJpsCmtsConnMsgRcptDecsSent()
	{
	  return miget("juniJpsCmtsConnMsgRcptDecsSent", "COUNTER32").longValue();
	}
	
	public JuniJpsCmtsConnEntry( ManagementInterface mi, String componentName, String miName )
	{
		super( mi, componentName, miName );
	}
}

/*
 * Binds CMTS connection rows to the JpsCMTSCopsMI management interface. A static map, shared by
 * all instances and built once through extractMIMembers, pairs MIB column names with MI member
 * names. It also derives an average decision time from the transaction time and count, and
 * overrides the index to a field set to 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsCmtsConnEntryImpl extends JuniJpsCmtsConnEntry
{

	private static Map miGettersMap = null;

	static {
		miGettersMap = new HashMap();
		String[][] mibToMIGetter = {
			{ "juniJpsCmtsConnAddress", "cmtsAddress" },
			{ "juniJpsCmtsConnPort", "cmtsPort" },
			{ "juniJpsCmtsConnUpTime", "upTime" },
			{ "juniJpsCmtsConnCopsVersion", "copsVersion" },
			{ "juniJpsCmtsConnSsqsSent", "ssqsSent" },
			{ "juniJpsCmtsConnSscsRcvd", "sscsReceived" },
			{ "juniJpsCmtsConnDecsSent", "decsSent" },
			{ "juniJpsCmtsConnRptsRcvd", "rptsReceived" },
			{ "juniJpsCmtsConnInvalidRptsRcvd", "invalidRptsReceived" },
			{ "juniJpsCmtsConnRptsDiscarded", "rptsDiscarded" },
			{ "juniJpsCmtsConnDecRptTrans", "decRptTrans" },
			{ "juniJpsCmtsConnDecRptTransTime", "cmtsDecRptTime" },
			{ "juniJpsCmtsConnTimedoutDecs", "timedoutDecs" },
			{ "juniJpsCmtsConnMsgRcptDecsSent", "msgRcptDecsSent" },
		};
		extractMIMembers(JpsCMTSCopsMI.class, miGettersMap, mibToMIGetter);
	}

	public Map getMIGettersMap()
	{
		return miGettersMap;
	}

	public JuniJpsCmtsConnEntryImpl( ManagementInterface mi, String componentName, String miName )
	{
		super( mi, componentName, miName );
	}

	public String getMIName()
	{
		return JpsCMTSCopsMI.class.getName();
	}

	/**
	 * Reads the current transaction time and count, then lets calcAvgTime combine them with the
	 * earlier state kept in prevState under the two column names. The result is multiplied by 10
	 * and truncated to long, so 2.37 becomes 23.
	 */
	public long getAvgDecTime( Map prevState )
	{
		long curTime = get_juniJpsCmtsConnDecRptTransTime();
		long curJobs = get_juniJpsCmtsConnDecRptTrans();
		
		return (long)( 10.0F * calcAvgTime(prevState, "juniJpsCmtsConnDecRptTransTime", "juniJpsCmtsConnDecRptTrans", curTime, curJobs) );
	}

	public void init_juniJpsIndex()
	{
		juniJpsIndex = 0;
	}

	/**
	 * Returns the field that init_juniJpsIndex sets, instead of reading the index through miget.
	 */
	public int get_juniJpsIndex()
	{
		return juniJpsIndex;
	}

	public void init_juniJpsCmtsConnAddress()
	{
	}

	public void init_juniJpsCmtsConnPort()
	{
	}

}

/*
 * Connects rows of the AM connection table to the JpsAMCopsMI management interface. A static
 * initializer pairs each MIB column name with an MI member name. It passes the pairs, the MI class
 * and one map shared by every instance to extractMIMembers, and getMIGettersMap returns that
 * shared map. The row index is kept in a field that is set to 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.JpsAMCopsMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsAmConnEntryImpl extends JuniJpsAmConnEntry
{

	private static Map miGettersMap = null;

	static {
		miGettersMap = new HashMap();
		String[][] mibToMIGetter = {
			{ "juniJpsAmConnAddress", "amAddress" },
			{ "juniJpsAmConnPort", "amPort" },
			{ "juniJpsAmConnUpTime", "upTime" },
			{ "juniJpsAmConnCopsVersion", "copsVersion" },
			{ "juniJpsAmConnSsqsRcvd", "ssqsReceived" },
			{ "juniJpsAmConnSscsSent", "sscsReceived" },
			{ "juniJpsAmConnDecsRcvd", "decsReceived" },
			{ "juniJpsAmConnInvalidDecsRcvd", "invalidDecsReceived" },
			{ "juniJpsAmConnDecsRejected", "decsRejected" },
			{ "juniJpsAmConnDecsDicarded", "decsDiscarded" },
			{ "juniJpsAmConnRptsSent", "rptsSent" },
		};
		extractMIMembers(JpsAMCopsMI.class, miGettersMap, mibToMIGetter);
	}

	public Map getMIGettersMap()
	{
		return miGettersMap;
	}

	public JuniJpsAmConnEntryImpl( ManagementInterface mi, String componentName, String miName )
	{
		super( mi, componentName, miName );
	}

	public String getMIName()
	{
		return JpsAMCopsMI.class.getName();
	}

	public void init_juniJpsIndex()
	{
		juniJpsIndex = 0;
	}

	/**
	 * Returns the field that init_juniJpsIndex sets, rather than reading the index through the
	 * interface.
	 */
	public int get_juniJpsIndex()
	{
		return juniJpsIndex;
	}

	public void init_juniJpsAmConnAddress()
	{
	}

	public void init_juniJpsAmConnPort()
	{
	}

}

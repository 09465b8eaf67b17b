/*
 * Binds AM table rows to the JpsAMInterfaceMI management interface. A static initializer pairs the
 * two connection counters with MI member names and passes them, with a map shared by all
 * instances, to extractMIMembers; getMIGettersMap returns that map. The index getter is overridden
 * to return a field set to 0 instead of calling miget.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.JpsAMInterfaceMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsAmEntryImpl extends JuniJpsAmEntry
{

	private static Map miGettersMap = null;

	static {
		miGettersMap = new HashMap();
		String[][] mibToMIGetter = {
			{ "juniJpsAmConnectionsOpened", "connectionsOpened" },
			{ "juniJpsAmConnectionsClosed", "connectionsClosed" },
		};
		extractMIMembers(JpsAMInterfaceMI.class, miGettersMap, mibToMIGetter);
	}

	public Map getMIGettersMap()
	{
		return miGettersMap;
	}

	public JuniJpsAmEntryImpl( ManagementInterface mi, String componentName, String miName )
	{
		super( mi, componentName, miName );
	}

	public String getMIName()
	{
		return JpsAMInterfaceMI.class.getName();
	}

	public void init_juniJpsIndex()
	{
		juniJpsIndex = 0;
	}

	public int get_juniJpsIndex()
	{
		return juniJpsIndex;
	}

}

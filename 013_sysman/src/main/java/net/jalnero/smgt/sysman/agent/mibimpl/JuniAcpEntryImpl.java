package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * <p>
 * The JuniAcpEntryImpl class.
 * </p>
 */
public class JuniAcpEntryImpl extends JuniAcpEntry
{
	private static Map miGettersMap; /* Map of MI Getters */

	// The AcpMI class, loaded on first use.
	static java.lang.Class acpMIClass;

	/**
	 * Runs once, when the class loads. Each row pairs a MIB column name with an MI getter name,
	 * and extractMIMembers relies on that naming.
	 */
	static
	{
		// Initialize the MBean_Getters map and extract the MBean members
		miGettersMap = new HashMap();

		// Directory MIB variables to MBean attributes mapping.
		// Keep two arrays for each row:
		// * mib variable name, mbean getter name,
		// It is mandatory to follow the convention "mib variable name"
		// "mbean_getter" "get_" + "mbean_getter", to use extractMIMembers
		String[][] mibeanGetterNames = {

		{ "juniAcpUpTime", "upTime" },
				{ "juniAcpThreads", "numberThreads" },
				{ "juniAcpHeapLimit", "heapLimit" },
				{ "juniAcpHeapUsed", "heapUsed" },
				{ "juniAcpIntfTrackingEvents", "numberInterfaceTrackingEvents" },
				{ "juniAcpIgnoredTrackingEvents", "numberIgnoredTrackingEvents" },
				{ "juniAcpCongestionPoints", "numberCongestionPoints" },
				{ "juniAcpVirtualRouters", "numberVirtualRouters" },
				{ "juniAcpCPUpdateRcvd", "numberCongestionPointRemoteUpdateReceived" },
				{ "juniAcpUserUpdateRcvd", "numberUserRemoteUpdateReceived" },
				{ "juniAcpCPActiveUpdate", "numberCongestionPointRemoteUpdate" },
				{ "juniAcpUserActiveUpdate", "numberUserRemoteUpdate" },
				{ "juniAcpFilteredUpdate", "numberFilteredRemoteUpdate" },
				{ "juniAcpReadyToSyncRcvd", "numberReadyToSync" },
				{ "juniAcpSyncCompletedRcvd", "numberSyncComplete" },
				{ "juniAcpSyncEventsRcvd", "numberSyncEvents" },
				{ "juniAcpOutOfSyncSent", "numberOutOfSync" },
				{ "juniAcpRedundState", "master" } };

		// The MI class has to be resolved before its members can be extracted.
		initializeMIClass();

		/*
		 * Fill the miGettersMap map with the MIB members of getter type, entry.
		 * These MIB members are the same as those selected in the MIB table(s)
		 * that use this class as an entry, but, they are usually only
		 * instantiated in the miGettersMap and are not directly accessed by the
		 * SNMP AgentX.
		 */
		extractMIMembers(acpMIClass, miGettersMap, mibeanGetterNames);
	}

	/**
	 * Returns MI_Getters Map associated with this get_ methods.
	 * 
	 * @return MI_Getters Map associated with this get_ methods.
	 */
	public Map getMIGettersMap()
	{
		return miGettersMap;
	}

	/**
	 * Returns the name of the MI class backing this entry.
	 */
	public String getMIName()
	{
		initializeMIClass();
		return acpMIClass.getName();
	}

	/**
	 * Initializes the entry index to 0.
	 */
	public void init_juniAcpIndex()
	{
		// This table has a single row, so the index is always 0.
		this.juniAcpIndex = 0;
	}

	/**
	 * Returns juniAcpIndex The entry index.
	 * 
	 * @return The entry index.
	 */
	public int get_juniAcpIndex()
	{
		return this.juniAcpIndex;
	}

	/**
	 * Returns the used heap as a rounded percentage of the heap limit.
	 */
	public long getPercentageHeapUsed()
	{
		// Both values become double so the division is not integer division. For example, used 300
		// and limit 1024 give 29.296875, which rounds to 29.
		double heapLimit = this.get_juniAcpHeapLimit();
		double heapUsed = this.get_juniAcpHeapUsed();
		// A limit of 0 makes the quotient infinite, or NaN when used is also 0. Math.round then
		// gives Long.MAX_VALUE or 0.
		double quotient = (heapUsed / heapLimit) * 100;
		if (MibTrace.debug.isActive())
		{
			debug("" + quotient);
		}
		// Math.round rounds halves up, so 49.5 becomes 50.
		long percent = Math.round(quotient);
		if (MibTrace.debug.isActive())
		{
			debug("" + percent);
		}
		return percent;
	}

	// Loads the acpMIClass variable if not yet done.
	private static void initializeMIClass()
	{
		if (acpMIClass == null)
		{
			// The array descriptor is loaded, and loadClass returns its component type, which is
			// the AcpMI class itself.
			acpMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AcpMI;", false);
		}
	}

	// Loads the named class; unless wantArray is set, the component type of
	// the named array class is returned.
	static java.lang.Class loadClass(java.lang.String className, boolean wantArray)
	{
		try
		{
			java.lang.Class clas = java.lang.Class.forName(className);
			if (!wantArray)
			{
				clas = clas.getComponentType();
			}
			return clas;
		}
		catch (ClassNotFoundException ex)
		{
			// The checked ClassNotFoundException is turned into an Error, and the original
			// exception is kept as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Creates a new JuniAcpEntryImpl instance.
	 * 
	 * @param mi
	 *            The mibean_support instance.
	 * @param componentName
	 *            The mibean object name.
	 * @param miName
	 *            The MBean name.
	 */
	public JuniAcpEntryImpl(ManagementInterface mi, String componentName,
			String miName)
	{
		super(mi, componentName, miName);
	}

}

package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * <p>
 * The JuniAcpDataMgrEntryImpl class.
 * </p>
 */
public class JuniAcpDataMgrEntryImpl extends JuniAcpDataMgrEntry
{
	private static Map miGettersMap; /*
										 * Map of SDX MIBean Getters associated
										 * with this get_ methods
										 */

	// The AcpDataManagerMI class, loaded on first use.
	static java.lang.Class acpDataManagerMIClass;

	/**
	 * Runs once, when the class loads. Each row pairs a MIB column name with an MI getter name.
	 * extractMIMembers relies on that naming, so a misspelled getter breaks the lookup for that
	 * column.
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
		{ "juniAcpDataMgrUsersRead", "numberUsersRead" },
				{ "juniAcpDataMgrServicesRead", "numberServiceRead" },
				{ "juniAcpDataMgrCPsRead", "numberCongestionPointRead" },
				{ "juniAcpDataMgrCPProfilesRead", "numberCongestionPointProfileRead" },
				{ "juniAcpDataMgrCPObjectsRead", "numberCongestionPointObjectRead" } };

		// The MI class has to be resolved before its members can be extracted.
		initializeMIClass();

		/*
		 * Fill the miGettersMap map with the MIB members of getter type, entry.
		 * These MIB members are the same as those selected in the MIB table(s)
		 * that use this class as an entry, but, they are usually only
		 * instantiated in the miGettersMap and are not directly accessed by the
		 * SNMP AgentX.
		 */
		extractMIMembers(acpDataManagerMIClass, miGettersMap, mibeanGetterNames);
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
		// Calling this again is harmless: the class is only loaded while the field is still null.
		initializeMIClass();
		return acpDataManagerMIClass.getName();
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

	// Loads the acpDataManagerMIClass variable if not yet done.
	private static void initializeMIClass()
	{
		if (acpDataManagerMIClass == null)
		{
			// The array descriptor is loaded, and loadClass then returns its component type, which
			// is the MI class itself.
			acpDataManagerMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.AcpDataManagerMI;",
					false);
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
	 * Creates a new JuniAcpDataMgrEntryImpl instance.
	 * 
	 * @param mi
	 *            The mibean_support instance.
	 * @param componentName
	 *            The mibean object name.
	 * @param miName
	 *            The MBean name.
	 */
	public JuniAcpDataMgrEntryImpl(ManagementInterface mi, String componentName,
			String miName)
	{
		super(mi, componentName, miName);
	}

}

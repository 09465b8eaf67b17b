package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * <p>
 * The JuniAcpDataMgrEntry class.
 * </p>
 */
public abstract class JuniAcpDataMgrEntry extends MIBaseEntry
{
	/**
	 * indexNames used to initialize in the Entry subclasses.
	 */
	public static final String[] indexNames = new String[] { "juniAcpIndex" };

	/**
	 * Set by the subclass in init_juniAcpIndex. It forms the instance part of every column OID.
	 */
	protected int juniAcpIndex;

	/**
	 * Returns the names of the index columns.
	 */
	public String[] getIndexNames()
	{
		return indexNames;
	}

	/**
	 * Appends the entry index to the instance OID.
	 */
	public void constructOID()
	{
		// The index becomes the OID suffix, so an index of 0 gives a row instance of .0.
		instance.append(get_juniAcpIndex());
	}

	/**
	 * Initializes the entry index.
	 */
	public abstract void init_juniAcpIndex();

	/**
	 * Returns juniAcpIndex The entry index.
	 * 
	 * @return The entry index.
	 */
	public int get_juniAcpIndex()
	{
		// By default the index is read from the MI. Subclasses that keep a fixed index override
		// this to return the field.
		return miget("juniAcpIndex", "INTEGER").intValue();
	}

	/**
	 * Returns juniAcpDataMgrUsersRead The number of Users read during
	 * initialization.
	 * 
	 * @return The number of Users read during initialization.
	 */
	public long get_juniAcpDataMgrUsersRead()
	{
		// Counter32 values run up to 4294967295, which is past the int range, so all counters are
		// returned as long.
		return miget("juniAcpDataMgrUsersRead", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpDataMgrServicesRead The number of Services read during
	 * initialization.
	 * 
	 * @return The number of Services read during initialization.
	 */
	public long get_juniAcpDataMgrServicesRead()
	{
		return miget("juniAcpDataMgrServicesRead", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpDataMgrCPsRead The number of Congestion Points read during
	 * initialization.
	 * 
	 * @return The number of Congestion Points read during initialization.
	 */
	public long get_juniAcpDataMgrCPsRead()
	{
		return miget("juniAcpDataMgrCPsRead", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpDataMgrCPProfilesRead The number of Congestion Point
	 * Profile read during initialization.
	 * 
	 * @return The number of Congestion Point Profile read during
	 *         initialization.
	 */
	public long get_juniAcpDataMgrCPProfilesRead()
	{
		return miget("juniAcpDataMgrCPProfilesRead", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpDataMgrCPObjectsRead The number of Congestion Point
	 * Objects read during initialization.
	 * 
	 * @return The number of Congestion Point Objects read during
	 *         initialization.
	 */
	public long get_juniAcpDataMgrCPObjectsRead()
	{
		return miget("juniAcpDataMgrCPObjectsRead", "COUNTER32").longValue();
	}

	/**
	 * Creates a new JuniAcpDataMgrEntry instance.
	 * 
	 * @param mi
	 *            The mibean_support instance.
	 * @param componentName
	 *            The mibean object name.
	 * @param miName
	 *            The MBean name.
	 */
	public JuniAcpDataMgrEntry(ManagementInterface mi, String componentName,
			String miName)
	{
		super(mi, componentName, miName);
	}
}

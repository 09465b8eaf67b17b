package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * <p>
 * The JuniAcpEntry class.
 * </p>
 */
public abstract class JuniAcpEntry extends MIBaseEntry
{
	/**
	 * indexNames used to initialize in the Entry subclasses.
	 */
	public static final String[] indexNames = new String[] { "juniAcpIndex" };

	/**
	 * Set by the subclass in init_juniAcpIndex. Used as the row instance in the OID.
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
		// By default the index is read from the MI. JuniAcpEntryImpl overrides this to return the
		// field.
		return miget("juniAcpIndex", "INTEGER").intValue();
	}

	/**
	 * Returns juniAcpUpTime Time since MI bean creation.
	 * 
	 * @return Time since MI bean creation.
	 */
	public long get_juniAcpUpTime()
	{
		// TimeTicks count hundredths of a second and can exceed the int range, so the value is
		// returned as long.
		return miget("juniAcpUpTime", "TIMETICKS").longValue();
	}

	/**
	 * Returns juniAcpThreads The number of threads currently running.
	 * 
	 * @return The number of threads currently running.
	 */
	public long get_juniAcpThreads()
	{
		// Gauge32 values run up to 4294967295, which is past the int range, so the value is
		// returned as long.
		return miget("juniAcpThreads", "GAUGE32").longValue();
	}

	/**
	 * Returns juniAcpHeapLimit The heap limit.
	 * 
	 * @return The heap limit.
	 */
	public int get_juniAcpHeapLimit()
	{
		// Heap limit is read as INTEGER into an int, while heap used is a long Gauge32. Both feed
		// the percentage in JuniAcpEntryImpl.
		return miget("juniAcpHeapLimit", "INTEGER").intValue();
	}

	/**
	 * Returns juniAcpHeapUsed The used heap.
	 * 
	 * @return The used heap.
	 */
	public long get_juniAcpHeapUsed()
	{
		return miget("juniAcpHeapUsed", "GAUGE32").longValue();
	}

	/**
	 * Returns juniAcpIntfTrackingEvents The number of interface tracking events
	 * received from ispmd.
	 * 
	 * @return The number of interface tracking events received from ispmd.
	 */
	public long get_juniAcpIntfTrackingEvents()
	{
		// Counter32 values run up to 4294967295, so every counter getter below returns long.
		return miget("juniAcpIntfTrackingEvents", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpIgnoredTrackingEvents The number of ignored tracking event
	 * from interface tracker.
	 * 
	 * @return The number of ignored tracking event from interface tracker.
	 */
	public long get_juniAcpIgnoredTrackingEvents()
	{
		return miget("juniAcpIgnoredTrackingEvents", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpCongestionPoints Number of Congestion Points stored.
	 * 
	 * @return Number of Congestion Points stored.
	 */
	public long get_juniAcpCongestionPoints()
	{
		return miget("juniAcpCongestionPoints", "GAUGE32").longValue();
	}

	/**
	 * Returns juniAcpVirtualRouters Number of Virtual Routes stored.
	 * 
	 * @return Number of Virtual Routes stored.
	 */
	public long get_juniAcpVirtualRouters()
	{
		return miget("juniAcpVirtualRouters", "GAUGE32").longValue();
	}

	/**
	 * Returns juniAcpCPUpdateRcvd Number of Remote Congestion Point Update
	 * Received counter.
	 * 
	 * @return Number of Remote Congestion Point Update Received counter.
	 */
	public long get_juniAcpCPUpdateRcvd()
	{
		return miget("juniAcpCPUpdateRcvd", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpUserUpdateRcvd Number of Remote User Update Received
	 * counter.
	 * 
	 * @return Number of Remote User Update Received counter.
	 */
	public long get_juniAcpUserUpdateRcvd()
	{
		return miget("juniAcpUserUpdateRcvd", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpCPActiveUpdate Number of Active Congestion Point Update
	 * counter.
	 * 
	 * @return Number of Active Congestion Point Update counter.
	 */
	public long get_juniAcpCPActiveUpdate()
	{
		return miget("juniAcpCPActiveUpdate", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpUserActiveUpdate Number of Active User Update counter.
	 * 
	 * @return Number of Active User Update counter.
	 */
	public long get_juniAcpUserActiveUpdate()
	{
		return miget("juniAcpUserActiveUpdate", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpFilteredUpdate Number of filtered received update counter.
	 * 
	 * @return Number of filtered received update counter.
	 */
	public long get_juniAcpFilteredUpdate()
	{
		return miget("juniAcpFilteredUpdate", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpReadyToSyncRcvd Number of Ready To Sync counter.
	 * 
	 * @return Number of Ready To Sync counter.
	 */
	public long get_juniAcpReadyToSyncRcvd()
	{
		return miget("juniAcpReadyToSyncRcvd", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpSyncCompletedRcvd Number of Synchronization Completed
	 * counter.
	 * 
	 * @return Number of Synchronization Completed counter.
	 */
	public long get_juniAcpSyncCompletedRcvd()
	{
		return miget("juniAcpSyncCompletedRcvd", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpSyncEventsRcvd Number of Synchronization Events counter.
	 * 
	 * @return Number of Synchronization Events counter.
	 */
	public long get_juniAcpSyncEventsRcvd()
	{
		return miget("juniAcpSyncEventsRcvd", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpOutOfSyncSent Number of Out Of Sync Messages sent counter.
	 * 
	 * @return Number of Out Of Sync Messages sent counter.
	 */
	public long get_juniAcpOutOfSyncSent()
	{
		return miget("juniAcpOutOfSyncSent", "COUNTER32").longValue();
	}

	/**
	 * Returns juniAcpRedundState master state. 1: in master state 2 : not in
	 * master state
	 * 
	 * @return master state.
	 */
	public int get_juniAcpRedundState()
	{
		// Filled from the MI getter paired with this column in JuniAcpEntryImpl, "master".
		return miget("juniAcpRedundState", "INTEGER").intValue();
	}

	/**
	 * Creates a new JuniAcpEntry instance.
	 * 
	 * @param mi
	 *            The mibean_support instance.
	 * @param componentName
	 *            The mibean object name.
	 * @param miName
	 *            The MBean name.
	 */
	public JuniAcpEntry(ManagementInterface mi, String componentName,
			String miName)
	{
		super(mi, componentName, miName);
	}
}

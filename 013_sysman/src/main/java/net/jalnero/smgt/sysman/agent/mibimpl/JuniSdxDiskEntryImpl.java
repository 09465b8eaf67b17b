/*
 * Serves live disk data for a row. The three key getters return the stored keys, while every other
 * getter looks up the matching DiskInfoEntry in the JuniSdxDiskTableImpl singleton and reads one
 * property from it. Boolean properties go through EnumTruthValue.fromBoolean, so they leave as int
 * truth values.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.agent.tc.EnumTruthValue;

public class JuniSdxDiskEntryImpl extends JuniSdxDiskEntry
{
	public int get_juniSdxDiskChannel()
	{
		return juniSdxDiskChannel;
	}

	public int get_juniSdxDiskId()
	{
		return juniSdxDiskId;
	}

	public int get_juniSdxDiskLogicalUnit()
	{
		return juniSdxDiskLogicalUnit;
	}

	public long get_juniSdxDiskSize()
	{
		return getDiskInfo().getDiskSize();
	}

	public long get_juniSdxDiskBlockSize()
	{
		return getDiskInfo().getDiskBlockSize();
	}

	public byte[] get_juniSdxDiskUsage()
	{
		return getDiskInfo().getDiskUsage().getBytes();
	}

	public int get_juniSdxDiskShared()
	{
		return EnumTruthValue.fromBoolean( getDiskInfo().isDiskShared() );
	}

	public long get_juniSdxDiskRate()
	{
		return getDiskInfo().getDiskRate();
	}

	public int get_juniSdxDiskSMARTCapable()
	{
		return EnumTruthValue.fromBoolean( getDiskInfo().isDiskSMARTCapable() );
	}

	public int get_juniSdxDiskSMARTMIRE()
	{
		return getDiskInfo().getDiskSMARTMIRE();
	}

	public int get_juniSdxDiskSMARTExceptionCtrl()
	{
		return EnumTruthValue.fromBoolean( getDiskInfo().isDiskSMARTExceptionCtrl() );
	}

	public int get_juniSdxDiskSMARTPerfEnabled()
	{
		return EnumTruthValue.fromBoolean( getDiskInfo().isDiskSMARTPerfEnabled() );
	}

	public long get_juniSdxDiskErrorCount()
	{
		return getDiskInfo().getDiskErrorCount();
	}

	/**
	 * Runs a fresh lookup by channel, id and unit on each getter call, so the entry caches no disk
	 * data, and values read in one request can come from separate lookups.
	 */
	private final JuniSdxDiskTableImpl.DiskInfoEntry getDiskInfo()
	{
		JuniSdxDiskTableImpl table = JuniSdxDiskTableImpl.getInstance();
		return table.getDiskInfoEntry( juniSdxDiskChannel, juniSdxDiskId, juniSdxDiskLogicalUnit );
	}

	public JuniSdxDiskEntryImpl( int juniSdxDiskChannel, int juniSdxDiskId, int juniSdxDiskLogicalUnit )
	{
		super( juniSdxDiskChannel, juniSdxDiskId, juniSdxDiskLogicalUnit );
	}
}

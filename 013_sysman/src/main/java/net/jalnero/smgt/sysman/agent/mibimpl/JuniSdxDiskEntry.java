/*
 * Holds one row of a disk table keyed by three integers: channel, id and logical unit. The
 * constructor zeroes every column, stores the three keys and appends them to the inherited
 * instance suffix. The getters simply return the stored fields, so a plain entry reports zeros and
 * an empty usage array until a subclass overrides them.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;

public class JuniSdxDiskEntry extends AgentXEntry
{
	protected	int	juniSdxDiskChannel;
	protected	int	juniSdxDiskId;
	protected	int	juniSdxDiskLogicalUnit;
	protected	long	juniSdxDiskSize;
	protected	long	juniSdxDiskBlockSize;
	protected	byte[]	juniSdxDiskUsage;
	protected	int	juniSdxDiskShared;
	protected	long	juniSdxDiskRate;
	protected	int	juniSdxDiskSMARTCapable;
	protected	int	juniSdxDiskSMARTMIRE;
	protected	int	juniSdxDiskSMARTExceptionCtrl;
	protected	int	juniSdxDiskSMARTPerfEnabled;
	protected	long	juniSdxDiskErrorCount;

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
		return juniSdxDiskSize;
	}
	public long get_juniSdxDiskBlockSize()
	{
		return juniSdxDiskBlockSize;
	}
	public byte[] get_juniSdxDiskUsage()
	{
		return juniSdxDiskUsage;
	}
	public int get_juniSdxDiskShared()
	{
		return juniSdxDiskShared;
	}
	public long get_juniSdxDiskRate()
	{
		return juniSdxDiskRate;
	}
	public int get_juniSdxDiskSMARTCapable()
	{
		return juniSdxDiskSMARTCapable;
	}
	public int get_juniSdxDiskSMARTMIRE()
	{
		return juniSdxDiskSMARTMIRE;
	}
	public int get_juniSdxDiskSMARTExceptionCtrl()
	{
		return juniSdxDiskSMARTExceptionCtrl;
	}
	public int get_juniSdxDiskSMARTPerfEnabled()
	{
		return juniSdxDiskSMARTPerfEnabled;
	}
	public long get_juniSdxDiskErrorCount()
	{
		return juniSdxDiskErrorCount;
	}

	/**
	 * Usage starts as an empty array rather than null, so a plain entry still yields an empty
	 * OCTETSTRING value.
	 */
	private final void initFields()
	{
		juniSdxDiskChannel = 0;
		juniSdxDiskId = 0;
		juniSdxDiskLogicalUnit = 0;
		juniSdxDiskSize = 0;
		juniSdxDiskBlockSize = 0;
		juniSdxDiskUsage = new byte[0];
		juniSdxDiskShared = 0;
		juniSdxDiskRate = 0;
		juniSdxDiskSMARTCapable = 0;
		juniSdxDiskSMARTMIRE = 0;
		juniSdxDiskSMARTExceptionCtrl = 0;
		juniSdxDiskSMARTPerfEnabled = 0;
		juniSdxDiskErrorCount = 0;
	}

	public JuniSdxDiskEntry( int juniSdxDiskChannel, int juniSdxDiskId, int juniSdxDiskLogicalUnit )
	{
		// initFields has to run first; if it ran after the assignments below, it would reset the
		// three keys to 0.
		initFields();
		this.juniSdxDiskChannel = juniSdxDiskChannel;
		this.juniSdxDiskId = juniSdxDiskId;
		this.juniSdxDiskLogicalUnit = juniSdxDiskLogicalUnit;

		// The order matters: the suffix becomes channel.id.unit, so channel 0, id 2, unit 1 gives
		// 0.2.1 after the column number in each OID.
		instance.append( juniSdxDiskChannel );
		instance.append( juniSdxDiskId );
		instance.append( juniSdxDiskLogicalUnit );
	}
}

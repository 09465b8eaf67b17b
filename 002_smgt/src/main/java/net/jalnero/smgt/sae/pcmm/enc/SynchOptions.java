/*
 * Carries two single-byte fields of a Synch-Request, read and written in the same order, report
 * type first.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Synch-Options: the report type and the synch type (full or incremental) of a Synch-Request. */
public class SynchOptions extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 18);

	private byte reportType;
	private byte synchType;

	public SynchOptions()
	{
		super(18, 1);
	}

	public SynchOptions(byte reportType, byte synchType)
	{
		this();
		this.reportType = reportType;
		this.synchType = synchType;
	}

	public byte getReportType()
	{
		return reportType;
	}

	public byte getSynchType()
	{
		return synchType;
	}

	public void read(ByteBuffer bb, int length)
	{
		// Reads only the two field bytes; length is not consulted.
		reportType = bb.get();
		synchType = bb.get();
	}

	protected void writeBody(ByteBuffer bb)
	{
		// The two fields are followed by two zero bytes, so the written body takes 4 bytes.
		bb.put(reportType).put(synchType).putShort((short) 0);
	}

	public String toString()
	{
		return "SynchOptions(reportType=" + reportType + ", synchType=" + synchType + ")";
	}
}

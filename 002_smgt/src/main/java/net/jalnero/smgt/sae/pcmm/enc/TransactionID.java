/*
 * Pairs a transaction number with a command type, each a 16-bit field with the transaction number
 * first in both read and writeBody; equality needs both to match.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Transaction-ID: the transaction number and the gate command type of a message. */
public class TransactionID extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 1);

	private short transId;
	private short commandType;

	public TransactionID()
	{
		super(1, 1);
	}

	public TransactionID(short transId, short commandType)
	{
		this();
		this.transId = transId;
		this.commandType = commandType;
	}

	public short getTransId()
	{
		return transId;
	}

	public short getCommandType()
	{
		return commandType;
	}

	public void read(ByteBuffer bb, int length)
	{
		transId = bb.getShort();
		commandType = bb.getShort();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putShort(transId).putShort(commandType);
	}

	public boolean equals(Object o)
	{
		return o instanceof TransactionID && ((TransactionID) o).transId == transId && ((TransactionID) o).commandType == commandType;
	}

	public int hashCode()
	{
		// Packs transId into the upper 16 bits and the masked commandType into the lower; transId
		// 1 with commandType -1 gives 0x1FFFF, the mask keeping -1 from filling the upper half.
		return (transId << 16) | (commandType & 0xFFFF);
	}

	public String toString()
	{
		return "TransactionID(transId=" + transId + ", commandType=" + commandType + ")";
	}
}

package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "IdxPair"
 */

public final class IdxPair
	implements org.omg.CORBA.portable.IDLEntity
{
	/**
	 * Sent as IDL unsigned long. Values above Integer.MAX_VALUE read as negative.
	 */
	public int subIdx;
	public int svcIdx;
	
	public IdxPair()
	{
	}
	public IdxPair(int subIdx, int svcIdx)
	{
		this.subIdx = subIdx;
		this.svcIdx = svcIdx;
	}
}

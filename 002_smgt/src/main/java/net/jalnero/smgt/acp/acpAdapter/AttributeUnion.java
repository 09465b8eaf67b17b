/*
 * Holds exactly one of five typed values, with the discriminator recording which one. Each setter
 * stores its value and switches the discriminator. Each getter throws BAD_OPERATION unless the
 * discriminator matches its own kind. AttributeUnionHelper reads and writes this object on CORBA
 * streams by switching on the same discriminator.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class AttributeUnion implements org.omg.CORBA.portable.IDLEntity
	{
	/**
	 * Null until a setter runs; when another setter switches it, the value fields set earlier keep
	 * their old contents.
	 */
	private RemoteUpdateAttributeType __d;
	private long __longLongVal;
	private String __stringVal;
	private CongestionPointState __congestionPointStateVal;
	private int __longVal;
	private byte[] __opaqueVal;

	public AttributeUnion()
		{
		}

	public RemoteUpdateAttributeType discriminator()
		{
		return __d;
		}

	public long longLongVal()
		{
		// Identity comparison works because the discriminator only ever holds the shared constants
		// of RemoteUpdateAttributeType.
		if (__d != RemoteUpdateAttributeType.PAT_LONG_LONG)
			throw new org.omg.CORBA.BAD_OPERATION();
		return __longLongVal;
		}

	public void longLongVal(long value)
		{
		__d = RemoteUpdateAttributeType.PAT_LONG_LONG;
		__longLongVal = value;
		}

	public String stringVal()
		{
		if (__d != RemoteUpdateAttributeType.PAT_STRING)
			throw new org.omg.CORBA.BAD_OPERATION();
		return __stringVal;
		}

	public void stringVal(String value)
		{
		__d = RemoteUpdateAttributeType.PAT_STRING;
		__stringVal = value;
		}

	public CongestionPointState congestionPointStateVal()
		{
		if (__d != RemoteUpdateAttributeType.PAT_STATE)
			throw new org.omg.CORBA.BAD_OPERATION();
		return __congestionPointStateVal;
		}

	public void congestionPointStateVal(CongestionPointState value)
		{
		__d = RemoteUpdateAttributeType.PAT_STATE;
		__congestionPointStateVal = value;
		}

	public int longVal()
		{
		if (__d != RemoteUpdateAttributeType.PAT_LONG)
			throw new org.omg.CORBA.BAD_OPERATION();
		return __longVal;
		}

	public void longVal(int value)
		{
		__d = RemoteUpdateAttributeType.PAT_LONG;
		__longVal = value;
		}

	public byte[] opaqueVal()
		{
		if (__d != RemoteUpdateAttributeType.PAT_OPAQUE)
			throw new org.omg.CORBA.BAD_OPERATION();
		return __opaqueVal;
		}

	public void opaqueVal(byte[] value)
		{
		__d = RemoteUpdateAttributeType.PAT_OPAQUE;
		__opaqueVal = value;
		}
	}

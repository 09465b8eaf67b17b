package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL exception "UnknownMessageId".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class UnknownMessageId
	extends org.omg.CORBA.UserException
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public UnknownMessageId()
	{
		super(net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.id());
	}

	public UnknownMessageId(String value)
	{
		super(value);
	}
}

package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL exception "UnknownDestination".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class UnknownDestination
	extends org.omg.CORBA.UserException
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public UnknownDestination()
	{
		super(net.jalnero.smgt.diameter.diameterSvr.UnknownDestinationHelper.id());
	}

	public UnknownDestination(String value)
	{
		super(value);
	}
}

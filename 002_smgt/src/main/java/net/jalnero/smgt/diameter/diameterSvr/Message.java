package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL struct "Message".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class Message
	implements org.omg.CORBA.portable.IDLEntity
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public Message(){}
	public int applicationId;
	public int commandFlagsAndCode;
	public int hopByHopId;
	public int endToEndId;
	public byte[] avps;
	public Message(int applicationId, int commandFlagsAndCode, int hopByHopId, int endToEndId, byte[] avps)
	{
		this.applicationId = applicationId;
		this.commandFlagsAndCode = commandFlagsAndCode;
		this.hopByHopId = hopByHopId;
		this.endToEndId = endToEndId;
		this.avps = avps;
	}
}

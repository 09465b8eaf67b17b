package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL struct "ClientInfo".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class ClientInfo
	implements org.omg.CORBA.portable.IDLEntity
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public ClientInfo(){}
	public java.lang.String deviceName = "";
	public java.lang.String hostName = "";
	public ClientInfo(java.lang.String deviceName, java.lang.String hostName)
	{
		this.deviceName = deviceName;
		this.hostName = hostName;
	}
}

package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL struct "HostRealm".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class HostRealm
	implements org.omg.CORBA.portable.IDLEntity
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public HostRealm(){}
	public java.lang.String host = "";
	public java.lang.String realm = "";
	public HostRealm(java.lang.String host, java.lang.String realm)
	{
		this.host = host;
		this.realm = realm;
	}
}

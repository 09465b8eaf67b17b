package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL struct "JsrcInfo".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class JsrcInfo
	implements org.omg.CORBA.portable.IDLEntity
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public JsrcInfo(){}
	public java.lang.String jsrcName = "";
	public java.lang.String jsrcType = "";
	public java.lang.String hostName = "";
	public JsrcInfo(java.lang.String jsrcName, java.lang.String jsrcType, java.lang.String hostName)
	{
		this.jsrcName = jsrcName;
		this.jsrcType = jsrcType;
		this.hostName = hostName;
	}
}

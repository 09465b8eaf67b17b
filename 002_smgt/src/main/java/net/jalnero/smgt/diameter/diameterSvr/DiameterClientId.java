/*
 * Holds a CORBA union tagged by a short. Tag 0 carries a ClientInfo, tag 1 carries a JsrcInfo, and
 * any other tag carries nothing. Setters switch the tag, and getters throw BAD_OPERATION when the
 * tag does not match.
 */
package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL union "DiameterClientId".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public final class DiameterClientId
	implements org.omg.CORBA.portable.IDLEntity
{
	/**
	 * A new instance has tag 0, so client() returns null until a setter runs.
	 */
	private short discriminator;
	private net.jalnero.smgt.diameter.diameterSvr.ClientInfo client;
	private net.jalnero.smgt.diameter.diameterSvr.JsrcInfo jsrc;

	public DiameterClientId ()
	{
	}

	public short discriminator ()
	{
		return discriminator;
	}

	public net.jalnero.smgt.diameter.diameterSvr.ClientInfo client ()
	{
		if (discriminator != 0)
			throw new org.omg.CORBA.BAD_OPERATION();
		return client;
	}

	public void client (net.jalnero.smgt.diameter.diameterSvr.ClientInfo _x)
	{
		discriminator = 0;
		// The jsrc field keeps its old value, but the tag check hides it.
		client = _x;
	}

	public net.jalnero.smgt.diameter.diameterSvr.JsrcInfo jsrc ()
	{
		if (discriminator != 1)
			throw new org.omg.CORBA.BAD_OPERATION();
		return jsrc;
	}

	public void jsrc (net.jalnero.smgt.diameter.diameterSvr.JsrcInfo _x)
	{
		discriminator = 1;
		jsrc = _x;
	}

	public void __default ()
	{
		discriminator = 2;
	}
	/**
	 * Tags 0 and 1 are refused because they name real branches. For example, __default((short)5)
	 * sets tag 5.
	 */
	public void __default (short _discriminator)
	{
		if(  _discriminator == 0 || _discriminator == 1 )
			throw new org.omg.CORBA.BAD_PARAM( "Illegal value is used in __default method", 34, org.omg.CORBA.CompletionStatus.COMPLETED_NO );

		discriminator = _discriminator;
	}
}

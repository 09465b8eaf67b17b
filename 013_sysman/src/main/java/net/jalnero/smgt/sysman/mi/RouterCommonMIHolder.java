package net.jalnero.smgt.sysman.mi;

/**
*	Generated from IDL interface "RouterCommonMI".
*	<p>
*	   <b>interface</b>:	RouterCommonMI
*	   <br>
*	   <b>in module</b>:		net.jalnero.smgt.sysman.mi
*	<p>
* <pre>
* interface RouterCommonMI : ManagementInterface {
* 	readonly attribute unsigned long    serverPort;
* 	readonly attribute string           serverAddress;
*     readonly attribute unsigned long       numberCurrentConnections;
* 	readonly attribute unsigned long       numberOpenRequests;
* 	readonly attribute unsigned long       numberCloseRequests;
* 	readonly attribute unsigned long       driverType;
* 	readonly attribute unsigned long       numberConnectionsAccepted;
* 	readonly attribute unsigned long       timeSinceLastRedirect;
* };
* </pre>
*/

public final class RouterCommonMIHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Carries the reference for out and inout parameters. Stays null until assigned or filled by
	 * _read.
	 */
	public RouterCommonMI 	value;

	public RouterCommonMIHolder ()
	{
	}

	public RouterCommonMIHolder( RouterCommonMI initial )
	{
		this.value = initial;
	}

	public final org.omg.CORBA.TypeCode _type()
	{
		return RouterCommonMIHelper.type();
	}

	public final void _read ( final org.omg.CORBA.portable.InputStream in )
	{
		// Replaces value with the reference read from the stream, or null for a nil reference.
		value = RouterCommonMIHelper.read( in );
	}

	public final void _write( final org.omg.CORBA.portable.OutputStream _out )
	{
		RouterCommonMIHelper.write( _out, value );
	}
}

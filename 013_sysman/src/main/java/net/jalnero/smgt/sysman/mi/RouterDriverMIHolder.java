package net.jalnero.smgt.sysman.mi;

/**
*	Generated from IDL interface "RouterDriverMI".
*	<p>
*	   <b>interface</b>:	RouterDriverMI
*	   <br>
*	   <b>in module</b>:		net.jalnero.smgt.sysman.mi
*	<p>
* <pre>
* interface RouterDriverMI : ManagementInterface {
* 	readonly attribute unsigned long    upTime;
* 	attribute unsigned long             shutdown;
*     readonly attribute unsigned long    numberAddNotificationRecv;
* 	readonly attribute unsigned long    numberChgNotificationRecv;
* 	readonly attribute unsigned long    numberDelNotificationRecv;
* 	readonly attribute unsigned long    numberManagedInterfaces;
* 	readonly attribute unsigned long    numberUserSessionsEstablished;
* 	readonly attribute unsigned long    numberUserSessionsRemoved;
* 	readonly attribute unsigned long    numberMsgSent;
* 	readonly attribute unsigned long    numberMsgErrors;
* 	readonly attribute unsigned long    numberMsgTimeouts;
* 	readonly attribute unsigned long    addNotificationHandleTime;
* 	readonly attribute unsigned long    chgNotificationHandleTime;
* 	readonly attribute unsigned long    delNotificationHandleTime;
* 	readonly attribute unsigned long    jobQueueTime;
* 	readonly attribute unsigned long    jobQueueAge;
* 	readonly attribute unsigned long    numberJobsAdded;
* 	readonly attribute unsigned long    numberJobsRemoved;
*     readonly attribute unsigned long    msgHandleTime;
* 	attribute unsigned long             useFailOverIpPort;
* 	attribute string                    failOverIP;
* 	attribute unsigned long             failOverPort;
* 	readonly attribute unsigned long    driverType;
* 	readonly attribute string           clientId;
* };
* </pre>
*/

public final class RouterDriverMIHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Holds the reference for out and inout parameters of this type. It is null until assigned or
	 * read.
	 */
	public RouterDriverMI 	value;

	/**
	 * Leaves value null. Set it by assignment or _read before calling _write.
	 */
	public RouterDriverMIHolder ()
	{
	}

	public RouterDriverMIHolder( RouterDriverMI initial )
	{
		this.value = initial;
	}

	/**
	 * Delegates to the helper, which builds a fresh TypeCode on each call.
	 */
	public final org.omg.CORBA.TypeCode _type()
	{
		return RouterDriverMIHelper.type();
	}

	public final void _read ( final org.omg.CORBA.portable.InputStream in )
	{
		// A nil reference on the stream sets value to null. A reference of another type makes
		// narrow throw BAD_PARAM, and value is left unchanged.
		value = RouterDriverMIHelper.read( in );
	}

	public final void _write( final org.omg.CORBA.portable.OutputStream _out )
	{
		// Writes whatever value currently holds, without checking it.
		RouterDriverMIHelper.write( _out, value );
	}
}

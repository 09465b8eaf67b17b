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
public interface RouterDriverMI
	extends net.jalnero.smgt.sysman.mi.RouterDriverMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
	{
	// (inherits operations from parent RouterDriverMIOperations )
}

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
public interface RouterCommonMI
	extends net.jalnero.smgt.sysman.mi.RouterCommonMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
	{
	// (inherits operations from parent RouterCommonMIOperations )
}

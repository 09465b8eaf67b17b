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
public interface RouterCommonMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{

	/**
	*  <pre>
	*  readonly attribute unsigned long serverPort
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int serverPort ( );

	/**
	*  <pre>
	*  readonly attribute string serverAddress
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	String serverAddress ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberCurrentConnections
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int numberCurrentConnections ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberOpenRequests
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int numberOpenRequests ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberCloseRequests
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int numberCloseRequests ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long driverType
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int driverType ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberConnectionsAccepted
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int numberConnectionsAccepted ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long timeSinceLastRedirect
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterCommonMI
	*/
	int timeSinceLastRedirect ( );

}

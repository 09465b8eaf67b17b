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
public interface RouterDriverMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{

	/**
	*  <pre>
	*  readonly attribute unsigned long upTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int upTime ( );

	/**
	*  <pre>
	*  attribute unsigned long shutdown
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int shutdown ( );
	
	/**
	 *  <pre>
	 *  attribute unsigned long shutdown
	 *  </pre>
	 *  <p>
	 *  Writable attributes for the RouterDriverMI
	 */
	void shutdown ( int value);
	
	/**
	 *  <pre>
	 *  attribute string failOverIP
	 *  </pre>
	 *  <p>
	 *  Writable attributes for the RouterDriverMI
	 */
	void failOverIP ( String ip);
	
	/**
	 *  <pre>
	 *  attribute string failOverIP
	 *  </pre>
	 *  <p>
	 *  Readable attributes for the RouterDriverMI
	 */
	String failOverIP ( );
	
	/**
	 *  <pre>
	 *  attribute unsigned long failOverPort
	 *  </pre>
	 *  <p>
	 *  Writable attributes for the RouterDriverMI
	 */
	void failOverPort ( int port);
	
	/**
	 *  <pre>
	 *  attribute unsigned long failOverPort
	 *  </pre>
	 *  <p>
	 *  Readable attributes for the RouterDriverMI
	 */
	int failOverPort ( );
	
	/**
	 *  <pre>
	 *  attribute unsigned long useFailOverIpPort
	 *  </pre>
	 *  <p>
	 *  Writable attributes for the RouterDriverMI
	 */
	void useFailOverIpPort ( int port);
	
	/**
	 *  <pre>
	 *  attribute unsigned long useFailOverIpPort
	 *  </pre>
	 *  <p>
	 *  Readable attributes for the RouterDriverMI
	 */
	int useFailOverIpPort ( );
	
	/**
	*  <pre>
	*  readonly attribute unsigned long numberAddNotificationRecv
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberAddNotificationRecv ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberChgNotificationRecv
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberChgNotificationRecv ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberDelNotificationRecv
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberDelNotificationRecv ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberManagedInterfaces
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberManagedInterfaces ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberUserSessionsEstablished
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberUserSessionsEstablished ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberUserSessionsRemoved
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberUserSessionsRemoved ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberMsgSent
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberMsgSent ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberMsgErrors
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberMsgErrors ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberMsgTimeouts
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberMsgTimeouts ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long addNotificationHandleTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int addNotificationHandleTime ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long chgNotificationHandleTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int chgNotificationHandleTime ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long delNotificationHandleTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int delNotificationHandleTime ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long jobQueueTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int jobQueueTime ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long jobQueueAge
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int jobQueueAge ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long numberJobsAdded
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberJobsAdded ( );
	
	/**
	*  <pre>
	*  readonly attribute unsigned long numberJobsRemoved
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int numberJobsRemoved ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long msgHandleTime
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int msgHandleTime ( );

	/**
	*  <pre>
	*  readonly attribute unsigned long driverType
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	int driverType ( );

	/**
	*  <pre>
	*  readonly attribute string clientId
	*  </pre>
	*  <p>
	*  Readable attributes for the RouterDriverMI
	*/
	String clientId ( );

}

/*
 * A scheduler job that applies one interface notification to a router driver. Depending on the
 * operation code given at construction, it creates a service activation point for the interface,
 * deletes a matching one, or only logs. runJob renames the worker thread after the router and
 * interface while the job runs, and passes the job and flow ages and elapsed times to the router
 * driver through its setters.
 */
package net.jalnero.smgt.sae.saeimpl;

import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.RouterDriverControl;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;

class SapNotificationJob extends Job
{
	private final int operation;
	private final RouterDriverControl router;
	private final ExtIntf interfaceRef;

	/**
	 * These are the operation codes runJob accepts; any other value raises AssertionError.
	 */
	static final int OP_CREATE_SAP = 0;
	static final int OP_DELETE_SAP = 1;
	static final int OP_NO_OP = 2;

	public void runJob() {
		Thread thisThread = Thread.currentThread();
		String tname = thisThread.getName();
		// A worker thread is named routerName-ifName while this job runs; the old name is set back
		// after the switch.
		thisThread.setName(router.getRouterName() + '-'
				+ interfaceLabel());
		long stime = System.currentTimeMillis();

		router.stop();
		router.setRetryCount((int)this.getAge());
		router.setMaxSessions((int)this.flow.getAge());
		switch (operation) {

		case OP_CREATE_SAP: {
			if (ExtInterfaceLogs.debugLog.isActive()) {
				ExtInterfaceLogs.debugLog.println("Starting CREATE_SAP Job for interface: "
								+ interfaceRef.getInterfaceName());
			}
			boolean success = true;
			try {
				success = router.attachInterface(interfaceRef);
			}
			catch (RouterException ex) {
				ExtInterfaceLogs.errorLog.println("Could not crate SAP: " + ex);
			}
			if (success) {
				router.reset();
				// Elapsed milliseconds since the job started, cast to int; e.g. a start at 1000
				// and a current time of 1250 give 250.
				router.setPriority((int)(System.currentTimeMillis() - stime));
			}
			else {
				router.flush();
				router.setLimit((int)(System.currentTimeMillis() - stime));
			} 
		}
			break;

		case OP_DELETE_SAP:{
			if (ExtInterfaceLogs.debugLog.isActive()) {
				ExtInterfaceLogs.debugLog.println("Starting DELETE_SAP Job for interface: "
								+ interfaceRef.getInterfaceName());
			}

			ServiceActivationPoint sap = router.getSAP(interfaceRef
					.getInterfaceName(), null);
			// The SAP is acted on only if it exists, its session id matches the notification's (a
			// null session id in the notification matches any), and the ifIndex values agree.
			// Otherwise the notification is logged and ignored.
			if (sap != null
					&& (interfaceRef.getSessionId() == null || interfaceRef
							.getSessionId().equals(
									sap.getICC().getSessionId()))
					&& interfaceRef.getIfIndex() == sap.getICC().getIfIndex()) {
				router.bindSap(sap);
			}
			else {
				ExtInterfaceLogs.debugLog.println( "Delete SAP: received notification for unknown IP Address ("
												+ interfaceRef
														.getUserIpAddress()
												+ "), ignoring");
			}
			// Runs whether or not a matching SAP was found.
			router.close();
			router.setTimeout((int)(System.currentTimeMillis() - stime));

		}
			break;
		case OP_NO_OP: {
			if (ExtInterfaceLogs.debugLog.isActive()) {
				ExtInterfaceLogs.debugLog.println("Starting NO_OP Job for router: "
								+ router.getRouterName());
			}
		}
		break;
		default:
			throw new AssertionError("EventNotificationJob: unknown operation=" + operation );
		} //end switch

		thisThread.setName(tname);
	}

	protected String interfaceLabel() {
		// Empty when the job carries no interface, so the thread name can still be built.
		return interfaceRef == null ? "" : interfaceRef.getInterfaceName();
	}

	SapNotificationJob(Flow flow, int operation, RouterDriverControl router, ExtIntf intf) {
		super(flow);
		this.operation = operation;
		this.router = router;
		this.interfaceRef = intf;
	}	
}

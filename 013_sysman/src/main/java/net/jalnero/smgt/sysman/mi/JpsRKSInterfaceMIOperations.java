package net.jalnero.smgt.sysman.mi;

/**
 * Declares only read-only counters beyond what ManagementInterfaceOperations provides; there are
 * no setters or operations here to change or reset them.
 */
public interface JpsRKSInterfaceMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {

	/**         * attributes    */
	int policyRequestSent();  // readonly attribute
	int policyUpdateSent();  // readonly attribute
	int policyDeleteSent();  // readonly attribute
	int timeChangeBroadcasted();  // readonly attribute
	int gateSetCreateObserved();  // readonly attribute
	int gateSetUpdateObserved();  // readonly attribute
	int gateSetAckObserved();  // readonly attribute
	int gateSetErrReceived();  // readonly attribute
	int gateSetErrSent();  // readonly attribute
	int gateDelObserved();  // readonly attribute
	int gateDelAckObserved();  // readonly attribute
	int gateDelErrObserved();  // readonly attribute
	int gateDelErrSent();  // readonly attribute
	int gateInfoObserved();  // readonly attribute
	int gateInfoAckObserved();  // readonly attribute
	int gateInfoErrReceived();  // readonly attribute
	int gateReportClosedObserved();  // readonly attribute
	int gateReportNonClosedObserved();  // readonly attribute
	int gateReportClosedNoEGIObserved();  // readonly attribute
	int synchRequestObserved();  // readonly attribute
	int synchReportObserved();  // readonly attribute
	int synchCompleteObserved();  // readonly attribute
	int synchCompleteErrObserved();  // readonly attribute
	int psGateInfoSent();  // readonly attribute
	int psGateInfoAckReceived();  // readonly attribute
	int psGateInfoErrReceived();  // readonly attribute
	int cachedEGIs();  // readonly attribute
	int pendingEvents();  // readonly attribute
	int heldDECs();  // readonly attribute
}  // end interface JpsRKSInterfaceMIOperations

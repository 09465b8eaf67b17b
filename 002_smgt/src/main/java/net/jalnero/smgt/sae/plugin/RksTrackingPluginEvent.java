/*
 * Extends interim tracking events with the request type, identifiers, usage limits and policy
 * outcome that RksEventListener encodes into a RADIUS packet, and defines the codes those fields
 * use.
 */
package net.jalnero.smgt.sae.plugin;

public interface RksTrackingPluginEvent extends InterimTrackingPluginEvent
{
	/**
	 * RksEventListener leaves out volume and time limits equal to this value.
	 */
	long NO_VALUE = -1L;
	int REQ_TYPE_TIME_CHANGE = 17;
	int REQ_TYPE_POLICY_REQUEST = 31;
	int REQ_TYPE_POLICY_DELETE = 32;
	int REQ_TYPE_POLICY_UPDATE = 33;
	int REQ_TYPE_NONE = 0;
	byte PL_DEC_STATUS_APPROVED = 1;
	byte PL_DEC_STATUS_DENIED = 2;
	byte PL_DENIED_REASON_PSADMCTL = 1;
	byte PL_DENIED_REASON_INSUFFRSC = 2;
	byte PL_DENIED_REASON_UNKNOWSUB = 3;
	byte PL_DENIED_REASON_UNAUTHAMID = 4;
	byte PL_DENIED_REASON_UNDEFSCN = 5;
	byte PL_DENIED_REASON_INCOMENV = 6;
	byte PL_DENIED_REASON_OTHER = 127;
	byte PL_DEL_REASON_AMREQ = 1;
	byte PL_DEL_REASON_CMTSDEC = 2;
	byte PL_DEL_REASON_OTHER = 127;
	byte PL_UPDATE_REASON_OTHER = 127;

	String getNoAckLogMsg();

	int getPcmmRequestType();

	int getPcmmAmId();

	byte[] getPcmmBcId();

	Long getOpaqueData();

	long getVolumeUsageLimit();

	long getTimeUsageLimit();

	byte getPolicyDecisionStatus();

	byte getPolicyDeniedReason();

	byte getPolicyDeletedReason();

	long getTimeAdjustment();
}

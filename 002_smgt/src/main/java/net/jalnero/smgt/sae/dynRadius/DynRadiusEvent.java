/*
 * Supplies session, service and accounting values to the RADIUS plugin as the
 * BasicRadiusPluginEvent passed through DynRadiusClient.sendRequest. The constructor builds a
 * ServiceTrackingEvent from both sessions and the service session's accounting data, and most
 * getters forward to it unchanged. A few values come from elsewhere: the interface index from the
 * user session's classification context, the local NAS identity from the DynRadiusClient
 * singleton, the password from the service session's subscription, the retailer DN from the access
 * manager's user database, and the user id from the login name parser.
 */
package net.jalnero.smgt.sae.dynRadius;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.radiuslib.BasicRadiusPluginEvent;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceTrackingEvent;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class DynRadiusEvent implements BasicRadiusPluginEvent {

	/** User session involved 
	 */
	private UserSession userSession;

	/** Service session involved 
	 */
	private ServiceSession serviceSession;

	/** Tracking data
	 */
	private ServiceTrackingEvent trackingEvent;
	
	/** 
	 * Accounting data
	 */
	private AccountingData2 accountingData;

	/**
	 * This and the other plain getters return the tracking event's value as is.
	 */
	public String getAccountingId() {
		return trackingEvent.getAccountingId();
	}

	public String getAggrAccountingId() {
		return trackingEvent.getAggrAccountingId();
	}

	public String getAggrAuthUserId() {
		return trackingEvent.getAggrAuthUserId();
	}

	public String getAggrLoginName() {
		return trackingEvent.getAggrLoginName();
	}

	public String getAggrSessionId() {
		return trackingEvent.getAggrSessionId();
	}

	public String getAggrUserDn() {
		return trackingEvent.getAggrUserDn();
	}

	public InetAddress getAggrUserInetAddress() {
		return trackingEvent.getAggrUserInetAddress();
	}

	public String getAuthUserId() {
		return trackingEvent.getAuthUserId();
	}

	public byte[] getDhcpPacket(){
		return trackingEvent.getDhcpPacket();
	}
	public String getDomain() {
		return trackingEvent.getDomain();
	}

	public long getDownstreamBandwidth() {
		return trackingEvent.getDownstreamBandwidth();
	}

	public long getEventTime() {
		return trackingEvent.getEventTime();
	}

	public long getEventTimeMillisecond() {
		return trackingEvent.getEventTimeMillisecond();
	}

	public String getHostName() {
		return trackingEvent.getHostName();
	}

	/**
	 * Follows the user session to its interface classification context and returns 0 when that
	 * context is null; the int index is widened to long.
	 */
	public long getIfIndex() {

		InterfaceClassificationContext icc = 
			userSession.getPAP().getSap().getICC();
		  int ifIndex = 0;
		  if(icc != null) {
			  ifIndex = icc.getIfIndex();
		  }
		  return ifIndex;
	}

	public String getIfRadiusClass() {
		return trackingEvent.getIfRadiusClass();
	}

	public String getIfSessionId() {
		return trackingEvent.getIfSessionId();
	}

	public long getInOctets() {
		return trackingEvent.getInOctets();
	}

	public long getInPackets() {
		return trackingEvent.getInPackets();
	}

	public String getInterfaceAlias() {
		return trackingEvent.getInterfaceAlias();
	}

	public String getInterfaceDescr() {
		return trackingEvent.getInterfaceDescr();
	}

	public String getInterfaceName() {
		return trackingEvent.getInterfaceName();
	}

	public long getInterfaceSpeed() {
		return trackingEvent.getInterfaceSpeed();
	}

	public long getInterimTime() {
		return trackingEvent.getInterimTime();
	}

	/**
	 * Local NAS values come from the shared DynRadiusClient, filled by
	 * DynRadiusServerComponent.init, not from the session.
	 */
	public String getLocalNasId() {
		return DynRadiusClient.getInstance().getNasId();
	}

	/**
	 * Gives -1 until a NAS address has been set on the client.
	 */
	public long getLocalNasIp() {
		return DynRadiusClient.getInstance().getNasIp();
	}

	/**
	 * Returns the same login name as getLoginName.
	 */
	public String getLoginId() {
		return trackingEvent.getLoginName();
	}

	public String getLoginName() {
		return trackingEvent.getLoginName();
	}

	public String getManagerId() {
		return trackingEvent.getManagerId();
	}

	public InetAddress getNasInetAddress() {
		return trackingEvent.getNasInetAddress();
	}

	/**
	 * Unlike getLocalNasIp, this is the NAS recorded for the session by the tracking event.
	 */
	public long getNasIp() {
		return trackingEvent.getNasIp();
	}

	public long getNasPort() {
		return trackingEvent.getNasPort();
	}

	public long getOperational() {
		return trackingEvent.getOperational();
	}

	public long getOutOctets() {
		return trackingEvent.getOutOctets();
	}

	public long getOutPackets() {
		return trackingEvent.getOutPackets();
	}

	/**
	 * Taken from the service session's subscription attributes rather than from the tracking
	 * event.
	 */
	public String getPassword() {
		return serviceSession.getAttr().getSubscriptionPassword();
	}

	public String getPortId() {
		return trackingEvent.getPortId();
	}

	public String getPrimaryUserName() {
		return trackingEvent.getPrimaryUserName();
	}

	public String[] getRadiusClass() {
		return trackingEvent.getRadiusClass();
	}

	/**
	 * Encodes each RADIUS class string as ISO-8859-1, which maps every character from U+0000 to
	 * U+00FF to the byte of the same value, so a string holding one character per raw byte turns
	 * back into those bytes. An empty class array gives an empty result.
	 */
	public byte[][] getRadiusClassRaw() {
		String[] usClasses = trackingEvent.getRadiusClass();
		byte[][] rawClasses = new byte[usClasses.length][];
		
		for (int i = 0; i < usClasses.length; i++) {

			try {
				rawClasses[i] = usClasses[i].getBytes("ISO-8859-1");
			}
			catch (UnsupportedEncodingException ex) {
				// Every Java platform must support ISO-8859-1, so this branch only runs on a
				// broken runtime.
				throw new AssertionError("ISO-8859-1 not available");
			}
		}
		return rawClasses;
	}

	/**
	 * Looks up the retailer for this event's domain and router name, returning null when the user
	 * database has none.
	 */
	public String getRetailerDn() {
		UserPluginConfig retailer = 
			AccessManager.getAccessManager().getUserDB().getRetailer(
    					getDomain(), getRouterName());

		if (retailer != null)
			return retailer.getDn().toString();
		else
			return null;
	}

	public String getRouterName() {
		return trackingEvent.getRouterName();
	}

	public String getServiceBundle() {
		return trackingEvent.getServiceBundle();
	}

	public String getServiceName() {
		return trackingEvent.getServiceName();
	}

	public String getServiceScope() {
		return trackingEvent.getServiceScope();
	}

	public String getServiceSessionName() {
		return trackingEvent.getServiceSessionName();
	}

	public String getServiceSessionTag() {
		return trackingEvent.getServiceSessionTag();
	}

	public String getSessionId() {
		return trackingEvent.getSessionId();
	}

	public long getSessionTime() {
		return trackingEvent.getSessionTime();
	}

	public long getSessionTimeout() {
		return trackingEvent.getSessionTimeout();
	}

	public String getSubscriptionName() {
		return trackingEvent.getSubscriptionName();
	}

	public long getTerminateCause() {
		return trackingEvent.getTerminateCause();
	}

	/**
	 * Derives the user id by parsing the login name with the shared LoginNameParser.
	 */
	public String getUid() {
		return LoginNameParser.getInstance().parseUserName(getLoginName());
	} 

	public long getUpstreamBandwidth() {
		return trackingEvent.getUpstreamBandwidth();
	}

	public String getUserDn() {
		return trackingEvent.getUserDn();
	}

	public InetAddress getUserInetAddress() {
		return trackingEvent.getUserInetAddress();
	}

	public long getUserIpAddress() {
		return trackingEvent.getUserIpAddress();
	}

	public String getUserMacAddress() {
		return trackingEvent.getUserMacAddress();
	}

	public String[] getUserRadiusClass() {
		return trackingEvent.getUserRadiusClass();
	}

	public String getUserSessionId() {
		return trackingEvent.getUserSessionId();
	}

	public String getUserType() {
		return trackingEvent.getUserType();
	}

	/**
	 * Both sessions must be non-null; serviceSession is dereferenced for accounting data, service
	 * and terminate cause.
	 */
	public DynRadiusEvent(UserSession userSession, 
			ServiceSession serviceSession) {
		this.userSession = userSession;
		this.serviceSession = serviceSession;
		// Any failure reading accounting data is swallowed, leaving accountingData null, and the
		// tracking event is still built with that null.
		try {
			this.accountingData = this.serviceSession.getAccountingData();
		}
		catch(Exception ex) {}
		
		// Runs after accountingData is assigned because the tracking event takes it as an
		// argument.
		this.trackingEvent = new ServiceTrackingEvent(this.userSession, 
				this.serviceSession.getService(), this.accountingData,
				this.serviceSession, this.serviceSession.theTerminateCause);
	}
}

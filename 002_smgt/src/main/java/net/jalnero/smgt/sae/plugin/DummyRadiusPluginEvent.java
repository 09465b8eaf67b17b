/*
 * Gives RadiusPluginEvent callers a fixed event. Every getter except the three backed by fields
 * returns a constant null, -1, 0 or empty value, and every setter declines by returning false.
 * Only the two event-time getters vary, since they read the system clock on each call.
 */
package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;

import net.jalnero.smgt.sae.radiuslib.RadiusPluginEvent;

// RadiusPluginEvent stub that only carries the local NAS address, the
// local NAS id and the session id given to the constructor.
public class DummyRadiusPluginEvent implements RadiusPluginEvent {
    public long getLocalNasIp() {return localNasIp;}
    public String getLocalNasId() {return localNasId;}
    public String getAuthUserId() {return null;}
    public String getHostName() {return null;}
    public String getRouterName() {return null;}
    public String getInterfaceName() {return null;}
    public String getInterfaceAlias() {return null;}
    public String getInterfaceDescr() {return null;}
    public long getInterfaceSpeed() {return 0L;}
    public String getPortId() {return null;}
    public long getNasPort() {return -1;}
    public String getIfRadiusClass() {return null;}
    public String getServiceBundle() {return null;}
    public long getUserIpAddress() {return -1;}
    public String getLoginName() {return null;}
    public String getLoginId() {return null;}
    /**
     * Returns an empty array rather than null, so callers can iterate the class list without a
     * null check.
     */
    public String[] getRadiusClass() {return new String[0];}
    public byte[][] getRadiusClassRaw() {return new byte[0][];}
    public String getAccountingId() {return null;}
    public String getUserDn() {return null;}
    /**
     * Seconds since the epoch, derived by integer division of the millisecond clock. The next
     * getter returns the raw milliseconds from the same clock.
     */
    public long getEventTime() {return System.currentTimeMillis() / 1000;}
    public long getEventTimeMillisecond() {return System.currentTimeMillis();}
    public long getNasIp() {return -1;}
    public String getUserMacAddress() {return null;}
    public byte[] getDhcpPacket() {return new byte[0];}
    public String getUserType() {return null;}
    public long getDownstreamBandwidth() {return -1;}
    public long getUpstreamBandwidth() {return -1;}
    public long getInOctets() {return -1;}
    public long getOutOctets() {return -1;}
    public long getInPackets() {return -1;}
    public long getOutPackets() {return -1;}
    public String getServiceName () {return null;}
    public String getServiceScope() {return null;}
    public String getServiceSessionName() {return null;}
    public String getServiceSessionTag() {return  null;}
    public long   getSessionTimeout() {return  -1;}
    public String getSubscriptionName() {return  null;}
    public String getIfSessionId() {return  null;}
    /**
     * Unlike getRadiusClass, this returns null, so callers must handle a missing user class list.
     */
    public String[] getUserRadiusClass() {return  null;}
    public String getUserSessionId() {return null;}
    public String getPrimaryUserName() {return null;}
    public String getSessionId() {return sessionId;}

    public long getSessionTime() {return -1;}
    public long getTerminateCause() {return -1;}

    // ldapip radius fields
    public String getUid(){return null;}
    public String getDomain(){return null;}
    public String getRetailerDn(){return null;}
    public String getPassword(){return null;}
    
    public long getIfIndex(){return -1;}

    public InetAddress getUserInetAddress() {
	return null;
    } 
    public InetAddress getNasInetAddress() {
	return null;
    }
    public String getAggrSessionId() {
	return null;
    }
    public String getAggrLoginName() {
	return null;
    }
    public String getAggrUserDn() {
	return null;
    }
    public InetAddress getAggrUserInetAddress() {
	return null;
    }

    /**
     * Every setter returns false and stores nothing, so changes requested on this event have no
     * effect.
     */
    public boolean setServiceBundle(String serviceBundle) {
	return false;
    }

    public boolean setRadiusClass(String classAttribute) {
	return false;
    }

    public boolean setSessionTimeout(long seconds) {
	return false;
    }
    public boolean setLoadServices(String str)  {
	return false;
    }
    public boolean setProperty(String str)  {
	return false;
    }
    public String getAggrAccountingId(){ return null;}
    public String getAggrAuthUserId(){ return null;}
    public long getInterimTime() {return -1;}


    public boolean setSubstitution(String value) {
	return false;
    }
    public String getManagerId() {
	return null;
    }

    public boolean setTerminateTime(String str) {
	return false;
    }
    public long getOperational() { return -1; }

    public boolean setAcctInterimTime(long seconds) {
	return false;
    }
    public boolean setSessionVolumeQuota(String str)  {
	return false;
    }
    public boolean setIdleTimeout(long seconds) {
	return false;
    }

    public boolean setUserIpAddress(long myUserIp) {
	return false;
    }

    public boolean setPoolName(String poolName) {
	return false;
    }
    public boolean setAuthVirtualRouterName(String authVirtualRouterName) {
	return false;
    }

    public boolean setReplyMessage(String replyMessage) {
	return false;
    }

    private long localNasIp;
    private String localNasId;
    private String sessionId;

    /**
     * Puts every field into its "unset" state (-1 or null) before the constructor assigns the
     * given values.
     */
    private final void initFields() {
        localNasIp = -1;
        localNasId = null;
        sessionId  = null;
    }

    /**
     * All three values are stored as given, with no validation. A null id is simply returned later
     * by its getter.
     */
    public DummyRadiusPluginEvent(long localNasIp, String localNasId, String sessionId) {
        initFields();
        this.localNasIp = localNasIp;
        this.localNasId = localNasId;
        this.sessionId  = sessionId;
    }
}

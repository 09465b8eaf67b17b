package net.jalnero.smgt.sae.router.pcmm;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.plugin.AbstractPluginEvent;
import net.jalnero.smgt.sae.plugin.RksTrackingPluginEvent;

/**
 * Extends Plugin Event class to provide access to PCMM Request
 * "Type" and "AM ID"
 * <p>
 * Description: Extends Plugin Event class to provide access to PCMM
 * Request "Type" and "AM ID" to PCMM plugins
 */
public class PcmmPluginEvent extends AbstractPluginEvent
                             implements RksTrackingPluginEvent {

    private PcmmRouterDriver router;

    /*
     * PCMM Application Manager ID
     */
    private int pcmmAmId;

    /*
     * PCMM Book keeping ID
     */
    private byte[] pcmmBcId;

    /*
     * Classic Resource Request Type
     * (eg. E_GateSet, E_GateDelete etc..)
     */
    private int pcmmRequestType;

    /* time the PCMM request was received */
    private long eventTimeMillis;

    public String getNoAckLogMsg() {
        return (null);
    } // getNoAckLogMsg()

    /**
     * Keeps the first ApplicationManagerID found; later ones are ignored. With none present,
     * pcmmAmId stays 0. A null collection throws NullPointerException at iterator().
     */
    private final void loadApplicationManagerId(Collection collIdenties) {

        for (Iterator iterator = collIdenties.iterator();
                         iterator.hasNext(); ) {

            Object obj = iterator.next();

            if (obj instanceof net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID) {
                pcmmAmId =
                        ((ApplicationManagerID) obj).getId();
                break;
            }
        }
    }

    private InetAddress userInetAddress;

    /**
     * Keeps the first SubscriberID found. With none present, userInetAddress stays null and
     * getUserIpAddress returns 0.
     */
    private final void loadSubscriberAddress(Collection collIdenties) {

        for (Iterator iterator = collIdenties.iterator();
                         iterator.hasNext(); ) {

            Object obj = iterator.next();

            if (obj instanceof net.jalnero.smgt.sae.pcmm.enc.SubscriberID) {
            userInetAddress =
                        ((SubscriberID) obj).getId();
                break;
            }
        }
    }

    /**
     * The array is kept by reference, not copied; getPcmmBcId returns the same array, so later
     * changes by the caller show through.
     */
    public void setPcmmBcId(byte[] pcmmBcId) {
        this.pcmmBcId = pcmmBcId;
    }

    public void setPcmmRequestType(int pcmmRequestType) {
        this.pcmmRequestType = pcmmRequestType;
    }

    public int getPcmmAmId() {
        return pcmmAmId;
    }

    public int getPcmmRequestType() {
        return (pcmmRequestType);
    }

    public byte[] getPcmmBcId() {
        return (pcmmBcId);
    }

    public Long getOpaqueData() {
        return null;
    }

    public long getVolumeUsageLimit() {
        return -1;
    }

    /*
     * Returns PCC interval limit in seconds
     */
    public long getTimeUsageLimit() {
        // TODO: need to fill this in
        return -1;
    }

    public byte getPolicyDecisionStatus() {
        // TODO: need to fill this in
        return 1;
    }

    public byte getPolicyDeniedReason() {
        // TODO: need to fill this in
        return 127;
    }

    public byte getPolicyDeletedReason() {
        // TODO: need to fill this in
        return 1;
    }

    /*
     * Session timeout and interim time are not tracked for
     * PCMM events; the setters do nothing and the getters return 0.
     */
    public void setSessionTimeout(int st) {
       // This is no op here.
    }
    public void setInterimTime(int st) {
       // This is no op here.
    }
    public int getSessionTimeout() {
       return 0;
    }
    public int getInterimTime() {
       return 0;
    }

    public String getIfSessionId() {
        // TODO: need to fill this in
        return null;
    }

    public String getAuthUserId() {
        // TODO: need to fill this in
        return null;
    }

    public String getDomain() {
        // TODO: need to fill this in
        return null;
    }

    public String getManagerId() {
        // TODO: need to fill this in
        return null;
    }

    public String[] getRadiusClass() {
        // TODO: need to fill this in
        return null;
    }

    public java.lang.String getHostName() {
        // TODO: need to fill this in
        return null;
    }

    public String getRouterName() {
        // Delegates to the driver given at construction; throws NullPointerException if that was
        // null.
        return (router.getRouterName());
    }

    public String getInterfaceName() {
        // TODO: need to fill this in
        return null;
    }

    public String getInterfaceAlias() {
        // TODO: need to fill this in
        return null;
    }

    public String getInterfaceDescr() {
        // TODO: need to fill this in
        return null;
    }

    public long getInterfaceSpeed() {
        // TODO: need to fill this in
        return 0;
    }

    public String getPortId() {
        // TODO: need to fill this in
        return null;
    }

    /**
     * Returns the router NAS port number
     *
     * @return int NAS port number
     */
    public int getNasPort() {
        // TODO: need to fill this in
        return 0;
    }

    /**
     * Returns the router NAS IP address
     *
     * @return int NAS IP address in host TCP/IP format
     */
    public int getNasIp() {
        // TODO: need to fill this in
        return 0;
    }

    /** Returns the Radius Class for the interface.
     *
     * <p>This is the static Radius class value specified in the
     * router config and will be plugged into the Radius class
     * StartEvent or InterimEvent for this interface, unless
     * <code>getIfRadiusClass</code> returns a not-null value.
     *
     * <p>The Radius class value returned by this method should
     * be a comma separated string. The spaces in the class value
     * should be neither removed or added.
     *
     * @return null or String containing Radius class
     *
     */
    public String getIfRadiusClass() {
        // TODO: need to fill this in
        return null;

    }

    public String getServiceBundle() {
        // TODO: need to fill this in
        return null;
    }

    /**
     *
     * @return User IP address in host TCP/IP format.
     */
    public int getUserIpAddress() {
        // TODO: need to fill this in
        // Not sure if we need to use user address or Establishment IP
        if (userInetAddress == null)
            return 0;
        // The null check above lets an event without a subscriber identity report 0 instead of
        // throwing.
        return IpAddressUtil.getInt(userInetAddress.getAddress());
    }

    public String getLoginName() {
        // TODO: need to fill this in
        return null;
    }

    public String getPrimaryUserName() {
        // TODO: need to fill this in
        return null;
    }

    public String getAccountingId() {
        // TODO: need to fill this in
        return null;
    }

    public String getUserDn() {
        // TODO: need to fill this in
        return null;
    }

    /**
     * Returns time of event in seconds
     *
     * @return int Time of Event
     */
    public int getEventTime() {

        // Integer division truncates the milliseconds, e.g. 1999 ms gives 1 s. Both time getters
        // read the one value taken in the constructor, so they always agree.
        return ((int) (eventTimeMillis / 1000L));
    }

    public long getEventTimeMillisecond() {

        return (eventTimeMillis);
    }

    public String getUserMacAddress() {
        // TODO: need to fill this in
        return null;
    }

    /**
     * Returns the DHCPv4 packet that was received from
     * the CPE.
     *
     * @return DHCPv4 packet (bootp) as byte array
     * starting with the op-code, null if not available.
     */
    public byte[] getDhcpPacket() {
        return (null);
    }

    public String getUserType() {
        // TODO: need to fill this in
        return null;
    }

    public String getSessionId() {
        // TODO: need to fill this in
        return null;
    }

    /** Get the subscriber IP address taken from the
     * request's subscriber identity.
     *
     * @return subscriber IP address, or null if none was given
     */
    public InetAddress getUserInetAddress() {
        // TODO: need to fill this in
        return userInetAddress;
    }

    /**
     * Get the local IP address of the local process
     * connected to this router adapter
     */
    public InetAddress getNasInetAddress() {
        // TODO: need to fill this in
        return null;
    }

    /**
     * Return the product name of the router
     *
     * @return String the product name of the router.
     */
    public String getRouterType() {
        // Same delegation as getRouterName, with the same dependence on a non-null driver.
        return (router.getRouterType());
    }

    /**
     * Returns number of seconds for which subscriber has
     * been logged in.
     *
     * @return int number of seconds for which subscriber
     * has been logged in.
     */
    public int getSessionTime() {
        // TODO: need to fill this in
        return 0;
    }

    public long getTimeAdjustment() {
        return (0L);
    }

     /*
     * Return string(opaque data) needed for perfoming user
     * operation via O-Interface
     */
    public String getUserSessionHandle() {
        // TODO: need to fill this in
        return (null);
    }

    /*
     * Constructor takes PCMM router driver as input
     * parameter.
     *
     * @param router
     */
    public PcmmPluginEvent(PcmmRouterDriver router,
            Collection coll) {

        // The router must not be null. It is not checked here, but getRouterName and getRouterType
        // dereference it on every call.
        this.router = router;
        // Both loaders scan the same collection independently, so their order does not matter.
        loadApplicationManagerId(coll);
        loadSubscriberAddress(coll);
        //store the current time for this PCMM event
        this.eventTimeMillis = System.currentTimeMillis();

    } // PcmmPluginEvent

} // class PcmmPluginEvent

package net.jalnero.smgt.sae.scriptservice;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import javax.naming.directory.DirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.command.CommandChannel;

/**
 * Information about a service session, provided to a {@link ScriptService}.
 *
 */
public interface ServiceSessionInfo {
    /**
     * This interface sets no null or range rules for these getters; their values come from the
     * implementation.
     */
    String getHostName();

    String getServiceName();

    String getServiceSessionTag();

    String getServiceSessionName();

    String getSubscriptionName();

    long getStartTime();

    String getSessionId();

    /**
     * Fixed substitution values. getParameterSubstitutions looks up further ones by attribute name
     * and, unlike this method, may throw.
     */
    String[] getSubstitutions();

    /**
     * Look up additional substitution parameters.
     *
     * @param attrNames names of the attributes to look up
     * @return the substitutions
     * @throws ScriptServiceException if the lookup fails
     */
    Map getParameterSubstitutions(List attrNames) throws ScriptServiceException;

    /**
     * @return the upstream bandwidth.
     */
    int getUpStreamBandwidth();

    /**
     * @return the downstream bandwidth.
     */
    int getDownStreamBandwidth();

    /**
     * @return the volume quota of the session.
     */
    String getSessionVolumeQuota();

    /**
     * @return the terminate cause
     */
    int getTerminateCause();

    /**
     * Pairs with getServiceAttribute, which returns each value as Object, so callers must cast.
     */
    String[] getServiceAttributeNames();

    /**
     * @param attrName name of the service attribute
     * @return the value of the attribute
     */
    Object getServiceAttribute(String attrName);

    String getRouterName() ;

    /**
     * @return The interface name.
     */
    String getInterfaceName() ;

    /**
     * @return The interface alias
     */
    String getInterfaceAlias();

    /**
     * @return The interface description
     */
    String getInterfaceDescr();

    /**
     * @return the speed of the interface
     */
    long getInterfaceSpeed();

    /**
     * @return the NAS-Port-Id attribute
     */
    String getPortId();

    /**
     * @return the RADIUS NAS-Port value
     */
    int getNasPort();

    /**
     * A single value, whereas getUserRadiusClass returns an array.
     */
    String getIfRadiusClass();

    /**
     * @return the address of the NAS
     */
    InetAddress getNasInetAddress();


    /**
     * @return The login name of the subscriber
     */
    String getLoginName();

    /**
     * @return The primary user name of the subscriber
     */
    String getPrimaryUserName();

    String getServiceBundle();


    /**
     * Typed as InetAddress, so it may hold an IPv4 or an IPv6 address.
     */
    InetAddress getUserInetAddress();

    String getUserType();

    /**
     * @return the subscriber's MAC address
     */
    String getUserMacAddress();

    /**
     * @return the DHCP packet of the session
     */
    byte[] getDhcpPacket();

    String getAccountingId();

    String getUserDn();

    /**
     * @return the RADIUS Class values of the user
     */
    String[] getUserRadiusClass();

    String getUserSessionId();

    /**
     * @return true if the subscriber is logging out
     */
    boolean isLoggingOut();

    /**
     * @return true if the subscriber is logging in
     */
    boolean isLoggingIn();

    /**
     * @return true if the session is being removed
     */
    boolean isBeingRemoved();

    /**
     * @return the directory for the service
     */
    DirContext getServiceDirectory();

    /**
     * @return the directory for the subscriber
     */
    DirContext getUserDirectory();

    /**
     * @return the log for debug messages
     */
    LogWriter getDebugLog();

    /**
     * @return the log for informational messages
     */
    LogWriter getInfoLog();

    /**
     * @return the log for error messages
     */
    LogWriter getErrorLog();

    /**
     * Stop the service.
     *
     * @param cause the terminate cause
     * @throws ScriptServiceException if the service cannot be stopped
     */
    void stopService(int cause) throws ScriptServiceException;

    /**
     * Return a reference to the command channel.
     * 
     * @return the command channel
     */
    CommandChannel getCommandChannel();

    /**
     * Send a dynamic RADIUS request and wait for its response.
     *
     * @param server address of the receiver
     * @param packetType RADIUS packet type
     * @param identifer RADIUS packet identifier
     * @param attributes attributes of the request
     * @param secret shared secret
     * @param localAddress local address to send from
     * @param loginPassword password
     * @param timeout timeout
     * @return the response
     * @throws ScriptServiceException if the request fails
     */
    RadiusResponse sendDynamicRadius(InetSocketAddress server,
	    byte packetType, int identifer, Map attributes, String secret,
	    InetSocketAddress localAddress, String loginPassword, int timeout) throws ScriptServiceException;

    /**
     * @return the router address for dynamic RADIUS requests
     */
    InetAddress getRouterDynRadiusAddr();
}

package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;

/**
 * Event handed on to plugins; use-counted so that several
 * listeners can share the same instance
 */
public interface PluginEvent {

    /**
     * Each listener sharing the event pairs one incrementUse with one decrementUse.
     */
    void incrementUse ();

    void decrementUse ();

    void join (); // wait for event to be handled

    String getHostName ();

    String getRouterName ();

    String getInterfaceName ();

    String getInterfaceAlias ();

    String getInterfaceDescr ();

    long getInterfaceSpeed ();

    String getPortId ();

    int getNasPort ();

    int getNasIp ();

    String getIfRadiusClass ();

    String getServiceBundle ();

    int getUserIpAddress ();

    String getLoginName ();

    String getPrimaryUserName ();

    String getAccountingId ();

    String getUserDn ();

    int getEventTime ();

    long getEventTimeMillisecond ();

    String getUserMacAddress ();

    byte[] getDhcpPacket ();

    String getUserType ();

    String getSessionId ();

    String getUserSessionHandle ();

    InetAddress getUserInetAddress ();

    InetAddress getNasInetAddress ();
    
    String getRouterType();

}

/*
 * Defines the read-only view of a RADIUS plugin event, covering NAS, interface, user, session,
 * service, bandwidth, traffic-counter and aggregate-session data. RadiusPluginEvent extends it
 * with setters, and that extended type is what RadiusPacketHandler methods receive.
 */
package net.jalnero.smgt.sae.radiuslib;

import java.net.InetAddress;

public interface BasicRadiusPluginEvent
{

   /**
    * A fixed -1 that every implementation and caller can compare long results against.
    */
   public static final long NO_VALUE = -1;
   /**
    * NAS addresses come back as long here and in getNasIp, and as InetAddress from
    * getNasInetAddress. The user address is given both ways too, through getUserIpAddress and
    * getUserInetAddress.
    */
   public long    getLocalNasIp();
   public String  getLocalNasId();
   public String  getAuthUserId();
   public String  getHostName();
   public String  getRouterName();
   public String  getInterfaceName();
   public String  getInterfaceAlias();
   public String  getInterfaceDescr();
   public long    getInterfaceSpeed();
   public String  getPortId();
   public long    getNasPort();
   public String  getIfRadiusClass();
   public String  getServiceBundle();
   public long    getUserIpAddress();
   public String  getLoginName();
   public String  getLoginId();
   /**
    * Radius class is given both as strings and, in getRadiusClassRaw, as a two-dimensional byte
    * array.
    */
   public String[] getRadiusClass();
   public byte[][] getRadiusClassRaw();
   public String  getAccountingId();
   public String  getUserDn();
   public long    getEventTime();
   /**
    * Millisecond.
    */
   public long    getEventTimeMillisecond();
   public long    getNasIp();
   public String  getUserMacAddress();
   public byte[] getDhcpPacket();
   public String  getUserType();
   public long    getDownstreamBandwidth();
   public long    getUpstreamBandwidth();
   public long    getInOctets();
   public long    getOutOctets();
   public long    getInPackets();
   public long    getOutPackets();
   public String  getServiceName();
   public String  getServiceScope();
   public String  getServiceSessionName();
   public String  getServiceSessionTag();
   public long    getSessionTimeout();
   public String  getSubscriptionName();
   public String  getIfSessionId();
   public String[] getUserRadiusClass();
   public String  getUserSessionId();
   public String  getPrimaryUserName();
   public String  getSessionId();
   public long    getSessionTime();
   public long    getTerminateCause();
   public String  getUid();
   public String  getDomain();
   public String  getRetailerDn();
   public String  getPassword();
   public long    getIfIndex();
   public InetAddress    getUserInetAddress();
   public InetAddress     getNasInetAddress();
   /**
    * The Aggr getters repeat session id, login name, user DN, user address, accounting id and auth
    * user id under an aggregate prefix.
    */
   public String  getAggrSessionId();
   public String  getAggrLoginName();
   public String  getAggrUserDn();
   public InetAddress getAggrUserInetAddress();
   public String  getAggrAccountingId();
   public String  getAggrAuthUserId();
   public long    getInterimTime();
   public String  getManagerId();
   public long    getOperational();
}

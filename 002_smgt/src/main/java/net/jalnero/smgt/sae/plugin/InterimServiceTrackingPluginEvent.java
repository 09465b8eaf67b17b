package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;

/**
 * An interim service event that exposes traffic counters, service and subscription identity, and
 * configured bandwidth with an operational flag. It also gives details of an aggregate user
 * session, plus array-valued RADIUS class and property values. Session time is inherited.
 */
public interface InterimServiceTrackingPluginEvent extends InterimTrackingPluginEvent {

    long getInOctets();

    long getOutOctets();

    long getInPackets();

    long getOutPackets();

    String getServiceName();

    String getSubscriptionName();

    String getServiceScope();

    String getServiceSessionName();

    String getServiceSessionTag();

    String[] getUserRadiusClass();

    String getUserSessionId();

    int getUpstreamBandwidth();

    int getDownstreamBandwidth();

    int getOperational();

    String getAggrSessionId();

    String getAggrLoginName();

    String getAggrUserDn();

    InetAddress getAggrUserInetAddress();

    String getAggrAccountingId();

    String getAggrAuthUserId();

    String[] getProperty();
}

/*
 * An interim user event with inbound and outbound octet and packet counts.
 */
package net.jalnero.smgt.sae.plugin;

public interface InterimUserTrackingPluginEvent extends InterimTrackingPluginEvent {
	long getInOctets();
    long getOutOctets();
    long getInPackets();
    long getOutPackets();
}

package net.jalnero.smgt.sae.plugin;

/**
 * A read-only view of line data carried by an interface tracking event. Most values come in
 * upstream and downstream pairs: access, minimum, attainable, maximum and low-power rates, plus
 * interleaving delays. The rest are an interface index, an access mode and a line status.
 */
public interface InterfaceTrackingPluginEvent extends PluginEvent {
    int getIfIndex();

    int getAccessMode();

    long getAccessUpstreamRate();

    long getAccessDownstreamRate();

    long getMinUpstreamRate();

    long getMinDownstreamRate();

    long getAttainableUpstreamRate();

    long getAttainableDownstreamRate();

    long getMaximumUpstreamRate();

    long getMaximumDownstreamRate();

    long getMinimumLowPowerUpstreamRate();

    long getMinimumLowPowerDownstreamRate();

    long getMaximumInterleavingUpstreamDelay();

    long getActualInterleavingUpstreamDelay();

    long getMaximumInterleavingDownstreamDelay();

    long getActualInterleavingDownstreamDelay();

    int getDslLineStat();

}

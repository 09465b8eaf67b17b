package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>StopInterfaceTrackingPluginEvent</CODE> interface extends the
 * <CODE>StopTrackingPluginEvent</CODE> and <CODE>InterfaceTrackingPluginEvent</CODE>
 * interfaces. It is used to deliver
 * an event signaling that an interface subscriber session has ended.
 * 
 */
public interface StopInterfaceTrackingPluginEvent
    extends StopTrackingPluginEvent, InterfaceTrackingPluginEvent {}

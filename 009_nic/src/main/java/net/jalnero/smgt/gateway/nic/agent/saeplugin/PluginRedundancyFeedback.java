package net.jalnero.smgt.gateway.nic.agent.saeplugin;

/**
 * General interface required by the plugin base to allow calling 
 * layers to react to mirror server failure
 */
public interface PluginRedundancyFeedback {
    /**
     * Update the reference of the plugin base to the current mirror data 
     */
    public void updateMirrorReference();
    /**
     * Conditionally update the reference of the plugin base to the current
     * mirror data
     */
    public void conditionalUpdateMirrorReference();
    /**
     * Nullifies the reference the plugin base currently has with the mirror
     * data 
     */
    public void invalidateMirrorReference();
}

package net.jalnero.smgt.sae.plugin;

/**
* An object whose state can be synchronized.
*/
public interface StateSynchronizable
{
    /**
     * Publishes the start of a state synchronization.
     */
    void publishSyncStart();
}

package net.jalnero.smgt.sae.router.junose;

/**
 * Callback notified when jobs are added or removed.
 */
interface StateCallback {
    
    /**
     * Called with the PostSyncJob that was added or removed.
     */
    public void onAdded(PostSyncJob pdpJob);

    
    public void onRemoved(PostSyncJob pdpJob);
    
}

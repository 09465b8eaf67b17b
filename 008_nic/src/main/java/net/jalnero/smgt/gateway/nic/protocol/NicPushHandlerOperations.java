/*
 * Operations a push receiver implements to accept either one event or a batch of events.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicPushHandlerOperations {
    void _notify( NicEventVal request ) throws DataCorrupted, Unavailable;
    
    void notifyBulk( NicEventVal[] requests ) throws DataCorrupted, Unavailable;
}

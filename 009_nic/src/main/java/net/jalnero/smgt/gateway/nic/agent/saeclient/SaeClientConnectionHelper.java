package net.jalnero.smgt.gateway.nic.agent.saeclient;

/**
 * <code>SaeClientConnectionHelper</code> holds a reference to a
 * <code>SaeClientConnection</code>.
 */
final class SaeClientConnectionHelper {
    /**
     * Assigned once in the constructor; nothing here checks it for null.
     */
    final SaeClientConnection connection;
    
    /**
     * Create an instance of <code>SaeClientConnectionHelper</code> for the
     * passed-in SaeClientConnection.
     * 
     * @param  conn an instance of <code>SaeClientConnection</code>.
     */
    SaeClientConnectionHelper(SaeClientConnection conn) {
        connection=conn;
    }    
}

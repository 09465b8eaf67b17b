package net.jalnero.smgt.lib.des;

/**
 * A generic interface that must be implemented by the Management Interface (MI)
 * library and passed to the ConnectionManager of the DES library via the 
 * LDESDirContext.
 */
public interface MIProxy {
    /**
     * This callback is invoked by the DES library when it is first successfully
     * registered to an LDAP server and after any subsequent reconnects.
     * @return If the function returns true, the DES library will not perform
     * any more resource allocation and resend any state (attribute-values or
     * nested containers) from previous life. If the function returns false
     * the DES library will attempt to restore the state in it's entirety.
     */
    public boolean register();

    /**
     * This callback is invoked by the DES library when it shuts down.
     */
    public void unregister() throws Throwable;

    /**
     * This callback is invoked by the DES library when it loses connection
     * to all its LDAP servers.
     */
    public void notifyLostAll();

    /**
     * This callback is invoked by the DES library when it loses connection
     * to an LDAP server.
     */
    public void notifyDirLost(String url, int connId, boolean sync);

    /**
     * This callback is invoked by the DES library when it reconnects with an
     * LDAP server.
     */
    public void notifyDirConnected(String url, int connId, boolean sync);
}

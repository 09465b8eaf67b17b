package net.jalnero.smgt.dcom.session;

import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;

/**
 * Base class for several classes in RPC framework.
 */
public interface Session {

    /**
     * Initialize Session
     */
    void initialize(Map env) throws DcomException;

    /**
     * 
     * Open connection to the host.
     * 
     * @return the connection result message.
     */
    String openSession() throws DcomException;

    /**
     * Close the session.
     */
    void closeSession() throws DcomException;

    /**
     * Check if session is connected.
     */
    boolean isConnected();
}

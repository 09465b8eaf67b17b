package net.jalnero.smgt.sae.sessionStore;

import java.util.Map;
import java.util.Properties;

/**
 * A session store.
 */
public interface SessionStore {
    /**
     * Configures this session store from the given properties.
     */
    void configure(Properties userProps) throws IllegalStateException, IllegalArgumentException;

    /**
     * Stores session data under the given session key.
     * 
     * @param sessionKey key of the session
     * @param sessionData session data
     */
    void put(Long sessionKey, byte[] sessionData) throws IllegalStateException, IllegalArgumentException, SessionStoreException2;

    /**
     * Removes the session stored under the given session key.
     * 
     * @param sessionKey key of the session
     */
    void remove(Long sessionKey) throws IllegalStateException, SessionStoreException2;
    
    /**
     * Returns the stored sessions as a map of session keys to session data.
     */
    Map getAll() throws IllegalStateException, SessionStoreException2;
    
    /**
     * Closes this session store.
     */
    void close();
}

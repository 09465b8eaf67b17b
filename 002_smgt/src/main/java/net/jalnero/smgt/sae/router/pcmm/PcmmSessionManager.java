package net.jalnero.smgt.sae.router.pcmm;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreRuntimeException;

/**
 * PCMM Session Manager
 */
public class PcmmSessionManager {

    /** TODO: Check if we need a componenet name for each component
     * defined in this package.
     */
    private static LogWriter infoLog =
        LogWriter.getLogWriter("PcmmSessionManager", (byte) 20);

    private static LogWriter errorLog =
        LogWriter.getLogWriter("PcmmSessionManager", (byte) 50);

    /**
     * Held per manager, while activeSessionIds and random are static and shared by every instance.
     */
    private SessionStore sessionStore;

    /**
     * A set of Long objects representing session ids
     * that are currently active.
     */
    private static Set activeSessionIds = new HashSet();

    /**
     * The Random generator for generating sessionIds.
     */
    private static Random random = new Random();

    /**
     * Sets the SessionStore on this session manager,
     * retrieves all the stored session data and records
     * the stored session ids as active.
     *
     * @param sessionStore
     * @return Map containing the key-value pairs
     * that were retrieved and now must be handed over
     * to the individual sessions for deseralization.
     * @throws RouterException
     */
    Map attachSessionStore(SessionStore sessionStore)
                throws RouterException {

        // Must be assigned before loadAllSessions, which reads this field.
        this.sessionStore = sessionStore;
        return loadAllSessions();
    }

    /**
     * This method is called by the PCMM Module to ask the
     * session manager to propagate the passed-in session
     * data via the session store.
     *
     * @param state
     * @param data
     * @throws RouterException
     */
    void storeSessionData(RouterSerializable state, byte[] data)
                throws RouterException {

        // Any state that is not a PcmmStateHandle is ignored: nothing is written and nothing is
        // thrown.
        if (state instanceof PcmmStateHandle) {
        PcmmStateHandle stateHandle = (PcmmStateHandle) state;

            Long sessionId = stateHandle.getSessionId();
            try {
            sessionStore.put(sessionId, data);
            } // try
            catch (SessionStoreException2 e) {
            errorLog.println("Could not store session data");
            throw new RouterException("Could not store session data");
            } // catch
            catch (SessionStoreRuntimeException e) {
            errorLog.println("Could not store session data - Max Size Exceeded");
            throw new RouterException("Could not store session data");
            } // catch
            catch (RuntimeException e) {
            errorLog.println("Could not store session data");
            throw new RouterException("Could not store session data");
            } // catch
        } // if
    }

    /**
     * This method is called by the PCMM Module to ask the
     * session manager to remove the session data of the
     * passed in state and release its session id.
     *
     * @param state
     * @throws RouterException
     */
    void removeSessionData(RouterSerializable state)
                throws RouterException {
        if (state instanceof PcmmStateHandle) {
        PcmmStateHandle stateHandle = (PcmmStateHandle) state;

            Long sessionId = stateHandle.getSessionId();
            try {
            sessionStore.remove(sessionId);
            } // try
            catch (SessionStoreException2 e) {
            errorLog.println("Could not remove session data: sessionID = "
                     + sessionId);
                throw new RouterException(
                "Could not remove session data: sessionID = "
                    + sessionId);
            } // catch
            catch (RuntimeException e) {
            errorLog.println("Could not remove session data: sessionID = "
                     + sessionId);
            throw new RouterException(
                "Could not remove session data: sessionID = "
                    + sessionId);
            } // catch
            // The id is released only after the store removal succeeds. If remove throws, the id
            // stays reserved and cannot be handed out again.
            synchronized (activeSessionIds) {
            activeSessionIds.remove(sessionId);
            } // synchronized
        } // if

    }

    /**
     * Used by the Pcmm Module to request the Session Manager
     * to persist the passed-in session data.
     *
     * @param state
     * @param data
     * @throws RouterException
     */
    void updateSessionData(RouterSerializable state,
                           byte[] data)
                throws RouterException {

        if (state instanceof PcmmStateHandle) {
        PcmmStateHandle stateHandle = (PcmmStateHandle) state;

            Long sessionId = stateHandle.getSessionId();
            try {
            // Same put as storeSessionData, so an update of an unknown id simply creates the
            // entry.
            sessionStore.put(sessionId, data);
            } // try
            catch (SessionStoreException2 e) {
            errorLog.println("Could not update session data: sessionID = "
                     + sessionId);
            throw new RouterException(
                "Could not update session data: sessionID = "
                    + sessionId);
            } // catch
            catch (SessionStoreRuntimeException e) {
            errorLog.println("Could not update session data - "
                    + "Max Size ExceededsessionID = "
                     + sessionId);
            throw new RouterException(
                "Could not update session data "
                    + "sessionID = " + sessionId);
            } // catch
            catch (RuntimeException e) {
            errorLog.println("Could not update session data: sessionID = "
                     + sessionId);
            throw new RouterException(
                "Could not update session data: sessionID = "
                    + sessionId);
            } // catch
        } // if
    }

    /**
     * Returns the SessionStore attached to this
     * SessionManager.
     */
    SessionStore getSessionStore() {
        return sessionStore;
    }

    private final Map loadAllSessions() throws RouterException {
        try {
        Map savedMap = sessionStore.getAll();
            // Persisted ids join the active set, so createStateHandle will not reissue an id that
            // still has stored data.
            synchronized (activeSessionIds) {
            activeSessionIds.addAll(savedMap.keySet());
            } // synchronized
            return savedMap;
        } // try
        catch (SessionStoreException2 storeE) {
        // Only SessionStoreException2 is converted here; runtime exceptions from getAll propagate
        // unchanged.
        throw new RouterException(
            "Failed to get all sessions from session store: "
                + storeE);
        } // catch
    }

    PcmmStateHandle createStateHandle() {
        /*
         * Generate the sessionId.
         */
        Long sessionId = null;
        // The check and the add share one lock on the static set, so two threads, even in
        // different managers, cannot both draw the same id. The id stays reserved until
        // removeSessionData releases it.
        synchronized (activeSessionIds) {
            // create sessionId
            do {
            // Draws from the whole 64-bit range and redraws on collision. Long compares by value,
            // so HashSet.contains matches ids loaded from the store.
            sessionId = new Long(random.nextLong());
        } while (activeSessionIds.contains(sessionId));

            // add the created sessionId to active sessionId set
            activeSessionIds.add(sessionId);
        } // synchronized

        // Create the PcmmStateHandle object.
        return new PcmmStateHandle(sessionId);
    }


    /**
     * Closes the session store and makes it null.
     */
    void closeSessionStore() {

        if (sessionStore != null) {
        try {
            sessionStore.close();
        } // try
        catch (RuntimeException e) {
        infoLog.println(
            "Exception while closing the SessionStore: " + e);
            } // catch
        } // if
        // The store is dropped even when close fails. Later store, update and remove calls then
        // hit a NullPointerException, which their RuntimeException handlers turn into
        // RouterException. loadAllSessions has no such handler, and activeSessionIds is not
        // cleared.
        sessionStore = null;
    }

    PcmmSessionManager() {
    }

} // class PcmmSessionManager

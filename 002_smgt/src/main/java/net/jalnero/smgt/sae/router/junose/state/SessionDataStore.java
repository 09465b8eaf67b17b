/*
 * Persists opaque session byte arrays in a SessionStore, keyed by Long ids wrapped in
 * JunosEStateHandle. New ids come from a counter that loadAllSessions raises to the largest stored
 * key. Ids created after a reload therefore skip stored keys only if getAllSessions runs first.
 * IllegalStateException and SessionStoreRuntimeException from the store are rethrown as
 * RouterException.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreRuntimeException;

/**
 * This instance is responsible for storing opaque session data
 * in the session store.
 */
public class SessionDataStore {
	private final SessionStore store;
	/**
	 * Last id handed out; nextHandle increments it before use, so the first id after construction
	 * is 1.
	 */
	private long lastSessionId;
	
	/**
	 * The id is taken before the store call, so a failed store still consumes that id.
	 */
	RouterSerializable createSession(byte[] sessionData)throws RouterException, SessionStoreException2 {
		JunosEStateHandle session = nextHandle();
		storeSessionData(session, sessionData);
		return session;
	}
	
	void removeSession(RouterSerializable sessionHandle)
			throws RouterException, SessionStoreException2 {
		// Handles of any other type are ignored without error.
		if (sessionHandle instanceof JunosEStateHandle) {
			Long numericSessionId = ((JunosEStateHandle) sessionHandle).getSessionId();
			try {
				store.remove(numericSessionId);
			} catch (IllegalStateException e) {
				throw new RouterException(
						"Could not remove session data: sessionID = " + numericSessionId,
						e);
			}
		}
	}
	
	void updateSession(RouterSerializable sessionHandle,
			byte[] data) throws RouterException, SessionStoreException2 {
		// Unlike removeSession, this assumes a JunosEStateHandle and throws ClassCastException for
		// other handle types.
		Long numericSessionId = ((JunosEStateHandle) sessionHandle).getSessionId();
		try {
			store.put(numericSessionId, data);
		} catch (IllegalStateException e) {
			throw new RouterException(
					"Could not update session data: sessionID = " + numericSessionId,
					e);	
	     } catch (SessionStoreRuntimeException ssre) {
	    	 throw new RouterException(
						"Could not update session data {max size exceeded} : sessionID = " + numericSessionId,
						ssre);
	     }
	}
	
	Map getAllSessions() throws RouterException, SessionStoreException2 {
		return loadAllSessions();
	}
	
	private final synchronized Map loadAllSessions() 
	throws RouterException, SessionStoreException2 {
		try {
			Map map = store.getAll();
			// An empty store yields null rather than an empty map, and the counter is then left
			// unchanged.
			if ((map == null) || map.isEmpty()) {
				return null;
			}
			SortedSet sortedSet = new TreeSet(map.keySet());
			sortedSet.addAll(map.keySet());
			// Raises the counter to the largest stored key if it is lower; for example, keys 3, 7 and 12
			// make the next handle at least 13. Keys must be Long.
			lastSessionId = Math.max(lastSessionId, ((Long) sortedSet.last()).longValue());
			return map;
		}
		catch (IllegalStateException e) {
			throw new RouterException("Failed to get all sessions from session store: " + e);
		}
	}

	/**
	 * Synchronized like loadAllSessions, so allocation and the raise from stored keys share one
	 * lock and cannot interleave.
	 */
	private final synchronized JunosEStateHandle nextHandle() {
		return new JunosEStateHandle(new Long(++lastSessionId));
	}
	
	private final void storeSessionData(RouterSerializable handle,
			byte[] data) throws RouterException, SessionStoreException2 {
		Long sessionId = ((JunosEStateHandle) handle).getSessionId();
		try {
			store.put(sessionId, data);
		} catch (IllegalStateException e) {
			throw new RouterException("Could not store session data", e);
		} catch (SessionStoreRuntimeException ssre) {
	    	 throw new RouterException(
						"Could not update session data {max size exceeded} : sessionID = " + sessionId,
						ssre);
	     }

	}

	private final void initSessionId() {
		lastSessionId = 0L;
	}
	
	SessionDataStore(SessionStore store) {
		initSessionId();
		this.store = store;
	}
}

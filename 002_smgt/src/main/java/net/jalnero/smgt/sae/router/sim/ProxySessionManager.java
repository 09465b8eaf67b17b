/*
 * Keeps one SessionStore for a proxy router and stores or removes serialized session data in it,
 * keyed by the id of a SimStateHandle. initSessionStore must run first: it sets the store and
 * returns every stored session. Until then, and after closeSessionStore, the store is null.
 */
package net.jalnero.smgt.sae.router.sim;

import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;

public class ProxySessionManager {

	private SessionStore sessionStore;

	private boolean loaded;

	private static LogWriter infoLog = LogWriter.getLogWriter(
			"ProxySessionManager", (byte) 20);

	private static LogWriter errorLog = LogWriter.getLogWriter(
			"ProxySessionManager", (byte) 50);

	private static LogWriter fatalLog = LogWriter.getLogWriter(
			"ProxySessionManager", (byte) 90);

	/**
	 * If this throws RouterException, the store stays set but no sessions were returned.
	 */
	public Map initSessionStore(SessionStore sessionStore)
			throws RouterException {
		this.sessionStore = sessionStore;
		return fetchAllSessions();
	}

	public void storeSessionData(RouterSerializable state, byte[] data)
			throws SessionStoreException2, RouterException {
		// Any other RouterSerializable is ignored without an error.
		if (state instanceof SimStateHandle) {
			Long id = ((SimStateHandle) state).getId();

			try {
				sessionStore.put(id, data);
			} catch (SessionStoreException2 e) {
				fatalLog.println(new StringBuffer(
						"Could not store session data[").append(state).append(
						"] due to fatal file system problem: ").append(e)
						.toString());
				// Failures of the store itself keep their own exception type.
				throw e;
			} catch (Exception e) { // unexpected
				errorLog.println(new StringBuffer("Could not store session data[")
						.append(state).append("]: ").append(e).toString());
				throw new RouterException(new StringBuffer(
						"Could not store session data: sessionID = ").append(id)
						.toString());
			}
		}
	}

	public void removeSessionData(RouterSerializable state)
			throws SessionStoreException2, RouterException {
		if (state instanceof SimStateHandle) {
			Long id = ((SimStateHandle) state).getId();

			try {
				sessionStore.remove(id);
			} catch (SessionStoreException2 e) {
				fatalLog.println(new StringBuffer("Could not remove session data[")
						.append(state).append(
								"] due to fatal file system problem: ").append(e)
						.toString());
				throw e;
			} catch (Exception e) { // unexpected
				errorLog.println(new StringBuffer(
						"Could not remove session data[").append(state).append(
						"]: ").append(e).toString());
				throw new RouterException(new StringBuffer(
						"Could not remove session data: sessionID = ").append(
						id).toString());
			}
		}
	}

	public SessionStore getSessionStore() {
		return sessionStore;
	}

	private final Map fetchAllSessions() throws RouterException {
		Map sessionStates;
		try {
			sessionStates = sessionStore.getAll();
			loaded = true;
		} catch (SessionStoreException2 e) {
			throw new RouterException(new StringBuffer("Failed to get all ")
					.append("sessions from session store: ").append(e)
					.toString());
		}
		return sessionStates;
	}

	/**
	 * Runtime failures on close are only logged. The field is cleared either way, so a second call
	 * does nothing.
	 */
	public void closeSessionStore() {
		if (sessionStore != null) {
			try {
				sessionStore.close();
			} catch (RuntimeException e) {
				infoLog.println(new StringBuffer(
						"Exception while closing the SessionStore: ").append(e)
						.toString());
			}
		}
		sessionStore = null;
	}

	private final void resetLoaded() {
		loaded = false;
	}

	public ProxySessionManager() {
		resetLoaded();
	}

}

/*
 * Maps session handles to serialized session bytes held in a SessionStore, keyed by the numeric
 * object id inside each JunosStateHandle. createSession takes the next id from an in-memory
 * counter and stores the bytes. Update, store and remove find the store key by parsing the id from
 * the handle. loadAllSessions and restoreSession raise the counter to the highest id they see, so
 * later createSession calls pick ids above every stored one. Store failures reported as
 * IllegalStateException or SessionStoreRuntimeException are logged and rethrown as
 * RouterException, and every handle carries the same fixed store path.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreRuntimeException;

public class JunosSessionManager  {
    
	/**
	 * restoreSession strips this many leading characters from the id it is given; for example,
	 * "SDX_SESSION-42" leaves the object id "42".
	 */
	static String SESSION_PREFIX = "SDX_SESSION-";
	
	/**
	 * Static, so each new manager overwrites the namespace that getNamespace returns for all
	 * instances.
	 */
	private static String namespace;
	
    /** <code>errorLog</code> - logger for this class and subclasses */
    private static LogWriter errorLog = LogWriter.getLogWriter("JUNOSSessionManager",
            (byte) 50);
    /** <code>warnLog</code> - logger for this class and subclasses */
    private static LogWriter warnLog = LogWriter.getLogWriter("JUNOSSessionManager",
            (byte) 10);
	
    private final SessionStore sessionStore;
    
    public String getNamespace() {
        return namespace;
    }
    
    public String getStorePath(){
    	return "system|services|service-deployment";
    }  

    
    /** <code>sessionCounter</code> - increments session id upon session creation */
    private long sessionCounter;
	/**
	 * Synchronized on the manager, like loadAllSessions and the block in restoreSession, so
	 * increments and raises of the counter cannot interleave. The pre-increment means a counter at
	 * 41 yields id "42", and a fresh manager with an empty store starts at "1".
	 */
	private final synchronized RouterSerializable createHandle() {
		
		return new JunosStateHandle(this.getStorePath(), new Long(++sessionCounter).toString());
	}	
    
	/**
	 * @param srd
	 * @throws RouterException
	 */
	public RouterSerializable createSession(byte[] srd) throws RouterException, SessionStoreException2 {
		// The id is taken before storing, so if storeSession throws, that number is used up and
		// never handed out again.
		RouterSerializable key = createHandle();
		storeSession(key,srd);	
		return key;
	}
	
	public void removeSession(RouterSerializable handle) throws RouterException, SessionStoreException2 {
		
		// The handle must be a JunosStateHandle whose object id parses as a long; otherwise a
		// ClassCastException or NumberFormatException escapes, not a RouterException.
		Long key = new Long(((JunosStateHandle) handle).getObjectId());
		try {
			sessionStore.remove(key);
		} catch (IllegalStateException ise) {
			errorLog.println("Could not remove session data: sessionID = " + key, ise);
			throw new RouterException("Could not remove session data: sessionID = " + key);
		}
	}
		
	/**
	 * @param handle
	 * @param sessionData
	 * @throws RouterException
	 */
	public void updateSession(RouterSerializable handle, byte[] sessionData) throws RouterException, SessionStoreException2 {
		
		// Performs the same put as storeSession, so updating an id the store does not hold yet
		// writes it as new data.
		Long key = new Long(((JunosStateHandle) handle).getObjectId());		
		try {
			sessionStore.put(key, sessionData);
		} catch (IllegalStateException ise) {
			errorLog.println("Could not update session data: sessionID = " + key, ise);
			throw new RouterException("Could not update session data: sessionID = " + key);
		} catch(SessionStoreRuntimeException e){
			errorLog.println("Could not update session data: sessionID = " + key, e);
			throw new RouterException("Could not update session data {Max Size Exceeded: sessionID = " + key);
		}
    }
	
	/**
	 * @return handles mapped to stored session data, or null if there are none
	 * @throws RouterException
	 */
	public Map getAllSessions() throws RouterException, SessionStoreException2 {
		
		// Returns null, not an empty map, when the store holds nothing.
		return loadAllSessions();
	}
	
	private final synchronized Map loadAllSessions() throws RouterException, SessionStoreException2 {
		try {
			Map unserializableObjects = sessionStore.getAll();
			// A null result and an empty result from the store are both reported as null.
			if (unserializableObjects == null || unserializableObjects.isEmpty()) {
				return null;
			}
			Map handles = new HashMap();
			for (Iterator it = unserializableObjects.keySet().iterator(); it.hasNext();) {
				// keep the session counter above every stored id
				long sid = ((Long) it.next()).longValue();
				// For example, with the counter at 5 and stored ids 3, 17 and 9, the counter ends
				// at 17 and the next createSession gives id 18.
				if (sid > sessionCounter) {
					sessionCounter = sid;
				}
				// Each handle is rebuilt from the store key and the fixed path, and the value is
				// fetched again with a new Long equal to that key.
				handles.put(new JunosStateHandle(getStorePath(), new Long(sid).toString()),
						unserializableObjects.get(new Long(sid)));
			}
			return handles;
		} catch (IllegalStateException e) {
			throw new RouterException("Failed to get all sessions from session store: " + e);
		}
	}
	
	/**
	 * @param handle
	 * @param sessionData
	 * @throws RouterException
	 */
	public void storeSession(RouterSerializable handle, byte[] sessionData) throws RouterException, SessionStoreException2 {
		
		Long key = new Long(((JunosStateHandle) handle).getObjectId());
		try {
			sessionStore.put(key, sessionData);
		} catch (IllegalStateException ise) {
			errorLog.println("Could not store session data", ise);
			throw new RouterException("Could not store session data");
		} catch(SessionStoreRuntimeException e){
			errorLog.println("Could not store session data", e);
			throw new RouterException("Could not store session data, Max Size Exceeded");
		}
	}
	
	public RouterSerializable restoreSession(byte[] unserializableObject, String id)
			throws RouterException, SessionStoreException2 {
		// sessionCounter is raised past the restored id, as loadAllSessions does for stored ids.
		JunosStateHandle key = new JunosStateHandle(getStorePath(), id.substring(SESSION_PREFIX.length()));
		long restored = Long.parseLong(key.getObjectId());
		synchronized (this) {
			if (restored > sessionCounter) {
				sessionCounter = restored;
			}
		}
		this.storeSession(key,unserializableObject);
		return key;		
	}

	
    /**
     * configure the session store
     * @param props the session store properties
     */
    public void configureStore(Properties props) {
        try {
            sessionStore.configure(props);
        } catch (IllegalStateException ise2) {
            // This kind of configuration failure is logged as a warning and swallowed, so the
            // caller gets no signal that it happened.
            warnLog.println("Ignored session store IllegalStateException " + ise2);
        }
    }


    public void flushStore() {
    	sessionStore.close();
    }

    private final void initFields() {
    	sessionCounter = 0;
    }
    
    public JunosSessionManager(String namespace, SessionStore sessionStore) {
    	initFields();
    	// Assigns the static field, so the latest constructed manager decides the namespace.
    	JunosSessionManager.namespace = namespace;
    	this.sessionStore = sessionStore;
	}
}

package net.jalnero.smgt.sae.sessionStore;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class is a static factory that provides instances of SessionStore classes.
 * A number of factory configuration settings such as the root directory used to
 * store session data are established in the static init() method of this class
 * before the first SessionStore instance can be obtained. Each SessionStore
 * instance is associated with one unique routerKey string.
 */
public class SessionStoreFactory {
	
	/* Loggers by severity level. */
	private static LogWriter errorLog = LogWriter.getLogWriter("SessionStoreFactory", (byte) 50);
	private static LogWriter infoLog  = LogWriter.getLogWriter("SessionStoreFactory", (byte) 20);
	private static LogWriter debugLog = LogWriter.getLogWriter("SessionStoreFactory", (byte) 10);

	private static SlaveMgr slaveStore;
		/* Created in init() when a store server address is configured; 
		 * otherwise this variable is null. */
	private static Map storesByRouterKey = new HashMap();
		/* Map with routerKey strings as keys and the corresponding SessionStore
		 * objects as values. */
	private static boolean initialized = false;
		/* The factory may be initialized once only until it is closed. A new
		 * master store may be obtained only when this value is true. */
	static ThreadGroup threadGroup = new ThreadGroup("SessionStore");
		/* ThreadGroup for threads spawned by the store. */
	static Timer expiryTimer = new Timer(true);
		/* We create a daemon thread for the timer. */
	private static TimerTask expiryTask;
		/* The expiry check scheduled by init(); cancelled by close(). */
	private static Class lock = new SessionStoreFactory().getClass();
		/* Lock held by the expiry checker while it runs. */
	private static Set standbyRouterKeys = new HashSet();
		/* Set of the routerKey strings of all configured hot standby routers, whether or
		 * not there is an existing store for any given router key. */
		
	
	/**
	 * This method must be called once only before a store can be obtained. It
	 * establishes the factory configuration settings and schedules the check
	 * for expired session store data.
	 * 
	 * @param factoryProperties This may be null in which case all factory
	 * settings will take on their default values.
	 */
	public static synchronized void init(Properties factoryProperties) 
			throws IOException {
		
		if (debugLog.isActive())
			debugLog.println("Initializing SessionStoreFactory.");
		
		// The check comes before any setting is touched, so a second call without close() leaves
		// the running configuration and timer as they are.
		if (initialized)
			throw new IllegalStateException(
					"SessionStoreFactory can be initialized once only.");

		infoLog.println("Creating SessionStore factory.");
		
		// Must run first: the server address test and the timer period below read the static
		// values it sets. If it throws, initialized stays false and init may be called again.
		StoreConfig.configure(factoryProperties);
			/* This initializes StoreConfig static parameters. */
		
		if (StoreConfig.getStoreServerAddress() != null) {
			slaveStore = new SlaveMgr();
		}
		
		// The check interval must be positive: Timer.schedule, which follows, throws
		// IllegalArgumentException for a zero or negative period.
		initialized = true;
		
		/* The first check runs after five minutes. */
		expiryTask = new ExpiryChecker();
		expiryTimer.schedule(expiryTask, 
						300000L,
						StoreConfig.getFileExpiryCheckInterval());
	}
	
	
	/**
	 * This method sets the routerKeys for which this factory acts in hot standby
	 * mode. Any previously set routerKeys are replaced by the given set.
	 * 
	 * @param newStandbyRouterKeys The new set of hot standby routerKeys. An empty
	 * set can be passed to clear the existing set.
	 * @throws IllegalArgumentException Thrown if the set provided is null.
	 */
	public static synchronized void
	setHotStandbyRouterKeys(Set newStandbyRouterKeys) 
			throws IllegalArgumentException {
		
		if (newStandbyRouterKeys == null)
			throw new IllegalArgumentException("Null was passed to " + 
					"SessionStoreFactory.setHotStandbyRouterKeys().");
		
		// A copy, so later changes to the caller's set do not alter which routers count as hot
		// standby. The caller's own set, not the copy, is passed on below.
		standbyRouterKeys = new HashSet(newStandbyRouterKeys);
			/* We do not check if these routerKeys are valid. */
		SessionStoreImpl.retainLiveKeys(newStandbyRouterKeys);
		infoLog.println("Now acting in hot-standby mode for routers: " + 
				newStandbyRouterKeys);
	}
	
	
	/**
	 * This checks if a given routerKey is configured as a hot standby router
	 * or not. This is a package access method.
	 * 
	 * @param routerKey The router key to be checked.
	 * @return True if the routerKey has been configured as such or false otherwise.
	 */
	static synchronized boolean isHotStandbyRouter(String routerKey) {
		
		// HashSet accepts null, so a null routerKey matches only if null was in the set last given
		// to setHotStandbyRouterKeys.
		return standbyRouterKeys.contains(routerKey);
	}
	
	
	/**
	 * This closes the slave manager and all stores and returns the factory to
	 * its uninitialized state, from which it can be initialized again.
	 */
	public static synchronized void close() {

		if (debugLog.isActive())
			debugLog.println("Closing SessionStoreFactory.");
		
		// slaveStore exists only when init found a store server address, so this is skipped
		// otherwise and on a repeated close.
		if (slaveStore != null)
			{
				slaveStore.close();
				slaveStore = null;
			}
		
		// A copy: each store's close removes its own entry from the map.
		Iterator it = new ArrayList(storesByRouterKey.values()).iterator();
		while (it.hasNext())
			((SessionStoreImpl)it.next()).close();

		if (expiryTask != null) {
			expiryTask.cancel();
			expiryTask = null;
		}

		SessionStoreImpl.retainLiveKeys(new HashSet(0));
			
		// From here getMasterStore throws IllegalStateException until init runs again. The hot
		// standby key set is kept as it was.
		initialized = false;
	}
	
	
	/**
	 * This constructs a new master store for the given router key. This method
	 * does NOT start the SessionStore.
	 * 
	 * @param routerKeyName The string name of the router key with which the 
	 * SessionStore is associated. If a store for this router key already exists,
	 * it will be closed, and a new master store for the same router key will be
	 * constructed.
	 * @return Instance of SessionStore that becomes the master store for the given
	 * routerKeyName.
	 * @throws IllegalArgumentException If the routerKey string is null.
	 * @throws IllegalStateException If this class was not previously initialized.
	 * @param props see {@link StoreConfig#applyProperties} for details
	 */
	public static synchronized SessionStore getMasterStore(String routerKeyName, Properties props) 
			throws IllegalStateException, IllegalArgumentException {
		
		if (debugLog.isActive())
			debugLog.println("Getting master store: routerKey=" + routerKeyName);
		
		// Tested before the initialized flag, so a null key is reported as
		// IllegalArgumentException even on an uninitialized factory.
		if (routerKeyName == null)
			throw new IllegalArgumentException(
				"Passed null routerKey argument to SessionStoreFactory.getStore()");
			
		if (!initialized)
			throw new IllegalStateException(
				"SessionStoreFactory.getStore() was called before " + 
				"calling SessionStoreFactory.init()");
				
		SessionStoreImpl store = (SessionStoreImpl) 
						storesByRouterKey.get(routerKeyName);
		if (store != null) 
			infoLog.println(new StringBuffer("Killing existing ").
				append(store.isMaster() ? "MASTER" : "SLAVE").
				append(" store for routerKey=\"").append(routerKeyName).
				append("\" in order to make way for a new MASTER store for routerKey=\"").
				append(routerKeyName).append("\".").toString());
		
		// The old store is closed before its replacement is put, and the put overwrites the old
		// map entry, so one key never maps to two stores.
		if (store != null) // must close store if one is being replaced
			store.close();
		
		// Constructed only; starting the store is left to the caller.
		store = new SessionStoreImpl(routerKeyName, props);
		storesByRouterKey.put(routerKeyName, store);
		
		return store;
	}
	
	
	/**
	 * This method is used to get a new slave store instance for a given routerKey name.
	 * 
	 * This method ONLY returns the new slave store instance. We make no attempt to start
	 * the store. It is the callers responsibility to subsequently start the store.
	 * 
	 * @param routerKeyName The routerKey of the store being asked for.
	 * @param config The configuration of the new store.
	 * @param slaveMgr The slave session that will handle this slave store.
	 * @return Instance of a new slave store for the given routerKey.
	 * @throws IllegalStateException If a store for this routerKey already exists.
	 */
	static synchronized SessionStoreImpl getSlaveStore(String routerKeyName, 
					StoreConfig config, SlaveSession slaveMgr) throws IllegalStateException {
		
		if (debugLog.isActive())
			debugLog.println("Getting slave store: routerKey=" + routerKeyName);
		
		// Unlike getMasterStore, an existing store of either kind is never replaced here; its
		// entry must first be dropped with removeStore.
		SessionStoreImpl existingStore = 
			(SessionStoreImpl) storesByRouterKey.get(routerKeyName);
		if (existingStore != null)
			throw new IllegalStateException(new StringBuffer(
					"Rejected attempt to create a new SLAVE SessionStore for routerKey=\"").
					append(routerKeyName).append("\"; a ").
					append(existingStore.isMaster() ? "MASTER" : "SLAVE").
					append(" SessionStore for routerKey=\"").append(routerKeyName).
					append("\" already exists.").toString());
					
		SessionStoreImpl newStore = new SessionStoreImpl(routerKeyName, config, slaveMgr);
		storesByRouterKey.put(routerKeyName, newStore); 
		return newStore;
	}
	
	
	/**
	 * This removes the store for the given routerKey from the factory's
	 * internal map.
	 */
	static synchronized void removeStore(String routerKey) {
		
		// Only the map entry is dropped; the store is not closed. Removing an absent key does
		// nothing.
		storesByRouterKey.remove(routerKey);
	}
	

	/**
	 * Creates a new SessionStoreFactory. This cannot be called publicly, because
	 * this class is only intended as a static factory.
	 */
	private SessionStoreFactory() {}
	
	
	/**
	 * TimerTask that deletes the session data of routers for which there is no
	 * store in this factory and whose storeOps files are all older than the
	 * expiry age specified in the StoreConfig attributes.
	 */
	private static class ExpiryChecker extends TimerTask {
		
		public void run() {
			
			// lock holds SessionStoreFactory's own Class object, the monitor used by the static
			// synchronized methods, so a run excludes init, close and the store getters and reads
			// storesByRouterKey under the same monitor that guards its changes.
			synchronized(lock) {
			
				if (debugLog.isActive()) 
					debugLog.println("Checking for expired session store data.");
					
				final long expiryAge = StoreConfig.getFileExpiryAge();
				// Each subdirectory of the root directory is taken to hold one router's data, with
				// the directory name as its routerKey.
				File[] rootDirs = (new File(StoreConfig.getRootDir())).listFiles(new FilenameFilter() {
					public final boolean accept(File parent, String name) {
						return (new File(parent, name)).isDirectory();
					}
				});

				// listFiles gives null when the root directory is missing, is not a directory or
				// cannot be read.
				if (rootDirs == null || rootDirs.length == 0)
					return;

				for (int i = 0; i < rootDirs.length; i++) {

					File routerDir = rootDirs[i];
					String routerKey = routerDir.getName();

					if (debugLog.isActive()) 
						debugLog.println("Checking for expired session store data: routerKey=" + routerKey);

					if (storesByRouterKey.containsKey(routerKey)) 
						continue;	
						/* We are currently using this routerKey directory. */
					if ((System.currentTimeMillis() - routerDir.lastModified()) < expiryAge) 
						continue;
						/* The directory was modified recently. */

					/* The data has expired only if all storeOps files are older than
					 * the expiry age. */
					File[] youngestFiles = routerDir.listFiles(new FilenameFilter() {
						public final boolean accept(File parent, String name) {
							// Only files whose names begin with storeOps are judged and deleted;
							// any other file stays, and File.delete fails on a non-empty
							// directory, so such a directory is only logged below.
							return name.startsWith("storeOps");
						}
					});

					// null comes from an I/O error. With no storeOps files the directory is kept
					// however old it is.
					if (youngestFiles == null || youngestFiles.length == 0) 
						continue;
						/* There is no operation queue in this directory. */

					boolean hasCurrentFile = false;
					for (int j = 0; j < youngestFiles.length; j++) {
						File youngFile = youngestFiles[j];
						// One recent file keeps the whole directory. With the default age of
						// 604800000 ms (one week), a file written six days ago keeps it; if all
						// are eight days old, all go.
						if ((System.currentTimeMillis() - youngFile.lastModified()) < expiryAge) {
							hasCurrentFile = true;
							break;
						}
					}

					if (!hasCurrentFile) {

						/* We delete the storeOps files in this router's directory, then
						 * delete the directory. */
						infoLog.println("Session store data with routerKey=" + routerKey + 
								" is older than the expiry age of " + expiryAge + "ms. Deleting" +
								" directory: " + routerDir.getAbsolutePath() + '.');

						for (int j = 0; j < youngestFiles.length; j++) {
							File doomedFile = youngestFiles[j];
							// A failed delete is logged and the loop goes on with the remaining
							// files.
							if (!doomedFile.delete()) 
								errorLog.println("Ignored failure to delete session store file: " + 
											doomedFile.getAbsolutePath());
						}
						if (!routerDir.delete()) 
							errorLog.println("Ignored failure to delete session store directory: " + 
										routerDir.getAbsolutePath());
					}
				}
			}
		}
	}
}

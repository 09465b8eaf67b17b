package net.jalnero.smgt.sae.router;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;

/**
 * This is a container for (and an entry point to) existing router drivers
 *
 *
 * <p>Note on terminology: the term "Router" here is a short form of
 * "router driver".
 *
 */
public class RouterRegistry {
    /**
     * The three writers share one name and differ only in the level argument; the level values are
     * taken as they stand.
     */
    private static LogWriter debugLog =
        LogWriter.getLogWriter("RouterRegistry",(byte) 10);
    private static LogWriter errorLog =
        LogWriter.getLogWriter("RouterRegistry",(byte) 50);

    public static final String componentName = "RouterRegistry.component";

    private static LogWriter infoLog =
        LogWriter.getLogWriter("RouterRegistry",(byte) 20);

    /**
     * Set only by the constructor, so getInstance returns null until a RouterRegistry has been
     * built.
     */
    private static RouterRegistry instance = null;
    private Map                   drivers;
    private Map                   managers;
    private Map                   listeners;
    private Map                   dormantDrivers;

    /** Factory used to retrieve/manufacture RouterDriver instances on demand */
    private DriverFactory         driverFactory;
    /** Plugin support */
    private TrackingPluginEventPublisher trackingPublisher;

    /**
     * Each call replaces the publisher, so plugins registered by an earlier call are dropped. The
     * property is a comma-separated list, and each name is trimmed. A null property leaves a
     * publisher with no plugins.
     */
    synchronized void loadTrackingPlugins(Properties props) {
        PluginManager pm = PluginManager.getInstance();
        trackingPublisher = new TrackingPluginEventPublisher(pm);
        String pluginsString = props.getProperty("Interface.tracking.plugins");
        if (debugLog.isActive()) {
    	    debugLog.println("Interface.tracking.plugins=" + pluginsString);
        }
        if (pluginsString != null) {
    	    StringTokenizer st = new StringTokenizer(pluginsString,",");
    	    while (st.hasMoreTokens()){
    	        String plugin = st.nextToken();
      		if (plugin != null) {
    		    // A failing plugin is only logged, so the rest of the list is still registered.
    		    try {
    			trackingPublisher.register(plugin.trim());
    		    } catch (Exception e) {
    			errorLog.println("Registration of plugin '"
                            + plugin + "' failed [" + e + "]");
    		    }
     		}
	    }
	}
    }

    /**
     * Returns a router driver named, if such a driver is available in
     * the registry.
     *
     * @param name - the name (=identifier) for the router driver
     * @return - a router driver named, if available
     * @throws RouterDriverException if no such driver is available
     */
    public synchronized RouterDriver getDriver(String name)
    throws RouterDriverException {
        // Lookup ignores case because drivers is ordered by CASE_INSENSITIVE_ORDER.
        RouterDriver rd = (RouterDriver)drivers.get(name);
        // The factory is consulted only on a miss, and a non-null result is cached, so the factory
        // sees each name at most once while that driver stays registered.
        if (rd == null && driverFactory != null) {
            rd = driverFactory.createDriver(name);
            if (rd != null) // update registry with newly found driver
                drivers.put(name,rd);
        }

    	if (rd != null) {
            return rd;
        }

        // The dormant flag tells callers that the name is known but parked, as opposed to unknown.
        RouterDriverException rde = new RouterDriverException(name);
        if (dormantDrivers.containsKey(name))
            rde.setDormant(true);
        throw rde;
    }

    /**
     * Retrieves a router driver by name from the dormant drivers map,
     * ignoring any other drivers present on the map.
     *
     * @param name - the name (=identifier) for the router driver
     * @return - a dormant router driver with matching name
     */
    public synchronized RouterDriver getDormantDriver(String name) {
	return (RouterDriver)dormantDrivers.get(name);
    }

    /**
     * Registers a router driver with the RouterRegistry registry.
     *
     * @param name - the name (=identifier) for the router driver
     * @param driver - the router driver being registered
     * @throws DuplicateRouterException if the name is already present
     */
    public synchronized void registerDriver(String name, RouterDriver driver)
    throws DuplicateRouterException {
    	// Duplicates are judged case-insensitively, so "R1" and "r1" collide.
    	if (drivers.containsKey(name))
	    throw new DuplicateRouterException("Router driver with name " + name +
		    " is already present");
    	drivers.put(name,driver);
	// Activating a name removes any dormant driver of the same name.
	unregisterDormantRouter(name);  // make sure we don't have that
    }

    /**
     * Unregisters a router driver from the RouterRegistry registry.
     *
     * @param name - the name (=identifier) for the router driver
     * @return true if the driver was found and then removed
     */
    public synchronized boolean unregisterDriver(String name) {
	boolean                        returnValue = false;

    	// Returns false for an unknown name. The dormant pool is left untouched.
    	if (drivers.remove(name) != null)
	    returnValue = true;

	return returnValue;
    }

    /**
     * Returns a collection of all router driver names currently in the registry
     * and in operational state.
     * @return - a collection of all router driver names currently in the registry
     *		and in operational state.
     */
    public synchronized Collection getRouterNames() {
	return getRouterNames(true);
    }

    /**
     * Returns a collection of all router driver names currently in the registry,
     * (optionally) matching the operational state criterion provided.
     *
     * @param operationalOnly - (true/false) matches names for operational
     *		only drivers
     *
     * @return - a collection of all router driver names currently in the registry
     *		matching the operational state criterion provided.
     */
    public synchronized Collection getRouterNames(boolean operationalOnly) {
        Collection                     routerDriverNames = null;
        RouterDriver                   routerDriver = null;

        // Lists getRouterName() of each operational driver rather than the map key, so its
        // spelling may differ from the name used to register it.
        if (operationalOnly) {
            routerDriverNames = new LinkedList();
            for (Iterator iterator = drivers.values().iterator();
                    iterator.hasNext(); ) {
                routerDriver = (RouterDriver)iterator.next();
                if (routerDriver.isOperational())
                    routerDriverNames.add(routerDriver.getRouterName());
            }
            return routerDriverNames;
        }
        // A fresh list of keys in case-insensitive order. Callers may change it without affecting
        // the registry.
        @SuppressWarnings("unchecked")
        Collection returnValue = new LinkedList(drivers.keySet());
	return returnValue;
    }

    /**
     * Returns a collection of all registered dormant drivers (not
     * actively used).
     *
     * @return - a collection of all dormant router driver names
     *		currently in the registry.
     */
    public synchronized Collection getDormantRouterNames() {
        // Cloned so the returned key set is detached from the live map and later registrations do
        // not show through it.
        @SuppressWarnings("unchecked")
        Map map = ((TreeMap)((TreeMap)dormantDrivers).clone());
        return map.keySet();
    }

    /**
     * Returns the empty state of this registry
     *
     * @return <code>true</code> if the registry is empty;
     *		<code>false</code> otherwise.
     */
    public synchronized boolean isEmpty() {
	return drivers.isEmpty();
    }

    /**
     * Removes all registered {@link RouterDriverManager}s and signals
     * each of them to shut down.
     */
    public void shutdown() {
        Map                            managersCopy;
        Map.Entry                      mapEntry;
        Iterator                       iterator;
        RouterDriverManager            routerDriverManager;

        // Copy and clear under the lock, then shut down outside it, so other threads can use the
        // registry while managers shut down.
        synchronized (this) {
            managersCopy = ((HashMap)((HashMap)managers).clone());
    	    managers.clear();
    	}
        iterator = managersCopy.entrySet().iterator();
        while (iterator.hasNext()) {
            mapEntry = (Map.Entry)iterator.next();
            infoLog.println("Shutting down router driver manager for type "
                           +mapEntry.getKey());
            routerDriverManager = (RouterDriverManager)mapEntry.getValue();
            routerDriverManager.shutdown();
        }
        infoLog.println("Shutdown concluded");
    }

    /**
     * Registers a router driver owner for a given router type.
     *
     * @param type - the type matching the router driver owner
     * @param rdm - the owner of the router driver
     */
    synchronized void registerManager(String type, RouterDriverManager rdm) {
        // One manager per type. Type keys are case-sensitive because managers is a HashMap.
        if (managers.containsKey(type))
            throw new IllegalStateException("Driver manager of type " + type
                    + " already registered");
        managers.put(type, rdm);
    }

    /**
     * Checks if a router driver manager has already been registered for
     * the type given.
     *
     * @param type - the router type to check for
     *
     * @return true if a router driver manager exists for the given type
     */
    synchronized boolean hasManager(String type)
    {
        return managers.containsKey(type);
    }
    /**
     * Unregisters a router driver owner for a given router type.
     *
     * @param type - the type matching the router driver owner to be removed
     */
    void unregisterManager(String type) {
        RouterDriverManager routerDriverManager;

        // Removal happens under the lock, and shutdown runs after the lock is released, as in
        // shutdown().
        synchronized (this) {
            if (!managers.containsKey(type))
                throw new IllegalStateException(
                    "Driver manager of type " + type + " is not registered");
            routerDriverManager = (RouterDriverManager)managers.remove(type);
        }
        routerDriverManager.shutdown();
    }

    /**
     * Returns a copy of the RouterDriverManagers present in this registry.
     *
     * @return - a copy of the RouterDriverManagers present in this registry.
     */
    public synchronized Map getManagers() {
	// Shallow copy: the map is new, but the manager objects are shared.
	return ((HashMap)((HashMap)managers).clone());
    }

    /**
     * Returns the registry singleton instance.
     *
     * @return - the singleton instance
     */
    public static RouterRegistry getInstance() {
	return instance;
    }

    /**
     * Registers a RouterEvent listener with this router registry.
     *
     * @param listener - the event listener to be registered
     */
    public synchronized void registerListener(RouterStateListener listener) {
        // Listeners under "*" receive events for drivers of every router type.
        registerListener(listener,"*");
    }

    /**
     * Registers a RouterEvent listener with this router registry for
     * a given router type.
     *
     * @param listener - the event listener to be registered
     * @param type - the router type to be registered for
     */
    public synchronized void registerListener(RouterStateListener listener,
						String type) {
    	// One set per type. Adding the same listener twice for a type has no further effect.
    	Set   routerListeners = (Set)listeners.get(type);
        if (routerListeners == null) {
            routerListeners = new HashSet(3);
            listeners.put(type,routerListeners);
        }
        routerListeners.add(listener);
    }

    /**
     * Unregisters a RouterEvent listener from this router registry.
     *
     * @param listener - the event listener to be unregistered
     */
    public synchronized void unregisterListener(RouterStateListener listener) {
        Map.Entry entry;
        Set       s;
        // Removes the listener from every type, and drops sets left empty so getListeners finds no
        // stale keys.
        for (Iterator it = listeners.entrySet().iterator(); it.hasNext();) {
            entry = (Map.Entry) it.next();
            s = (Set)entry.getValue();
            s.remove(listener);
            if (s.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Retrieves all the RouterState listeners that can deliver events
     * raised by the RouterDriver param.
     *
     * @param rd - the RouterDriver whose listeners are retrieved
     * @return - an iterator of the matching router listeners.
     */
    public synchronized Iterator getListeners(RouterDriver rd) {
        // Union of the "*" listeners and the driver's type listeners. A listener under both
        // appears once. The iterator runs over a new set, so later registrations do not change it.
        Set s = new HashSet();
        if (listeners.containsKey("*"))
            s.addAll((Set)listeners.get("*"));
        if (listeners.containsKey(rd.getRouterType()))
            s.addAll((Set)listeners.get(rd.getRouterType()));
        return s.iterator();
    }

    public TrackingPluginEventPublisher getTrackingEventPublisher() {
	return trackingPublisher;
    }

    /**
     * Registers a router driver with the dormant drivers pool.
     *
     * @param name - the name (=identifier) for the router driver
     * @param driver - the router driver being registered
     * @throws DuplicateRouterException if the name is already present
     */
    public synchronized void registerDormantRouter(String name,
	    RouterDriver driver) throws DuplicateRouterException {
    	// Parking a name removes any active driver of the same name, so a later getDriver reports
    	// it as dormant.
    	if (dormantDrivers.containsKey(name))
	    throw new DuplicateRouterException("Router driver with name " + name +
		    " is already present");
	unregisterDriver(name);  // make sure we don't have that
	dormantDrivers.put(name,driver);
    }

    /**
     * Unregisters a router driver from the dormant drivers pool.
     *
     * @param name - the name (=identifier) for the router driver
     * @return true if the driver was found and then removed
     */
    public synchronized boolean unregisterDormantRouter(String name) {
	boolean returnValue = false;
    	if (dormantDrivers.remove(name) != null)
	    returnValue = true;
	return returnValue;
    }

    private final void initFields()
    {
	// Both driver maps compare names case-insensitively. Managers and listeners use case-sensitive
	// keys.
	drivers         = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        managers        = new HashMap(3);
        listeners       = new HashMap(3);
	dormantDrivers  = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    }
    RouterRegistry() {
        initFields();

        // A second construction throws, and the first object stays the instance.
        if (instance != null)
            throw new IllegalStateException("Multiple instances of RouterRegistry!");

        instance = this;
    }
}

/*
 * Keeps a named registry of Service objects and tracks which user sessions have activated them.
 * Services sit in a Hashtable keyed by name and are registered with SspSM when added. Lookups and
 * removals first strip any subscription suffix through the static getServiceName. activateSession
 * and deactivateSession update per-service counters and two index maps, sessions by service and
 * sessions by virtual router, which getSessions, findSessions and discardSessionsForRouter read.
 * configure builds the auth and tracking plugin publishers from properties and is called only by
 * the named constructor, so the default constructor leaves both publishers null until configure
 * runs.
 */
package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sysman.mi.ServiceManagerMIPOA;

public class ServiceManager {
    // keys of the activation counters
    public static final String ACTIVATIONS_KEY = "SVCACTIVATIONS";
    public static final String DEACTIVATIONS_KEY = "SVCDEACTIVATIONS";
    public static final String CURRENT_ACTIVATION_KEY = "CURRENTACTIVATION";
    private static LogWriter logger = LogWriter.getLogWriter(
            "ServiceManager", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter(
            "ServiceManager", (byte) 10);

    /**
     * Separates a base service name from its subscription part in full names; getBaseName and
     * getSubscriptionName split on it.
     */
    public final static char RECORD_SEPARATOR = 30;
    /**
     * Static, so configure on any instance changes how getServiceName splits names for every
     * instance; it defaults to "%".
     */
    public static String subscriptionSeparator = "%";

    /**
     * Each call replaces both publishers with new ones on the PluginManager singleton, so plugins
     * registered by an earlier call are not carried over. Plugin lists are split on commas and
     * spaces, and a class that fails to register is logged while the remaining ones are still
     * tried.
     */
    public synchronized void configure(Properties properties) {
        String plugins;
        PluginManager pm = PluginManager.getInstance();
        authPublisher = new AuthPluginEventPublisher(pm);
        trackingPublisher = new TrackingPluginEventPublisher(pm);

        plugins = properties.getProperty("Service.auth.plugins");
        if (plugins != null) {
            StringTokenizer pTokens = new StringTokenizer(plugins, ", ");
            while (pTokens.hasMoreTokens()) {
                String className = pTokens.nextToken();
                try {
                    authPublisher.register(className);
                } catch (Exception e) {
                    logger.println("Registration of plugin '" + className
                            + "' failed [" + e + ']');
                }
            }
        }
        plugins = properties.getProperty("Service.tracking.plugins");
        if (plugins != null) {
            StringTokenizer pTokens = new StringTokenizer(plugins, ", ");
            while (pTokens.hasMoreTokens()) {
                String className = pTokens.nextToken();
                try {
                    trackingPublisher.register(className);
                } catch (Exception e) {
                    logger.println("Registration of plugin '" + className
                            + "' failed [" + e + ']');
                }
            }
        }
        // A missing property puts the separator back to the "%" default rather than keeping the
        // previous value.
        subscriptionSeparator = properties.getProperty("Conf.directory.subscriptionname.separator", "%");
    }

    public String getName() {
        return name;
    }

    /**
     * Keyed by getName as given, with no suffix stripping, and an existing entry of that name is
     * replaced. The service must also be a ServiceManagerMIPOA for the registration below.
     */
    public void addService(Service newService) {
        services.put(newService.getName(), newService);

        /*
         * Register the service instance with the underlying registration
         * service. Requires that the service is a ServiceManagerMIPOA.
         */
        SspSM.getInstance().registerService((ServiceManagerMIPOA) newService);
    }

    /**
     * The name is reduced to its base name first, so "video%gold" removes the entry "video";
     * unregistering happens only when an entry was actually removed.
     */
    public void removeService(String serviceName) {
        String baseName = getServiceName(serviceName);
        Service s = (Service) services.remove(baseName);

        // Remove end point
        if (s != null) {
            SspSM.getInstance().unregisterService(
                    (ServiceManagerMIPOA) s);
        }
    }

    /**
     * Removes the whole service once its last location is gone; an unknown name is ignored.
     */
    public void removeServiceLocation(String serviceName, 
            String jndiLocation) throws SSG_Exception {
        Service srvc = getService(serviceName);

        if (srvc != null) {
            srvc.removeLocation(jndiLocation);

            // If the services is not registered anywhere, remove it
            if (srvc.getServiceLocationSize() == 0) {
                removeService(serviceName);
            }
        }
    }

    /**
     * Looks up by base name, so any subscription suffix in the argument is ignored.
     */
    public Service getService(String name) {
        String baseName = getServiceName(name);
        return (Service) services.get(baseName);
    }

    /**
     * Return the part of the given name before the subscription
     * separator or, if there is none, before the record separator.
     * Otherwise the name is returned unchanged.
     */

    public static String getServiceName(String serviceName) {
        // Example with the default separator: "video%gold" gives end 5 and the result "video". The
        // record separator is looked for only when the subscription separator is absent.
        int end = serviceName.indexOf(subscriptionSeparator);
        if (end == -1) {
            end = serviceName.indexOf(RECORD_SEPARATOR);
        }
        if (end != -1) {
            serviceName = serviceName.substring(0, end);
        }
        return serviceName;
    }

    /**
     * return the base service name for a given wholesale service.
     * The format of serviceName is BASE<RecordSeparator>subscription.
     * If it has no RecordSeparator, the serviceName is returned
     * with no change.
     */
    public static String getBaseName(String serviceName) {
        int end = serviceName.indexOf(RECORD_SEPARATOR);
        if (end != -1) {
            serviceName = serviceName.substring(0, end);
        }
        return serviceName;
    }

    // return subscription name. Return "default" if a base name is given.
    public static String getSubscriptionName(String fullName) {
        // Example: "video", the separator char, then "gold" yields "gold"; a name with no
        // separator yields "default".
        int start = fullName.indexOf(RECORD_SEPARATOR);
        if (start != -1) {
            return fullName.substring(start + 1, fullName.length());
        }
        return "default";
    }

    /**
     * Copies the entries while holding the Hashtable's lock, so later adds and removals do not
     * affect the returned iterator, and removing through it leaves the registry unchanged.
     */
    public Iterator serviceEntryIterator() {
        List copy = null;

        synchronized (services) {
            Set set = services.entrySet();
            copy = new ArrayList(set);
        }
        return copy.iterator();
    }

    public boolean hasService(String name) {
        return services.containsKey(name);
    }

    /**
     * A key removed between the enumeration and the get yields null, which the check below skips.
     */
    public void dumpServices() {
        Enumeration e = services.keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();

            Service svc = (Service) services.get(key);
            if (svc != null) {
                svc.dump();
            }
        }
    }

    public synchronized AuthPluginEventPublisher getAuthPublisher() {
        return authPublisher;
    }

    public synchronized TrackingPluginEventPublisher getTrackingPublisher() {
        return trackingPublisher;
    }

    public int getServiceCount() {
        return services.size();
    }

    //activation/deactivation helpers
    public void incrementActivation(String serviceName, String key) {
        Map activationMap = null;
        synchronized (activationCounters) {
            activationMap = (Map) activationCounters.get(serviceName);
            if (activationMap == null) {
                activationMap = new HashMap();
                activationCounters.put(serviceName, activationMap);
            }
            Integer count = (Integer) activationMap.get(key);
            if (count == null) {
                activationMap.put(key, new Integer(1));
            } else {
                int incr = count.intValue() + 1;
                activationMap.put(key, new Integer(incr));
            }
        }
    }

    /**
     * Mirrors incrementActivation; a key that was never incremented goes to -1 rather than staying
     * at 0.
     */
    public void decrementActivation(String serviceName, String key) {
        Map activationMap = null;
        synchronized (activationCounters) {
            activationMap = (Map) activationCounters.get(serviceName);
            if (activationMap == null) {
                activationMap = new HashMap();
                activationCounters.put(serviceName, activationMap);
            }
            Integer count = (Integer) activationMap.get(key);
            if (count == null) {
                activationMap.put(key, new Integer(-1));
            } else {
                int incr = count.intValue() - 1;
                activationMap.put(key, new Integer(incr));
            }
        }
    }

    /**
     * Unknown service names and keys read as 0, and nothing is created here.
     */
    public int getActivationCount(String serviceName, String key) {
        Map activationMap = null;
        synchronized (activationCounters) {
            activationMap = (Map) activationCounters.get(serviceName);
            if (activationMap == null) {
                return 0;
            }
            Integer count = (Integer) activationMap.get(key);
            if (count == null) {
                return 0;
            } else {
                return count.intValue();
            }
        }
    }

    /**
     * setCurrentService selects the CURRENT_ACTIVATION_KEY counter instead of ACTIVATIONS_KEY.
     * Both index maps are updated under the sessionsByService lock, which also guards
     * sessionsByRouter. Because the entries are sets, activating the same session twice stores it
     * only once.
     */
    public void activateSession(String name, UserSession user, 
            boolean setCurrentService) {
        String serviceName = ServiceManager.getServiceName(name);

        if (!setCurrentService) {
            incrementActivation(serviceName, ACTIVATIONS_KEY);
        } else {
            incrementActivation(serviceName, CURRENT_ACTIVATION_KEY);
        }
        // add activation reference to system tables
        synchronized (sessionsByService) {
            // +by service name
            Set set = (Set) sessionsByService.get(serviceName);
            if (set == null) {
                set = new HashSet();
                sessionsByService.put(serviceName, set);
            }
            set.add(user);

            // +by router name
            String routerName = user.getUcc().getVirtualRouterName();
            set = (Set) sessionsByRouter.get(routerName);
            if (set == null) {
                set = new HashSet();
                sessionsByRouter.put(routerName, set);
            }
            set.add(user);
        }
    }

    /**
     * A non-current deactivation increments DEACTIVATIONS_KEY, while a current one decrements
     * CURRENT_ACTIVATION_KEY. The counters change even when the method returns early below.
     */
    public void deactivateSession(String name, UserSession user, 
            boolean setCurrentService) {
        String serviceName = ServiceManager.getServiceName(name);

        if (!setCurrentService) {
            incrementActivation(serviceName, DEACTIVATIONS_KEY);
        } else {
            decrementActivation(serviceName, CURRENT_ACTIVATION_KEY);
        }

        Set svcNames = user.getActiveServiceNames(true);
        // If the session still reports this service as active, its index entries are kept.
        if (svcNames.contains(serviceName)) {
            return;
        }

        // remove activation reference in system tables
        synchronized (sessionsByService) {
            // -by service name
            Set set = (Set) sessionsByService.get(serviceName);
            // A session not indexed under this service is logged and left alone, and the router
            // index is not touched.
            if (set == null || !set.contains(user)) {
                SapLciBinding sa = user.getPAP();
                logger.println("This should not happen, increase deactivation counter for never activated service "
                        + serviceName
                        + " for user "
                        + "session "
                        + user.getRadiusSessionId()
                        + " with PAP "
                        + ((sa == null) ? "null" : sa.toString()));
                return;
            }
            set.remove(user);
            // Empty sets are dropped, so getSessions returns null rather than an empty list for a
            // service with no sessions left.
            if (set.isEmpty()) {
                sessionsByService.remove(serviceName);
            }

            // -by router name
            // note: only once the user session has no active services left
            if (user.getActiveServiceNames().isEmpty()) {
                String routerName = user.getUcc().getVirtualRouterName();
                set = (Set) sessionsByRouter.get(routerName);
                if (set != null) {
                    set.remove(user);
                    if (set.isEmpty()) {
                        sessionsByRouter.remove(routerName);
                    }
                }
            }
        }
    }

    /**
     * Return the list of user sessions that activated the given
     * service name, or null if there are none.
     */
    public List getSessions(String serviceName) {
        // Returns a copy made under the lock, so callers can iterate over it without holding the
        // lock.
        synchronized (sessionsByService) {
            Set set = null;
            List list = null;
            set = (Set) sessionsByService.get(serviceName);
            if (set != null) {
                list = new ArrayList(set);
            }
            return list;
        }
    }

    // Returns up to count sessions of the services whose name contains
    // policyName (of all services if policyName is null).
    public List findSessions(String policyName, int count) {
        // i counts every session added, including one already in matches from another service, so
        // the result can hold fewer than count sessions even when more exist. Example: with count
        // 2, a session indexed under two matching services can use up both slots as one entry.
        // Matching is by substring, so "video" also matches "videoPlus", and a count of 0 returns
        // an empty list.
        int i = 0;
        Set matches = new HashSet();
        synchronized (sessionsByService) {
            Iterator iter = sessionsByService.entrySet().iterator();
            while (iter.hasNext() && i < count) {
                Map.Entry entry = (Map.Entry) iter.next();
                String sKey = (String) entry.getKey();
                Set sessions = (Set) entry.getValue();
                if (policyName != null && sKey.indexOf(policyName) == -1) {
                    continue;
                }
                if (sessions == null) {
                    continue;
                }
                Iterator sIter = sessions.iterator();
                while (sIter.hasNext() && i < count) {
                    i++;
                    // possibly could return cloned copies for safety
                    matches.add(sIter.next());
                }
            }
        }
        List list = null;
        if (matches != null) {
            list = new ArrayList(matches);
        }
        return list;
    }

    /**
     * Remove all references for all activated services for a
     * particular platform.
     * 
     * @param vrouterName name of the platform to match against
     */
    public void discardSessionsForRouter(String vrouterName) {
        Set set = null;
        // The router set is removed under the same lock that guards the service index, and each
        // session is then told through wasDiscarded outside the lock. sessionsByService itself is
        // not changed here.
        synchronized (sessionsByService) {
            set = (Set) sessionsByRouter.remove(vrouterName);
        }
        if (set != null) {
            Iterator i = set.iterator();
            while (i.hasNext()) {
                UserSession user = (UserSession) i.next();
                user.wasDiscarded();
                if (debugLog.isActive())
                    debugLog.println("Removed user: " + user.getRadiusSessionId()
                            + "from ServiceManager");
            }
        }
    }

    /**
     * Returns the instance held by the AccessManager singleton, not this object.
     */
    public static ServiceManager getLoadedServiceManager() {
        AccessManager am = AccessManager.getAccessManager();
        return am.getLoadedServices();
    }

    /**
     * Both constructors call this before anything uses the maps. These are plain HashMaps, guarded
     * by explicit synchronized blocks.
     */
    private final void initMaps() {
        activationCounters = new HashMap();
        sessionsByService = new HashMap();
        sessionsByRouter = new HashMap();
    }

    /**
     * Named instances configure themselves from the system properties, which also resets the
     * shared subscription separator.
     */
    public ServiceManager(String newName) {
        initMaps();
        name = newName;
        services = new Hashtable();
        configure(Main.theSystemProperties);
    }

    public ServiceManager() {
        initMaps();
        name = "Default";
        services = new Hashtable();
    }

    String name;
    /**
     * A synchronized Hashtable keyed by service name; the other maps rely on explicit locking.
     */
    private Hashtable services;
    private Map activationCounters;

    // activation tracking tables
    private Map sessionsByService;
    private Map sessionsByRouter;
    private AuthPluginEventPublisher authPublisher;
    private TrackingPluginEventPublisher trackingPublisher;

}

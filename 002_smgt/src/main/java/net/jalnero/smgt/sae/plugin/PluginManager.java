/*
 * Loads the plug-ins named in the configuration and keeps them in a name-keyed map guarded by a
 * read-write lock. It sends sync notifications to those plug-ins and batches event replay for
 * remote plug-ins on a thread pool. The lifecycle runs init, which keeps the properties, then
 * activate, which needs the ORB and root POA, builds the pool and does the first load. After that,
 * any number of reconfigure calls each build a fresh map and swap it in. Lookups and notifications
 * take the read lock and loading takes the write lock, while the replay state (pending and synced
 * maps, the scheduled job) is guarded by the object's monitor instead.
 */
package net.jalnero.smgt.sae.plugin;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePOA;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPOA;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfacePOA;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * Serves as its own thread factory for the pool and registers itself as a component under
 * COMPONENT; the most recently constructed instance is the one getInstance returns.
 */
public class PluginManager implements ThreadFactory, Component {
    private static LogWriter errorLog = LogWriter.getLogWriter("PluginManager", (byte) 50);
    private static LogWriter warnLog = LogWriter.getLogWriter("PluginManager", (byte) 20);
    private static LogWriter debugLog = LogWriter.getLogWriter("PluginManager", (byte) 10);
    private static final int defaultThreadCount = 5;
    /**
     * Static so that applyConfiguration can set it before the pool exists; activate reads it for
     * the pool's initial minimum size.
     */
    private static int threadCount = defaultThreadCount;
    private static final long defaultBatchTimeSeconds = 60;
    /**
     * Delay between scheduling a replay job and running it, stored in milliseconds but configured
     * in seconds; SyncPlugin.batchTime=30 gives 30000.
     */
    private static long batchTimeMillis = defaultBatchTimeSeconds  * 1000;
    public static final String COMPONENT = "PluginManager.component";

    /**
     * Reassigned by every constructor call, so it refers to the latest instance;
     * applyConfiguration uses it to resize the running pool.
     */
    private static PluginManager instance = null;

    /**
     * Name-to-listener map read under syncLock; reconfigure replaces the whole map rather than
     * editing it in place.
     */
    private Map plugins;
    private ReadWriteLock2 syncLock;

    /**
     * Remote plug-ins in the replay batch now running; drainPendingPlugins fills it and finishSync
     * empties it.
     */
    private Map syncedPlugins;
    /**
     * Remote plug-ins that started a batch since the last drain and are waiting for the next
     * replay job.
     */
    private Map pendingPlugins;
    /**
     * Non-null while a replay job is scheduled or running, so startSync schedules at most one job
     * at a time.
     */
    private ReplayJob replayJob;
    private PooledExecutor executor;

    private ORB orb;
    private POA rootPoa;
    private PluginContext pluginContext;

    private ClassLoader defaultClassLoader;

    /**
     * Held from init until activate's first load, then set to null; reconfigure is passed fresh
     * properties instead.
     */
    private Properties properties;
    
    private int threadCounter;
    private ThreadGroup threadGroup;

    /**
     * Fills the given map from Plugin.<name>.class and Plugin.<name>.objectref keys, moving every
     * reusable entry out of the current map so that whatever remains there is what the caller
     * shuts down. A plug-in whose creation throws is logged and left out, so one bad entry does
     * not stop the others from loading.
     */
    private final void loadPlugins(Properties properties, Map plugins) {
        if (debugLog.isActive()) debugLog.println("load Plugins()");
        
        for (Iterator i = properties.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            if (!key.startsWith("Plugin.")) continue;

            int nameStart = key.indexOf(".")+1;
            int nameEnd = key.lastIndexOf(".");

            // For "Plugin.acct.class", pluginName is "acct" and attrKey is "Plugin.acct.attr".
            String pluginName = key.substring(nameStart, nameEnd);
            String attrKey = key.substring(0, nameEnd) + ".attr";

            // Only single-segment names are loaded from .class keys; Plugin.a.b.class gives
            // pluginName a.b and is ignored here.
            if (key.endsWith(".class") && pluginName.indexOf('.') == -1) {
                if (this.plugins.containsKey(pluginName)) { // plugin is already there
                    // transfer old object (maybe reconfiguration)
                    plugins.put(pluginName, this.plugins.remove(pluginName));
                    continue;
                }
                
                // create new plugin
                
                if (debugLog.isActive()) debugLog.println("Load plugin "+pluginName+'['+properties.getProperty(key)+']');
                
                String classpath = properties.getProperty("Plugin." + pluginName + ".classpath");
                try {
                    URL[] cp;
                    if (classpath != null) {
                        // The optional classpath is a comma-separated list of URLs, so two entries
                        // give a two-element array; a malformed URL throws into the catch below
                        // and the plug-in is skipped.
                        StringTokenizer st = new StringTokenizer(classpath, ",");
                        cp = new URL[st.countTokens()];
                        for(int index = 0; st.hasMoreTokens(); ) {
                            cp[index++] = new URL(st.nextToken());
                        }
                    }
                    else cp = new URL[0];
                
                    if (debugLog.isActive()) debugLog.println("Loading plugin '"+pluginName+"' using classpath: "+Arrays.asList(cp));
                    
                    // Each plug-in gets its own loader; without a configured default loader, the
                    // parent is the system class loader.
                    URLClassLoader ucl;
                    if (defaultClassLoader == null)
                        ucl = new URLClassLoader(cp);
                    else
                        ucl = new URLClassLoader(cp, defaultClassLoader);
                    Class clazz = ucl.loadClass(properties.getProperty(key));

                    Object plugin = null;

                    // Signature of the optional configuration constructor, which takes the plug-in
                    // name and the full properties.
                    Class paramTypes[] = new Class[2];
                    paramTypes[0] = String.class;
                    paramTypes[1] = Properties.class;
                    Constructor ctor;
                        
                    // CORBA servant classes are wrapped in the matching hosted adapter, which gets
                    // the plug-in's attr value, the shared context and the ORB; the first matching
                    // type in this order wins.
                    if (PluginInterfacePOA.class.isAssignableFrom(clazz)) {
                        if ((ctor = findConstructor(clazz, paramTypes)) != null) {
                            // constructor with configuration exists
                            plugin = (PluginInterfacePOA)ctor.newInstance(new Object[] {pluginName, properties});
                        } else plugin = (PluginInterfacePOA)clazz.newInstance();
                        plugin = new HostedPluginAdapter((PluginInterfacePOA)plugin, properties.getProperty(attrKey), pluginContext, orb);
                    } else if (SyncPluginInterfacePOA.class.isAssignableFrom(clazz)) {
                        if ((ctor = findConstructor(clazz, paramTypes)) != null) {
                            // constructor with configuration exists
                            plugin = (SyncPluginInterfacePOA)ctor.newInstance(new Object[] {pluginName, properties});
                        } else plugin = (SyncPluginInterfacePOA)clazz.newInstance();
                        plugin = new HostedSyncPluginAdapter((SyncPluginInterfacePOA)plugin, properties.getProperty(attrKey), pluginContext, orb);
                    } else if (StateSyncPluginPOA.class.isAssignableFrom(clazz)) {
                        if ((ctor = findConstructor(clazz, paramTypes)) != null) {
                            // constructor with configuration exists
                            plugin = (StateSyncPluginPOA)ctor.newInstance(new Object[] {pluginName, properties});
                        } else plugin = (StateSyncPluginPOA)clazz.newInstance();
                        plugin = new HostedStateSyncPluginAdapter((StateSyncPluginPOA)plugin, properties.getProperty(attrKey), pluginContext, orb);
                    } else if (!((plugin = clazz.newInstance()) instanceof PluginEventListener)) {
                        throw new InstantiationException();
                    }

                    plugins.put(pluginName, plugin);
                    
                } catch (Exception e) {
                    errorLog.println("load of plugin \"" + pluginName + "\" failed. [" + e + ']');
                    if (debugLog.isActive()) e.printStackTrace();
                }
                
            } else if (key.endsWith(".objectref")) {
                // register remote plugin
                
                if (debugLog.isActive()) debugLog.println("Reference plugin "+pluginName+'['+properties.getProperty(key)+']');
                
                RemotePlugin plugin = null;

                // An existing remote entry is reused only when its object reference and its attr
                // list both match; a null attr list matches only a null one.
                if (this.plugins.get(pluginName) instanceof RemotePlugin)
                    plugin = (RemotePlugin)this.plugins.get(pluginName);
                String objectRef = properties.getProperty(key);
                String attrList = properties.getProperty(attrKey);

                
                if (plugin != null &&
                    ( (attrList == null) ? plugin.getAttrList() == null : attrList.equals(plugin.getAttrList()) ) &&
                    objectRef.equals(plugin.getObjectRef())) {
                    // same remote plugin exists
                    plugins.put(pluginName, plugin);
                    // Removing the entry from the current map keeps reconfigure from shutting down
                    // the reused plug-in.
                    this.plugins.remove(pluginName);
                } else {
                    // State synchronization is on only when Plugin.<name>.stateSynchronization is
                    // true, in any case; a missing value means false.
                    boolean statesync = "true".equalsIgnoreCase(properties.getProperty
                        ("Plugin." + pluginName + ".stateSynchronization", "false"));
                    plugins.put(pluginName, new RemotePlugin(pluginName, objectRef, attrList, pluginContext, orb, statesync));
                }
            }
        }
    }
    
    /**
     * Calls init on every plug-in in the map; init may return a replacement listener, which is
     * stored, or null, which drops the plug-in. It then reads the static tuning values, and
     * unparsable numbers fall back to the defaults instead of failing.
     */
    private static final void applyConfiguration(Properties properties, Map plugins) {
        // init all plugins
        for (Iterator i = plugins.keySet().iterator(); i.hasNext();) {
            String s = (String)i.next();
            PluginEventListener ev = ((PluginEventListener)plugins.get(s)).init(s, properties);
            if (ev != null) {
                plugins.put(s, ev);
            } else {
                // Removing through the iterator keeps the iteration valid.
                i.remove();
            }
        }

        // set configuration parameters

        MemFailQueue.configure(properties);
        RemotePlugin.loadKeepAliveTime(properties);

        String bt = properties.getProperty("SyncPlugin.batchTime", "60");
        try {
            // The default "60" gives 60000.
            batchTimeMillis = Integer.parseInt(bt) * 1000;
        } catch (NumberFormatException ex) {
            batchTimeMillis = defaultBatchTimeSeconds * 1000;
        }

        String threadStr = properties.getProperty("PluginManager.threads", "5");
        try {
            threadCount = Integer.parseInt(threadStr);
        } catch (NumberFormatException ex) {
            threadCount = defaultThreadCount;
        }

        // Applies a changed thread count to the pool that is already running; during the first
        // activate, the pool has just been built with this same value.
        if (instance != null) {
            instance.executor.setMinimumPoolSize(threadCount);
        }

    }

    /**
     * Returns null for an unknown name; the read lock makes the lookup wait while a reconfigure or
     * the first load holds the write lock.
     */
    public PluginEventListener getPlugin(String plugin) {
        syncLock.acquireRead();
        try {
            return (PluginEventListener)plugins.get(plugin);
        } finally {
            syncLock.releaseRead();
        }
    }

    /**
     * Sends stop to every plug-in that is a SyncPluginEventListener. Other plug-ins fail the cast
     * and are skipped silently, and any other failure is logged so the remaining plug-ins are
     * still told.
     */
    public void notifyStop(String hostname) {
        syncLock.acquireRead();
        try {
            for (Iterator i = plugins.values().iterator(); i.hasNext();) {
                try {
                    ((SyncPluginEventListener)i.next()).stop(hostname);
                } catch (ClassCastException ex) {
                } catch (Throwable t) {                    
                    errorLog.println("Unexpected exception while sending stop event for PEP " + hostname, t);
                }
            }
        } finally {
            syncLock.releaseRead();
        }
    }

    /**
     * Same fan-out as notifyStop, but only the cast failure is absorbed, so any other exception
     * from a plug-in ends the loop and reaches the caller after the lock is released.
     */
    public void notifySyncComplete(String hostname, boolean status) {
        syncLock.acquireRead();
        try {
            for (Iterator i = plugins.values().iterator(); i.hasNext();) {
                try {
                    ((SyncPluginEventListener)i.next()).restartComplete(hostname, status);
                } catch (ClassCastException ex) {
                }
            }
        } finally {
            syncLock.releaseRead();
        }
    }

    /**
     * Sends restart to each sync listener, skipping other plug-ins the same way as
     * notifySyncComplete.
     */
    public void notifySyncStart(String hostname) {
        syncLock.acquireRead();
        try {
            for (Iterator i = plugins.values().iterator(); i.hasNext();) {
                try {
                    ((SyncPluginEventListener)i.next()).restart(hostname);
                } catch (ClassCastException ex) {
                }
            }
        } finally {
            syncLock.releaseRead();
        }
    }

    public static PluginManager getInstance() {
      return instance;
    }

    /**
     * Only public constructors are found, because getConstructor is used; null sends the caller
     * down the no-argument path.
     */
    private static Constructor findConstructor(Class clazz, Class[] paramTypes) {
        try {
            return clazz.getConstructor(paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
    
    synchronized RemotePlugin getSyncedPlugin(String name) {
      return (RemotePlugin)syncedPlugins.get(name);
    }
    
    /**
     * Starts an event batch of numevents on the named remote plug-in and queues it for the next
     * replay. The first plug-in queued schedules a ReplayJob batchTimeMillis later on the system
     * timer, which hands the job to the pool. A missing or non-remote plug-in throws inside the
     * try and is only logged.
     */
    synchronized void startSync(String name, int numevents) {
        try {
            RemotePlugin plugin = (RemotePlugin)getPlugin(name);

            plugin.startEventBatch(numevents);
            pendingPlugins.put(name, plugin);
            if (replayJob == null) {
                replayJob = new ReplayJob(this);
                Main.getSystemTimer().schedule(new TimerJob(executor, replayJob), batchTimeMillis);
            }

        } catch (Throwable t) {
            errorLog.println("cannot start synchronizing plugin " + name + " : " + t);
        }
    }

    /**
     * Moves every pending plug-in into the synced set and returns that map's values view, so the
     * returned collection changes when syncedPlugins is cleared later.
     */
    synchronized Collection drainPendingPlugins() {
        syncedPlugins.clear();
        syncedPlugins.putAll(pendingPlugins);
        pendingPlugins.clear();
        return syncedPlugins.values();
    }

    /**
     * finish replay and inform all plugins
     */
    synchronized void finishSync(String hostname[]) {
        // A plug-in whose syncDone fails is disconnected and flushed instead, and the loop goes on
        // with the rest.
        for (Iterator i = syncedPlugins.values().iterator(); i.hasNext();) {
            RemotePlugin plugin = (RemotePlugin)i.next();
            try {
                plugin.syncDone(hostname);
            } catch (SynchronizationFailed e) {
                plugin.disconnectAndFlush();
            }
        }

        // Clearing the job reference lets a later startSync schedule a new job if nothing is
        // pending now.
        syncedPlugins.clear();
        replayJob = null;
        
        // schedule next job
        
        if (!pendingPlugins.isEmpty()) {
            // Plug-ins that were queued during this replay get their own job after another batch
            // interval.
            replayJob = new ReplayJob(this);
            Main.getSystemTimer().schedule(new TimerJob(executor, replayJob), batchTimeMillis);
        }
    }
    
    /**
     * Removes a plug-in from the running batch and disconnects it. A name not in the batch changes
     * nothing there, but the empty check below can still cancel the job.
     */
    synchronized void stopSync(String name) {
        RemotePlugin plugin = (RemotePlugin)syncedPlugins.remove(name);
        if (plugin != null) {
            plugin.disconnectAndFlush();
        }

        // if there are no more plugins to sync, stop any scheduled job

        if (syncedPlugins.isEmpty() && pendingPlugins.isEmpty() && replayJob != null) {
            replayJob.cancel();
            replayJob = null;
        }
    }

    /**
     * Returns the pool built in activate, or null before activate has run.
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Pool threads are daemons in the PluginManager group and are numbered from 1, so the second
     * thread created is PluginManager-2.
     */
    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(threadGroup,
                              runnable,
                              "PluginManager-"+(++threadCounter));
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    /**
     * Only stores the configuration and publishes this instance under COMPONENT; plug-ins are not
     * loaded until activate.
     */
    public void init(Properties properties, Map attributes) {
        this.properties = properties;
        attributes.put(PluginManager.COMPONENT, this);
    }

    /**
     * Builds the replacement map under the write lock so no reader sees a partial set. loadPlugins
     * moves reused plug-ins out of the current map, the loop shuts down whatever is left there,
     * and the new set is initialized before the swap.
     */
    public void reconfigure(Properties properties, Map attr) {
        // load plugins

        Hashtable plugins = new Hashtable();
        
        syncLock.acquireWrite();

        try {
            loadPlugins(properties, plugins);
            
            // shutdown removed plugins
       
            for (Iterator i = this.plugins.entrySet().iterator(); i.hasNext();) {
                // A failing shutdown is logged for each plug-in, so the others are still shut
                // down.
                try {
                    Map.Entry entry = (Map.Entry)i.next();
                    ((PluginEventListener)entry.getValue()).shutdown();
                } catch (Exception e) {
                    errorLog.println("problems shutting down plugin: " + e);
                }
            }

            applyConfiguration(properties, plugins);

            // swap old and new plugin Map
            this.plugins = plugins;
        } finally {
            syncLock.releaseWrite();
        }
    }

    /**
     * Throws if the ORB or root POA is missing from the attributes, but a failure creating the
     * plug-in context or activating the POA manager is only logged and activation goes on.
     */
    public void activate(Map attr) throws ActivationException {
        orb = (ORB)attr.get("CORBA.orb");
        if (orb == null)
            throw new ActivationException("Unable to activate plugin manager: CORBA.orb is null");
        rootPoa = (POA)attr.get("CORBA.RootPOA");
        if (rootPoa == null)
            throw new ActivationException("Unable to activate plugin manager: CORBA.RootPOA is null");
        defaultClassLoader = (ClassLoader)attr.get("PluginManager.defaultClassLoader");
        
        try {
            // create the plugin context
            pluginContext = new PluginContextImpl()._this(orb);
            rootPoa.the_POAManager().activate();
        } catch (Exception e) {
            errorLog.println("activate failed: " + e);
        }

        // The unbounded queue holds tasks while every thread is busy; the minimum size comes from
        // the thread count, which applyConfiguration may change later.
        executor = new PooledExecutor(new LinkedQueue());
        executor.setMinimumPoolSize(threadCount);
        executor.setKeepAliveTime(-1); // idle threads never time out
        executor.setThreadFactory(this);
        
        // now load plugins and read config parameters
        
        syncLock.acquireWrite();
        try {
            // The target here is the live map, which is still empty, so every plug-in is created
            // fresh.
            loadPlugins(properties, plugins);
            applyConfiguration(properties, plugins);
        } finally {
            // Cleared even if loading throws, so the stored properties serve one load only.
            properties = null;
            syncLock.releaseWrite();
        }
            
    }

    /**
     * True once activate has stored a non-null ORB; it does not show whether any plug-in loaded.
     */
    public boolean isActive() {
        boolean ret = false;
        if (orb != null) ret = true;
        return ret;
    }

    /**
     * Stops replay work by cancelling the scheduled job, dropping queued plug-ins and calling
     * shutdownNow on the pool; the plug-ins themselves are not shut down here.
     */
    public synchronized void shutdown(Map attr) {
        // cancel batch event job
        if (replayJob != null) replayJob.cancel();
        // clear pending plugins
        pendingPlugins.clear();
        // shutdown executor
        executor.shutdownNow();
    }

    public String getName() {
        return "Plug-in Manager";
    }
      
    private final void initFields()
    {
      threadGroup = new ThreadGroup("PluginManager");
    }
      

    /**
     * Setting instance here makes the object visible through getInstance before init or activate
     * run.
     */
    public PluginManager() {
        initFields();
        instance = this;
        syncLock = new ReadWriteLock2();
        syncedPlugins = new HashMap();
        pendingPlugins = new HashMap();
        plugins = new Hashtable();
    }
    
}

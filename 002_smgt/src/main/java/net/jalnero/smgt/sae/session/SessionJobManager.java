/*
 * Runs session jobs on a PooledExecutor whose queue is an ScfqScheduler and whose threads are made
 * by this class as its ThreadFactory. A map from router name to Flow is shared by the router
 * callbacks, getOrCreateFlow and a timer sweep, and every access synchronizes on that map. A
 * connected router gets a Flow, a shut-down router loses it, and getOrCreateFlow adds "dynamic"
 * flows whose names the sweep tracks. init must run first, because it creates the map, executor
 * and thread group and publishes the singleton. activate then starts the sweep and registers for
 * router events.
 */
package net.jalnero.smgt.sae.session;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.ScfqScheduler;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;

/**
 * Manages a shared thread pool for processing session management tasks, and
 * provides shared schedulers for processing tasks in the series on a per-router
 * basis.
 */
public class SessionJobManager implements RouterStateListener, ThreadFactory, Component {
    private static LogWriter errorLog = LogWriter.getLogWriter(SessionJobManager.class.getSimpleName(), (byte) 50);
    private static LogWriter infoLog = LogWriter.getLogWriter(SessionJobManager.class.getSimpleName(), (byte) 20);
    private static LogWriter debugLog = LogWriter.getLogWriter(SessionJobManager.class.getSimpleName(), (byte) 10);

    /**
     * Key under which the SessionJobManager instance is exported.
     */
    public static String componentName = "SessionJobManager.component";

    /**
     * Set by init, so getInstance returns null until a manager has been initialised.
     */
    private static SessionJobManager instance;

    private static final int defaultPoolSize = 10;

    /**
     * Idle interval between sweeps (ms), 15 min.
     */
    private static final long idleCheckIntervalMs = 15 * 60 * 1000;

    /**
     * Router name to Flow. Guarded by synchronizing on this map itself.
     */
    private Map flows;
    /**
     * Names of flows made by getOrCreateFlow. Only changed while holding the flows lock.
     */
    private Set dynamicFlowNames;
    private PooledExecutor executor;
    private ThreadGroup threadGroup;
    private int threadCount;

    /**
     * Retrieve a singleton instance of this class.
     *
     * @return instance, or null if not yet initialized
     */
    public static SessionJobManager getInstance() {
        return instance;
    }

    /**
     * Reads "numThreads", falling back to 10 when the value is absent or not an integer (for
     * example "abc" gives 10). Any parsed number, including zero or a negative value, is passed
     * through unchanged.
     */
    private final void applyPoolSize(Properties config) {
        String sizeStr = config.getProperty("numThreads", Integer.toString(defaultPoolSize));
        int poolSize;
        try {
            poolSize = Integer.parseInt(sizeStr);
        } catch (NumberFormatException nfe) {
            poolSize = defaultPoolSize;
        }

        if (debugLog.isActive()) {
            debugLog.println("Set SessionJobManager thread pool size to " + poolSize);
        }

        executor.setMinimumPoolSize(poolSize);
    }

    public Thread newThread(Runnable runnable) {
        // The counter is incremented before use, so the first thread is "SessionJobManager-1",
        // then "-2", and so on.
        Thread thread = new Thread(threadGroup, runnable, "SessionJobManager-" + (++threadCount));
        thread.setDaemon(true); // <-- Do not inhibit shutdown, just exit
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    public void routerConnected(RouterDriverHolder driverHolder) throws RouterException {
        String routerName = driverHolder.getDriver().getRouterName();
        synchronized (flows) {
            // An existing Flow, including one made earlier by getOrCreateFlow, is kept. Its name
            // stays in dynamicFlowNames, so the sweep may still drop it once it is idle.
            if (!flows.containsKey(routerName)) {
                flows.put(routerName, new Flow());
            }
        }

        // Called outside the lock on every connect, even when the Flow already existed.
        RetryScheduler.resetSchedule(routerName);
    }

    public void routerDormant(RouterDriverHolder driverHolder) throws RouterException {
        // No action
    }

    public void routerOperational(RouterDriverHolder driverHolder) throws RouterException {
        // No action
    }

    public void routerShutdown(RouterDriverHolder driverHolder) throws RouterException {
        synchronized (flows) {
            // A dynamic name stays in dynamicFlowNames, and the next sweep discards it as missing.
            flows.remove(driverHolder.getDriver().getRouterName());
        }
    }

    /**
     * Return the scheduler Flow for a router, creating a dynamic one if none exists.
     *
     * @param routerName
     * @return Flow
     */
    Flow getOrCreateFlow(String routerName) {
        Flow flow;
        synchronized (flows) {
            flow = (Flow) flows.get(routerName);
            if (flow == null) {
                if (debugLog.isActive()) {
                    debugLog.println("Creating dynamic Flow(" + routerName + ')');
                }

                // Only names recorded here are ever swept. Flows from init or routerConnected stay
                // until router shutdown.
                dynamicFlowNames.add(routerName);
                flow = new Flow();
                flows.put(routerName, flow);
            }
        }

        return flow;
    }

    Executor getExecutor() {
        return executor;
    }

    public void init(Properties config, Map dependencies) {
        instance = this;
        flows = new HashMap();
        // The "#REMOTE#" flow exists from the start and is never in dynamicFlowNames, so the sweep
        // leaves it alone.
        flows.put("#REMOTE#", new Flow());
        dynamicFlowNames = new HashSet();
        executor = new PooledExecutor(new ScfqScheduler());
        executor.setThreadFactory(this);
        threadGroup = new ThreadGroup("SessionJobManager");
        applyPoolSize(config);

        // Exports this manager under componentName for other components.
        dependencies.put(componentName, this);
    }

    public void reconfigure(Properties config, Map dependencies) {
        applyPoolSize(config);
    }

    public void activate(Map dependencies) {
        // The first sweep runs 15 minutes after activation and then repeats every 15 minutes.
        Main.getSystemTimer().schedule(new IdleFlowSweeper(),
                idleCheckIntervalMs, idleCheckIntervalMs);
        RouterRegistry.getInstance().registerListener(this);
    }

    public boolean isActive() {
        return true;
    }

    public void shutdown(Map dependencies) {
        executor.shutdownNow();
    }

    public String getName() {
        return "Session Job Manager";
    }

    /**
     * Periodically removes dynamically created Flows that are idle or no
     * longer present in the flow map.
     */
    private class IdleFlowSweeper extends TimerTask {
        final SessionJobManager owner = SessionJobManager.this;

        public void run() {
            if (debugLog.isActive()) {
                debugLog.println("Checking for idle Flows");
            }

            // Holding the same lock that guards additions to dynamicFlowNames keeps this iteration
            // consistent with getOrCreateFlow and the router callbacks.
            synchronized (owner.flows) {
                for (Iterator i = owner.dynamicFlowNames.iterator(); i.hasNext(); ) {
                    String routerName = (String) i.next();
                    Flow flow = (Flow) owner.flows.get(routerName);
                    if (flow == null) {
                        if (debugLog.isActive()) {
                            debugLog.println("Removing missing Flow(" + routerName + ").");
                        }

                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        i.remove();
                    } else if ((flow.size() == 0) && flow.isContinuous()) {
                        if (debugLog.isActive()) {
                            debugLog.println("Removing idle Flow(" + routerName + ").");
                        }

                        i.remove();
                        owner.flows.remove(routerName);
                    }
                }
            }
        }
    }

    private final void resetCounter() {
        threadCount = 0;
    }

    public SessionJobManager() {
        // Starting the counter at zero makes the first thread name end in 1.
        resetCounter();
    }

}

/*
 * Delivers router state changes and subscriber address events over CORBA: it listens to the router
 * registry for connect, operational and shutdown changes, and accepts ipUp, ipDown and
 * ipSynchronize calls from outside. Each router gets its own RouterFlow queue, created in
 * routerConnected and dropped in routerShutdown. These queues feed SapNotificationJobs to a shared
 * PooledExecutor whose threads come from newThread, and a queue is held blocked from connect until
 * operational. Router up/down notifications to registered RouterListeners run as RouterEventJobs
 * on one shared flow; they are tracked per router in pendingEvents, so a newer state change
 * cancels older undelivered ones, and failed calls are retried on a timer. ipUp and ipDown only
 * find a queue once routerConnected has been seen, and that callback only arrives after
 * createObject has registered this object with the registry.
 */
package net.jalnero.smgt.sae.saeimpl;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.scheduler.ScfqScheduler;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.event.EventAttr;
import net.jalnero.smgt.sae.event.EventNotificationPOA;
import net.jalnero.smgt.sae.event.IllegalArgument;
import net.jalnero.smgt.sae.event.RouterListener;
import net.jalnero.smgt.sae.event.UnknownRouter;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverControl;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * Acts at once as the CORBA servant, a router registry listener and the thread factory for its own
 * executor.
 */
public class EventNotificationImpl extends EventNotificationPOA implements FeatureExtension, RouterStateListener,
        ThreadFactory {
    /**
     * Used when retry_time is not a number: 5 * 60 * 1000 = 300000 ms, the same as the property
     * default of 300 seconds.
     */
    private static final long DEFAULT_RETRY_TIME_MS = 5 * 60 * 1000;

    /**
     * Fallback when retry_limit is not an integer; a RouterEventJob may make retryLimit + 1 calls
     * in all before its listener is dropped.
     */
    private static final int DEFAULT_RETRY_LIMIT = 5;

    /**
     * Fallback minimum pool size when num_threads does not parse.
     */
    private static final int DEFAULT_NUM_THREADS = 5;

    /**
     * Names the thread group, the worker threads (EventNotification-1, EventNotification-2, ...)
     * and this servant in error logs.
     */
    private static final String NAME = "EventNotification";

    /**
     * Set from the AccountingMgr.local.nasID system property in createObject and passed to every
     * routerUp/routerDown call.
     */
    private String saeID;

    /**
     * Registered RouterListeners keyed by their toString(); a listener whose string matches an
     * existing key replaces that entry. Changed only while holding this object's lock.
     */
    private Map routerListeners;

    /**
     * Router name to the RouterEventJobs not yet finished; a job removes itself when it completes
     * or gives up, and a later state change for the same router cancels every remaining one.
     */
    private MultiMap pendingEvents;

    /**
     * Delay in ms before a failed RouterEventJob is rerun.
     */
    private long retryTimeMs;

    /**
     * Number of reruns allowed after the first failed call of a RouterEventJob.
     */
    private int retryLimit;

    /**
     * Shared by all routers and both job types; its worker threads come from newThread.
     */
    private final PooledExecutor executor;

    // map router name to flow: job queue used for the router
    private Map routerQueues;

    // flow used for router event jobs
    private Flow flow;

    // field used only for naming threads. thread number
    private int threadCount;

    /**
     * Parent group of every thread the executor creates through newThread.
     */
    private ThreadGroup threadGroup;

    public void routerDormant(RouterDriverHolder driverHolder) throws RouterException {
        return; // do nothing on RouterDormant event
    }

    /**
     * The executor calls this when it needs a worker; ++threadCount numbers the threads in
     * creation order starting at 1.
     */
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(threadGroup, task, new StringBuffer(NAME).append('-').append(++threadCount)
                .toString());
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    /**
     * Only drivers implementing RouterDriverControl take part, here and in the other state
     * callbacks. An existing queue is reused, so jobs already queued for the router survive a
     * reconnect, and it is blocked so that ipUp/ipDown jobs wait for routerOperational.
     */
    public synchronized void routerConnected(RouterDriverHolder driverHolder) throws RouterException {
        RouterDriver driver = driverHolder.getDriver();
        if (!(driver instanceof RouterDriverControl))
            return;
        String routerName = driver.getRouterName();
        RouterFlow routerFlow = (RouterFlow) routerQueues.get(routerName);
        if (routerFlow == null) {
            routerFlow = new RouterFlow();
            routerQueues.put(routerName, routerFlow);
        }

        // block router flow until the router is operational
        routerFlow.setBlocked(true);

        return;
    }

    /**
     * Unblocks the router's queue and queues one SapNotificationJob with 2 as its second argument
     * and no interface, then replaces undelivered up/down events for the router with a fresh up
     * event for every listener.
     */
    public synchronized void routerOperational(RouterDriverHolder driverHolder) throws RouterException {
        RouterDriver driver = driverHolder.getDriver();
        if (!(driver instanceof RouterDriverControl))
            return;
        String routerName = driver.getRouterName();
        RouterFlow routerFlow = (RouterFlow) routerQueues.get(routerName);
        if (routerFlow != null) {
            // unblock the jobs related to this router
            routerFlow.setBlocked(false);

            SapNotificationJob job = null;
            try {
                job = new SapNotificationJob(routerFlow, 2, (RouterDriverControl) driver,
                        null);
                executor.execute(job);
            } catch (InterruptedException e) {
            }
        } else {
            // Reached when routerOperational arrives without a prior routerConnected, or after
            // routerShutdown dropped the queue; listeners are still told below that the router is
            // up.
            ExtInterfaceLogs.errorLog
                    .println("Cannot find the job queue for router '"
                            + routerName
                            + "' in 'routerOperational'. The job queue should have been constructed in 'routerConnected'.");
        }

        // Cancelled jobs still run but skip the listener call, so a down event not yet delivered
        // is dropped in favour of this up event.
        Collection events = (Collection) pendingEvents.remove(routerName);
        if (events != null) {
            for (Iterator it = events.iterator(); it.hasNext();) {
                RouterEventJob job = (RouterEventJob) it.next();
                job.cancel();
            }
        }

        // Each job is recorded in pendingEvents before it reaches the executor, so it can remove
        // itself there when it finishes. An interrupt while queueing stops the loop, and the
        // remaining listeners get no job.
        for (Iterator it = routerListeners.values().iterator(); it.hasNext();) {
            RouterListener listener = (RouterListener) it.next();
            RouterEventJob job = new RouterEventJob(true, listener, routerName);
            pendingEvents.put(routerName, job);
            try {
                executor.execute(job);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Removes the router's queue, so later ipUp/ipDown calls fail with UnknownRouter until the
     * router connects again. It then replaces undelivered events with a down event for each
     * listener.
     */
    public synchronized void routerShutdown(RouterDriverHolder driverHolder) throws RouterException {
        RouterDriver driver = driverHolder.getDriver();
        if (!(driver instanceof RouterDriverControl))
            return;
        String routerName = driver.getRouterName();
        // drop the job queue of this router
        routerQueues.remove(routerName);

        Collection events = (Collection) pendingEvents.remove(routerName);
        if (events != null) {
            for (Iterator it = events.iterator(); it.hasNext();) {
                RouterEventJob job = (RouterEventJob) it.next();
                job.cancel();
            }
        }

        for (Iterator it = routerListeners.values().iterator(); it.hasNext();) {
            RouterListener listener = (RouterListener) it.next();
            RouterEventJob job = new RouterEventJob(false, listener, routerName);
            pendingEvents.put(routerName, job);
            try {
                executor.execute(job);
            } catch (InterruptedException e) {
                break;
            }
        }

    }

    /**
     * The RouterRegistry may not exist yet at startup; in that case this reschedules itself every
     * 5000 ms on the system timer until it can register as a state listener.
     */
    private final void registerWithRouterRegistry() {
        RouterRegistry rr = RouterRegistry.getInstance();
        if (rr == null) {
            Main.getSystemTimer().schedule(new TimerTask() {
                public final void run() {
                    registerWithRouterRegistry();
                }
            }, 5000);
        } else
            rr.registerListener(this);
    }

    /**
     * retry_time is given in seconds, so the default "300" gives 300 * 1000 = 300000 ms. Values
     * that do not parse fall back to the defaults, and the thread count goes straight to the
     * executor's minimum pool size.
     */
    private final synchronized void loadProperties(Properties properties) {
        String propStr = properties.getProperty("retry_time", "300");
        try {
            retryTimeMs = Long.parseLong(propStr) * 1000;
        } catch (NumberFormatException nfe) {
            retryTimeMs = DEFAULT_RETRY_TIME_MS;
        }

        propStr = properties.getProperty("retry_limit", "5");
        try {
            retryLimit = Integer.parseInt(propStr);
        } catch (NumberFormatException nfe) {
            retryLimit = DEFAULT_RETRY_LIMIT;
        }

        propStr = properties.getProperty("num_threads", "5");
        try {
            executor.setMinimumPoolSize(Integer.parseInt(propStr));
        } catch (NumberFormatException nfe) {
            executor.setMinimumPoolSize(DEFAULT_NUM_THREADS);
        }
    }

    /**
     * Registers for router events, loads the settings and reads the SAE id before activating, so
     * the servant is set up by the time it can be reached. Activation failures are logged and
     * yield null.
     */
    public org.omg.CORBA.Object createObject(Properties properties, String id, ORB orb, POA poa) {
        registerWithRouterRegistry();
        loadProperties(properties);
        saeID = Main.theSystemProperties.getProperty("AccountingMgr.local.nasID");
        try {
            poa.activate_object_with_id(id.getBytes(), this);
            return poa.id_to_reference(id.getBytes());
        } catch (Exception e) {
            ExtInterfaceLogs.errorLog.println(new StringBuffer("Problem activating ").append(NAME).append(
                    " interface: ").append(e).toString());
            return null;
        }
    }

    /**
     * New values apply to later retries; a retry already on the timer keeps the delay it was
     * scheduled with.
     */
    public void updateProperties(Properties properties) {
        loadProperties(properties);
    }

    /**
     * Both an unknown router and a driver without RouterDriverControl become UnknownRouter, and
     * the message tells the two cases apart.
     */
    private static final RouterDriverControl lookupRouterDriver(String routerName) throws UnknownRouter {
        RouterRegistry registry = RouterRegistry.getInstance();
        RouterDriver driver;
        try {
            driver = registry.getDriver(routerName);
        } catch (RouterDriverException e) {
            throw new UnknownRouter(new StringBuffer("This SAE does not manage a router named \"").append(routerName)
                    .append("\".").toString());
        }
        if (!(driver instanceof RouterDriverControl))
            throw new UnknownRouter(new StringBuffer("The router named \"").append(routerName).append(
                    "\" is currently managed, but does not support event notifications.").toString());
        return (RouterDriverControl) driver;
    }

    /**
     * Builds an ExtIntf for the user address, queues a SapNotificationJob with 0 as its second
     * argument on the router's own flow, and starts the driver. The return value is whether the
     * driver is running after start().
     */
    public boolean ipUp(String routerName, byte[] ipAddress, int logoutTime, EventAttr[] attrs) throws UnknownRouter,
            IllegalArgument {
        RouterDriverControl driver = lookupRouterDriver(routerName);
        try {
            // getByAddress accepts only 4- or 16-byte arrays; any other length throws
            // UnknownHostException, which is reported as IllegalArgument.
            InetAddress inetAddr = InetAddress.getByAddress(ipAddress);
            // logoutTime is in seconds; multiplying by 1000L keeps the product in long, so 3600
            // becomes 3600000 ms with no int overflow.
            ExtIntf extIntf = new ExtIntf(driver, inetAddr, logoutTime * 1000L);
            extIntf.init(attrs);

            Flow routerFlow = null;
            // The state callbacks change routerQueues under this lock, so the lookup takes it too;
            // the job itself is queued outside the lock.
            synchronized (this) {
                routerFlow = (Flow) routerQueues.get(driver.getRouterName());
            }
            // No queue means routerConnected has not been seen for this router, or routerShutdown
            // removed the queue.
            if (routerFlow == null) {
                throw new UnknownRouter(new StringBuffer("Cannot find the job queue: ").append(routerName).toString());
            }

            SapNotificationJob job = new SapNotificationJob(routerFlow, 0, driver, extIntf);
            executor.execute(job);

            driver.start();
        } catch (UnknownRouter e) {
            throw e;
        } catch (UnknownHostException e) {
            ExtInterfaceLogs.debugLog.println(new StringBuffer("ipUp: Invalid InetAddress: ").append(e).toString());
            throw new IllegalArgument(new StringBuffer("Invalid InetAddress: ").append(e).toString());
        } catch (Exception e) {
            throw new IllegalArgument(e.toString());
        }
        return driver.isRunning();
    }

    /**
     * Same path as ipUp, but with a zero logout time and 1 as the job's second argument.
     */
    public boolean ipDown(String routerName, byte[] ipAddress, EventAttr[] attrs) throws UnknownRouter,
            IllegalArgument {
        RouterDriverControl driver = lookupRouterDriver(routerName);
        try {
            InetAddress inetAddr = InetAddress.getByAddress(ipAddress);
            ExtIntf extIntf = new ExtIntf(driver, inetAddr, 0L);
            extIntf.init(attrs);

            Flow routerFlow = null;
            synchronized (this) {
                routerFlow = (Flow) routerQueues.get(driver.getRouterName());
            }
            if (routerFlow == null) {
                throw new UnknownRouter(new StringBuffer("Cannot find the job queue: ").append(routerName).toString());
            }

            SapNotificationJob job = new SapNotificationJob(routerFlow, 1, driver, extIntf);
            executor.execute(job);

            driver.start();
        } catch (UnknownRouter e) {
            throw e;
        } catch (UnknownHostException e) {
            ExtInterfaceLogs.debugLog.println(new StringBuffer("ipDown: Invalid InetAddress: ").append(e)
                    .toString());
            throw new IllegalArgument(new StringBuffer("Invalid InetAddress: ").append(e).toString());
        } catch (Exception e) {
            throw new IllegalArgument(e.toString());
        }
        return driver.isRunning();
    }

    /**
     * Compares the caller's list of interfaces with the driver's SAPs. Entries with no matching
     * SAP come back as raw user addresses, and SAPs the caller did not mention are passed to
     * bindSap; the driver is then enabled. For example, with driver SAPs A and B and a description
     * naming A and an unmatched C, the result holds C's address and B goes to bindSap.
     */
    public byte[][] ipSynchronize(String routerName, EventAttr[][] description) throws UnknownRouter, IllegalArgument {

        RouterDriverControl driver = lookupRouterDriver(routerName);

        // use a copy to do main operations (set elements are removed when
        // used).
        Set allSaps = new HashSet(driver.getAllSAPs());

        // user addresses from the description that match no known SAP
        List ulist = new LinkedList();

        // iterate on all SAPs received in description, to find matching SAP in
        // driver
        for (int i = 0; i < description.length; i++) {
            // The address comes only from the entry's attributes; if they supply none, the check
            // below rejects the entry and reports its index.
            ExtIntf extIntf = new ExtIntf(driver, null, 0);
            try {
                extIntf.init(description[i]);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgument(new StringBuffer("Illegal Argument at index ").append(i).append(" [").append(
                        e).append(']').toString());
            }
            // Identity comparison against the shared marker value.
            if (extIntf.getUserIpAddress() == IpAddressUtil.UNKNOWN_INET_ADDRESS)
                throw new IllegalArgument(new StringBuffer("InetAddress missing at index ").append(i).toString());

            // A SAP matches only if it exists under the entry's interface name and its ifIndex
            // equals the entry's. When the entry carries a session id, the session ids must also
            // be equal.
            ServiceActivationPoint sap = driver.getSAP(extIntf.getInterfaceName(), null);
            if (sap == null
                    || ((extIntf.getSessionId() != null && !extIntf.getSessionId().equals(sap.getICC().getSessionId())) || extIntf
                            .getIfIndex() != sap.getICC().getIfIndex())) {
                if (ExtInterfaceLogs.debugLog.isActive())
                    ExtInterfaceLogs.debugLog.println(new StringBuffer("ipSynchronize: new address ").append(
                            extIntf.getUserIpAddress().getHostAddress()).toString());
                // SAP did not appear on original list
                ulist.add(extIntf.getUserIpAddress().getAddress());
            } else {
                // Removing matches from the copy leaves only the SAPs the caller did not list.
                allSaps.remove(sap);
            }
        }
        for (Iterator it = allSaps.iterator(); it.hasNext();) {
            ServiceActivationPoint sap = (ServiceActivationPoint) it.next();
            if (ExtInterfaceLogs.debugLog.isActive())
                ExtInterfaceLogs.debugLog.println(new StringBuffer("ipSynchronize: discarding interface ").append(
                        sap.getICC().getInterfaceName()).toString());
            driver.bindSap(sap);
        }
        // Each element holds the bytes from InetAddress.getAddress, 4 or 16 of them.
        byte[][] users = new byte[ulist.size()][];
        ulist.toArray(users);
        driver.setEnabled(true);
        return users;
    }

    /**
     * Lists only routers whose driver supports event control; a router whose driver lookup fails
     * is left out.
     */
    public String[] getManagedRouterNames() {
        RouterRegistry rr = RouterRegistry.getInstance();
        List l = new LinkedList();
        for (Iterator it = rr.getRouterNames().iterator(); it.hasNext();) {
            String rn = (String) it.next();
            try {
                RouterDriver rd = rr.getDriver(rn);
                if (rd instanceof RouterDriverControl)
                    l.add(rn);
            } catch (RouterDriverException ex) {
                // skip this router
            }
        }
        String[] routerNames = new String[l.size()];
        l.toArray(routerNames);
        return routerNames;
    }

    /**
     * Keyed by toString(), so unregistering needs an object whose toString() gives the same
     * string.
     */
    public synchronized void registerRouterListener(RouterListener listener) {
        routerListeners.put(listener.toString(), listener);
    }

    public synchronized void unregisterRouterListener(RouterListener listener) {
        routerListeners.remove(listener.toString());
    }

    public String getSaeID() {
        return saeID;
    }

    /**
     * Sets up the collections, the defaults and the single RouterFlow that every RouterEventJob
     * uses. Nothing here ever blocks this flow, unlike the per-router ones.
     */
    private final void initRepositoryIds() {
        routerListeners = new HashMap();
        pendingEvents = new MultiHashMap();
        retryTimeMs = DEFAULT_RETRY_TIME_MS;
        retryLimit = DEFAULT_RETRY_LIMIT;
        routerQueues = new HashMap();
        flow = new RouterFlow();
        threadCount = 0;
        threadGroup = new ThreadGroup(NAME);
    }

    /**
     * Fields are set up before the executor is built, because newThread, installed as the
     * executor's factory, uses threadGroup and threadCount.
     */
    public EventNotificationImpl() {
        super();
        initRepositoryIds();
        PooledExecutor result = new PooledExecutor(new ScfqScheduler());
        result.setThreadFactory(this);
        executor = result;
    }

    /**
     * Flow with job filtering capabilities. RouterFlow overrides extractJob()
     * to hold all jobs while blocked, and to not run a SapNotificationJob for
     * an interface whose previous SapNotificationJob is still being processed.
     */
    private static class RouterFlow extends Flow {
        /**
         * Labels of interfaces whose SapNotificationJob has been handed out and not yet reported
         * done.
         */
        private HashSet activeRouters;

        /**
         * While true, extractJob hands out no job at all.
         */
        private boolean blocked;

        public synchronized void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        /**
         * Frees the interface label so the next queued job for the same interface can be
         * extracted.
         */
        public synchronized void jobDone(Job job, long runtime) {
            if (job instanceof SapNotificationJob) {
                SapNotificationJob sapNotificationJob = (SapNotificationJob) job;
                String ip = sapNotificationJob.interfaceLabel();
                activeRouters.remove(ip);
            }
            super.jobDone(job, runtime);
        }

        /**
         * Scans the queue in order and returns the first job that can run now: any job that is not
         * a SapNotificationJob, or a SapNotificationJob whose label is not active, which it then
         * marks active. Throws NoSuchElementException when the queue is empty, blocked, or holds
         * only jobs for busy interfaces. With queue [X1, X2, Y1] and X busy, it returns Y1 and
         * keeps X1 and X2 in order.
         */
        protected synchronized Job extractJob() throws NoSuchElementException {
            if (queue.isEmpty())
                throw new NoSuchElementException("Empty queue");

            if (blocked)
                throw new NoSuchElementException("Blocked");

            for (Iterator it = queue.iterator(); it.hasNext();) {
                Job job = (Job) it.next();

                if (job instanceof SapNotificationJob) {
                    SapNotificationJob sapNotificationJob = (SapNotificationJob) job;
                    String ip = sapNotificationJob.interfaceLabel();
                    if (!activeRouters.contains(ip)) {
                        it.remove();
                        activeRouters.add(ip);
                        return job;
                    }
                } else {
                    it.remove();
                    return job;
                }

                // Reached only when the current job was skipped; if that job was the last one,
                // nothing is runnable.
                if (!it.hasNext())
                    throw new NoSuchElementException("No available jobs");
            }

            // not reached: the loop above always returns or throws
            throw new NoSuchElementException("reached a point that is not supposed to exist");
        }

        private final void resetState() {
            blocked = false;
        }

        RouterFlow() {
            super();
            resetState();
            activeRouters = new HashSet();
        }
    }

    /**
     * Tells one listener that one router went up or down, retrying on failure.
     */
    private class RouterEventJob extends Job {
        private final String routerName;

        private final RouterListener listener;

        private final boolean up;

        /**
         * Volatile so that a cancel from a state callback is seen by the executor thread without
         * taking a lock.
         */
        private volatile boolean cancelled;

        /**
         * Counts runs of runJob, including the first.
         */
        private int retryCount;

        final EventNotificationImpl owner;

        /**
         * With retryLimit 5, failed attempts 1 to 5 are rescheduled, and a failure at attempt 6
         * drops the listener, so at most 6 calls are made.
         */
        public void runJob() {
            retryCount++;

            try {
                // A cancelled job makes no call but still removes itself from pendingEvents.
                if (!cancelled)
                    if (up)
                        listener.routerUp(routerName, owner.saeID);
                    else
                        listener.routerDown(routerName, owner.saeID);
                synchronized (owner) {
                    owner.pendingEvents.remove(routerName, this);
                }
            } catch (org.omg.CORBA.OBJECT_NOT_EXIST onex) {
                ExtInterfaceLogs.infoLog.println(new StringBuffer("RouterListener does not exist anymore")
                        .append(": removing RouterListener(").append(listener).append(')').toString());
                synchronized (owner) {
                    owner.routerListeners.remove(listener.toString());
                    owner.pendingEvents.remove(routerName, this);
                }
            } catch (Exception ex) {
                synchronized (owner) {
                    // retryLimit and retryTimeMs are read under the owner's lock, the same lock
                    // loadProperties holds while it writes them.
                    if (retryCount <= retryLimit) {
                        ExtInterfaceLogs.infoLog.println(new StringBuffer("RouterListener(").append(up).append(',')
                                .append(listener).append(") problem").append(": retrying call in ").append(
                                retryTimeMs / 1000).append(" sec [").append(ex).append(']').toString());
                        // run this job again after retryTimeMs
                        Main.getSystemTimer().schedule(new TimerJob(executor, this), retryTimeMs);
                    } else {
                        ExtInterfaceLogs.infoLog.println(new StringBuffer(
                                "Number of retries for router event exceeded")
                                .append(": removing RouterListener(").append(listener).append(')').toString());
                        owner.routerListeners.remove(listener.toString());
                        owner.pendingEvents.remove(routerName, this);
                    }
                }
            }
        }

        /**
         * Only sets the flag; the job stays where it is and skips the call at its next run.
         */
        void cancel() {
            cancelled = true;
        }

        private final void resetState() {
            cancelled = false;
            retryCount = 0;
        }

        /**
         * Each job joins the shared flow, not the router's own queue, so blocking a router never
         * holds these notifications.
         */
        private RouterEventJob(boolean up, RouterListener listener, String routerName) {
            super(EventNotificationImpl.this.flow);
            owner = EventNotificationImpl.this;
            resetState();
            this.listener = listener;
            this.routerName = routerName;
            this.up = up;
        }
    }
}

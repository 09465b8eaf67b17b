/*
 * Keeps SAE license grants for each virtual router in step with a remote license server over
 * CORBA, caching them in memory and in a record file. Callers use checkLicense and reduceLicense
 * under a per-router name lock. These answer from the cache, ask the server synchronously, or
 * queue obtain and release jobs. A single thread in run wakes every check interval or when
 * notified. It either rediscovers the server through the two-step challenge-response in connect,
 * or drains the queue in processJobs. Each stored grant also queues a refresh job that
 * checkRenewal later renews or releases. The job queue, cache, grant handle, CHAP server and
 * discovery state are static, so a new instance replaces them for all instances.
 */
package net.jalnero.smgt.sae.license;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jdbm.RecordManager;
import jdbm.recman.BaseRecordManager;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.licSvr.licsvc.Action;
import net.jalnero.smgt.licSvr.licsvc.AuthenticationRequired;
import net.jalnero.smgt.licSvr.licsvc.Challenge;
import net.jalnero.smgt.licSvr.licsvc.ComponentNotRegistered;
import net.jalnero.smgt.licSvr.licsvc.ComponentType;
import net.jalnero.smgt.licSvr.licsvc.Header;
import net.jalnero.smgt.licSvr.licsvc.HeaderHolder;
import net.jalnero.smgt.licSvr.licsvc.InvalidHandle;
import net.jalnero.smgt.licSvr.licsvc.License;
import net.jalnero.smgt.licSvr.licsvc.LicenseContext;
import net.jalnero.smgt.licSvr.licsvc.LicenseContextSae;
import net.jalnero.smgt.licSvr.licsvc.LicenseDataSae;
import net.jalnero.smgt.licSvr.licsvc.LicenseService;
import net.jalnero.smgt.licSvr.licsvc.LicenseServiceManager;
import net.jalnero.smgt.licSvr.licsvc.LicenseServiceManagerHelper;
import net.jalnero.smgt.licSvr.licsvc.LicenseType;
import net.jalnero.smgt.licSvr.licsvc.SaeLicenseType;
import net.jalnero.smgt.licSvr.util.CHAPServer;
import net.jalnero.smgt.licSvr.util.CHAPServerException;
import net.jalnero.smgt.licSvr.util.CHAPServerUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Server requests are synchronized on the instance, so at most one is in flight per client. Java
 * monitors are reentrant, so nested calls such as increaseLicense to obtainLicense to reconnect to
 * connect do not block. The constructor neither connects nor loads the cache. loadCachedLicense
 * restores saved grants, and nothing reaches the server until connect or startDiscovery has been
 * called and run is running on a thread.
 */
public class LicenseClient implements Runnable {
    /*
     * Constants
     */
    /**
     * Vendor name
     */
    private static final String vendorName = "JuniperNetworksKanata";

    /**
     * Constant one (unused)
     */
    private static final int ONE = 1;

    /**
     * Service-session license type name
     */
    protected static final String SERVICE_SESSION_NAME = "ServiceSession";

    /**
     * SSP service license type name
     */
    protected static final String SSP_SERVICE_NAME = "SspService";

    /**
     * Check interval for the job queue in millisec.
     */
    private static int checkIntervalMs = 60000;

    /**
     * Minimum interval to increase the license in millisec.
     */
    private static long increaseDelayMs = 3000L;

    /**
     * Job queue instance
     */
    private static JobQueue jobQueue = null;

    /**
     * Identifier for obtain actions
     */
    private static String ACTION_OBTAIN_NAME = "ObtainLicense";

    /**
     * Identifier for release actions
     */
    private static String ACTION_RELEASE_NAME = "ReleaseLicense";

    /**
     * Identifier for refresh actions
     */
    private static String ACTION_REFRESH_NAME = "RefreshLicense";

    /**
     * Slot index for the action type name
     */
    private static int INDEX_TYPE = 0;

    /**
     * Slot index for the action parameters
     */
    private static int INDEX_PAYLOAD = 1;

    /**
     * Slot index for the virtual router name
     */
    private static int INDEX_VERSION = 2;

    /**
     * Challenge-response server for connecting the validation server
     */
    private static CHAPServer chapServer = null;

    /**
     * timeout value of CHAP server in seconds
     */
    private static final int chapTimeoutSeconds = 900;

    /**
     * License grant handle assigned by the license server
     */
    private static int licenseHandle = -1;

    /**
     * License cache
     */
    private static LicenseCache licenseStore = null;

    /*
     * Statistics
     */
    /**
     * License request count
     */
    protected static int requestCount = 0;

    /**
     * Partial allocation count
     */
    protected static int shortfallCount = 0;

    /**
     * License request time
     */
    protected static long lastRequestTime = 0L;

    /**
     * Action code for obtain/getLicense request
     */
    private static final int ACTION_OBTAIN = 0;

    /**
     * Action code for refresh request
     */
    private static final int ACTION_REFRESH = 1;

    /**
     * Action code for get more request
     */
    private static final int ACTION_CHECK = 2;

    /**
     * Action code for release request
     */
    private static final int ACTION_RELEASE = 3;

    /**
     * Action code for transfer grant request
     */
    private static final int ACTION_TRANSFER = 4;

    /**
     * License operation mode: single
     */
    private static final int MODE_SINGLE = 0;

    /**
     * License operation mode: multi
     */
    private static final int MODE_MULTI = 1;

    /**
     * Persistent cache for service-session licenses per virtual router
     */
    private static RecordManager recordManager = null;

    /**
     * cache file path name
     */
    private static String cacheFilePath = "";

    /**
     * Record name for service-session licenses
     */
    private static final String CACHE_RECORD_NAME = "RecSaeLics";

    /**
     * Grace period
     */
    private static final int licenseMaxAgeMs = 14 * 24 * 60 * 60 * 1000;

    /**
     * Discovery start time
     */
    private static long lastDiscoveryTime = 0L;

    /**
     * Discovery started flag
     */
    private static boolean discoveryStarted = false;

    /*
     * Instance fields
     */

    /**
     * SDX release version
     */
    private String releaseVersion;

    /**
     * Product type
     */
    private int productType;

    /**
     * Server Url
     */
    private String serverUrl;

    /**
     * SAE version
     */
    private String saeVersion;

    /**
     * host id
     */
    private String hostId;

    /**
     * Stop flag
     */
    private volatile boolean stopRequested;

    /**
     * Discovering status flag
     */
    private volatile boolean discovering;

    /**
     * Delay start time
     */
    private volatile long delayStart;

    /**
     * Error log writer
     */
    private LogWriter errorLog;

    /**
     * Debug log writer
     */
    private LogWriter debugLog;

    /**
     * information log writer
     */
    private LogWriter infoLog;

    /**
     * SAE License Manager
     */
    private LicenseManager licenseManager;

    /**
     * Remote License Service Manager
     */
    private LicenseServiceManager serviceManager;

    /**
     * Remote License Service
     */
    private LicenseService licenseService;

    /**
     * ORB instance for connection to the servers
     */
    private ORB orb;

    /**
     * Pending router names for locking
     */
    private Set pendingNames;

    /*
     * Local classes
     */
    public class JobQueue {
        /**
         * Job queue
         */
        private LinkedList jobs;

        /**
         * Insert a job to be executed first
         */
        void insertJob(int index, List job) {
            // Any queued job for the same router and license type is dropped first, whatever its
            // action, so the queue holds at most one job per pair. Callers hold the jobQueue
            // monitor while calling any method of this queue.
            removeMatchingJob(job);
            // Index 0 puts the job ahead of all others, so increases from scheduleIncrease run
            // before pending releases and refreshes of other routers.
            jobs.add(index, job);
        }

        /**
         * Append the job to the job queue
         */
        void appendJob(List job) {
            removeMatchingJob(job);
            // Tail insertion keeps first-come order for releases and refresh jobs.
            jobs.add(job);
        }

        /**
         * Remove the specified job from the job queue
         */
        void removeJob(List job) {
            // Unlike removeMatchingJob, a match here also needs the same action name. A job that
            // another action replaced for the same pair while processJobs ran is therefore left in
            // place.
            String action = (String) job.get(INDEX_TYPE);
            List params = (List) job.get(INDEX_PAYLOAD);
            String vrName = (String) params.get(INDEX_VERSION);
            SaeLicenseType saeType = (SaeLicenseType) params.get(INDEX_TYPE);

            // The loop walks a copy, and index i also fits the live list because only the first
            // match is removed before breaking.
            Object[] oldJobs = jobs.toArray();
            for (int i = 0; i < oldJobs.length; i++) {
                List oldJob = (List) oldJobs[i];
                String oldAction = (String) oldJob.get(INDEX_TYPE);
                List oldParams = (List) oldJob.get(INDEX_PAYLOAD);
                String oldVrName = (String) oldParams.get(INDEX_VERSION);
                SaeLicenseType oldSaeType = (SaeLicenseType) oldParams
                        .get(INDEX_TYPE);

                // License types are compared by their int value, and only the first match is
                // removed.
                if (action.equals(oldAction) && vrName.equals(oldVrName)
                        && saeType.value() == oldSaeType.value()) {
                    jobs.remove(i);
                    break;
                }
            }
        }

        /**
         * Clear the entire job queue.
         */
        void clearJobs() {
            jobs.clear();
        }

        /**
         * @return is the job queue empty
         */
        boolean isEmpty() {
            return jobs.isEmpty();
        }

        /**
         * Make a snapshot of the jobs array.
         * 
         * @return a snapshot of the job queue in an array
         */
        Object[] snapshotJobs() {
            // Returns a fresh array so processJobs can work through it without holding the queue
            // monitor.
            if (jobs.size() > 0)
                return jobs.toArray();
            else
                return new Object[0];
        }

        /**
         * Remove the job whose parameters matching the given job
         * 
         * @param job
         */
        private final void removeMatchingJob(List job) {
            // Job layout: slot INDEX_TYPE holds the action name and INDEX_PAYLOAD the parameter
            // list. In that list INDEX_TYPE holds the SaeLicenseType, INDEX_PAYLOAD the Integer
            // amount (or, for refresh, a long[] of grant time and lease), and INDEX_VERSION the
            // router name.
            List params = (List) job.get(INDEX_PAYLOAD);
            String vrName = (String) params.get(INDEX_VERSION);
            SaeLicenseType saeType = (SaeLicenseType) params.get(INDEX_TYPE);

            Object[] oldJobs = jobs.toArray();
            for (int i = 0; i < oldJobs.length; i++) {
                List oldJob = (List) oldJobs[i];
                List oldParams = (List) oldJob.get(INDEX_PAYLOAD);
                String oldName = (String) oldParams.get(INDEX_VERSION);
                SaeLicenseType oldSaeType = (SaeLicenseType) oldParams
                        .get(INDEX_TYPE);

                // The action is ignored here, so a new job of any kind replaces the pending one
                // for this router and type.
                if (vrName.equals(oldName) && saeType.equals(oldSaeType)) {
                    jobs.remove(oldJobs[i]);
                    break;
                }
            }
        }

        /**
         * Initialize a JobQueue instance
         */
        private final void initQueue() {
            jobs = new LinkedList();
        }

        /**
         * Constructor
         */
        public JobQueue() {
            initQueue();
        }
    }

    /*
     * Instance methods
     */
    /**
     * Connect to the license server
     */
    protected synchronized void connect() throws SystemException,
            UserException, CHAPServerException {
        // The ORB is read from the component registry on every connect, including each reconnect.
        orb = (ORB) Main.theComponentRegistry.get("CORBA.orb");

        if (debugLog.isActive()) {
            debugLog.println("connecting to " + serverUrl);
        }

        // obtain the LicenseServiceManager reference object
        serviceManager = LicenseServiceManagerHelper.narrow(orb
                .string_to_object(serverUrl));

        // Handle challenge-response
        Challenge challenge = chapServer.generateChallenge();
        if (debugLog.isActive()) {
            logChallenge("Challenge to connect", challenge);
        }

        // Step 1, request to connect
        Challenge dummy = serviceManager.request_to_connect(buildHeader(challenge));
        if (debugLog.isActive()) {
            logChallenge("Response from the server", dummy);
        }
        // The server's reply goes to the CHAP server, and the step-2 challenge is hashed from that
        // same reply, so the two requests must run in this order.
        chapServer.handleResponse(dummy);

        // Step 2, obtain license service
        Challenge hashedChallenge = chapServer
                .generateHashedChallenge(dummy);
        if (debugLog.isActive()) {
            logChallenge("Challenge to obtain the service", hashedChallenge);
        }
        // Step 2 returns the license service used by all later start_use, check_use, end_use and
        // transfer_grants calls.
        licenseService = serviceManager.obtain_license_service(buildHeader(hashedChallenge));
        if (licenseService != null) {
            // A live service ends the offline grace period: hasUsableLicense stops passing checks
            // on its own, and the next startDiscovery starts a new period.
            lastDiscoveryTime = 0L;
            discoveryStarted = false;

            if (debugLog.isActive()) {
                debugLog.println("obtained the License Service.");
            }
        } else {
            // connect still returns normally here, so run clears discovering while licenseService
            // stays null. Later requests see the null service and call startDiscovery again.
            debugLog.println("failed to obtain the License Service");
        }
    }

    /**
     * Job processor
     */
    public void run() {
        long currentTimeMs;

        // The first wake-up comes one interval after the thread starts.
        long nextWakeupTime = System.currentTimeMillis() + checkIntervalMs;

        while (!stopRequested) {
            // Waiting on jobQueue lets scheduleIncrease and scheduleDecrease wake the thread at
            // once through notify.
            synchronized (jobQueue) {
                try {
                    currentTimeMs = System.currentTimeMillis();

                    // Example: with the next wake-up at T+60000, a notify at T+1000 ends the wait
                    // early. That time has not passed, so nextWakeupTime stays and the next wait
                    // is about 59000 ms. If the deadline was already overshot, a full interval is
                    // waited instead.
                    if (nextWakeupTime > currentTimeMs) {
                        jobQueue.wait(nextWakeupTime - currentTimeMs);
                    } else {
                        jobQueue.wait(checkIntervalMs);
                    }
                } catch (InterruptedException ie) {
                    // An interrupt only sends the loop back to test stopRequested.
                    continue;
                }
            }

            // Advance the next wake-up time once it has passed
            if (System.currentTimeMillis() > nextWakeupTime)
                nextWakeupTime += checkIntervalMs;

            // Discover the server while the 'discovering' flag is set,
            // otherwise process the jobs
            if (discovering) {
                try {
                    if (debugLog.isActive()) {
                        debugLog.println("dicovering the License Server");
                    }

                    // On success the stats are requested and discovery ends. The grant handle is
                    // reset so that a router with no cached grant is next served through
                    // start_use.
                    connect();
                    Main.getLicMgr().getLicenseStats();
                    discovering = false;
                    licenseHandle = -1;
                } catch (Exception e) {
                    // Any failure keeps discovering set, so the next wake-up tries to connect
                    // again.
                    errorLog.println("Exception: " + e.getClass().getName());
                }
            } else {
                try {
                    // Only a SystemException escaping processJobs is caught here; the request
                    // methods catch their own inside their retry loops.
                    processJobs();
                } catch (SystemException e) {
                    errorLog.println("clear all the scheduled jobs and start discovery.");
                    synchronized (jobQueue) {
                        // Pending jobs are dropped, not replayed, once the server is lost.
                        jobQueue.clearJobs();
                    }
                    startDiscovery();
                }
            }
        }
    }

    /**
     * Stop the thread.
     */
    void stop() {
        // Takes effect at the next loop test, up to one check interval later unless the thread is
        // woken or interrupted.
        stopRequested = true;
    }

    /**
     * Reconnect to the server: this function is called when
     * ComponentNotRegistered or AuthenticationRequired exception is thrown
     */
    private final synchronized boolean reconnect() {
        // Called by the request methods after ComponentNotRegistered or AuthenticationRequired; a
        // true result lets them retry once. A SystemException from connect is not caught here and
        // propagates out of the calling request method.
        infoLog.println("reconnect to the server " + serverUrl);

        serviceManager = null;
        licenseService = null;
        // Clearing the handle makes checkLicense use start_use for the next router without a
        // cached grant.
        licenseHandle = -1;

        try {
            connect();
        } catch (UserException ue) {
            errorLog.println("reconnect: " + ue);
            // A failed handshake hands recovery to the job thread's discovery loop.
            startDiscovery();
            return false;
        } catch (CHAPServerException cse) {
            // issue on client side
            errorLog.println("reconnect: " + cse);
            startDiscovery();
            return false;
        }

        return true;
    }

    /**
     * Start the license server discovery
     */
    void startDiscovery() {
        // the job thread discovers the license server while this flag is set
        infoLog.println("Start LicenseServer discovery: server  = " + serverUrl);
        
        // Set on every call so the job thread keeps connecting instead of processing jobs.
        discovering = true;

        // Only the first call since the last successful connect freezes the cache and starts the
        // grace clock, so repeated failures do not extend the grace period.
        if (!discoveryStarted) {
            licenseStore.freeze();

            discoveryStarted = true;
            lastDiscoveryTime = System.currentTimeMillis();
        }
    }
    
    /**
     * The grants cached for a virtual router, or for every router when vr is null or empty.
     */
    public List getVrLicenses(String vr) {
        // Only types 1 and 2 are looked up, the same two that checkLicense maps feature names to.
        // The cache is read without the name lock.
        List licenses = new ArrayList();
        Set names = licenseStore.getVrNames();
        if (vr != null && vr.length() != 0) {
            names = new HashSet();
            names.add(vr);
        }
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            for (int type = 1; type <= 2; type++) {
                if (licenseStore.contains(name, SaeLicenseType.from_int(type)))
                    licenses.add(licenseStore.get(name, SaeLicenseType.from_int(type)));
            }
        }
        return licenses;
    }

    /*
     * Return discovering status flag
     */
    boolean isDiscovering() {
        return discovering;
    }

    /*
     * Return whether the license check passes without asking the server
     * (active sessions while discovering, or within the grace period)
     */
    private final boolean hasUsableLicense() {
        // While discovering, a check passes outright when getActiveServiceSessions() returns true.
        if (discovering && licenseManager.getActiveServiceSessions()) {
            return true;
        }

        // Grace period: 14*24*60*60*1000 = 1,209,600,000 ms, which fits in an int. Example: with
        // discovery started at D, a check at D+13 days passes, while one at D+15 days falls
        // through to the cache and server.
        if (discoveryStarted
                && (System.currentTimeMillis() - lastDiscoveryTime) < licenseMaxAgeMs) {
            return true;
        }

        return false;
    }

    /*
     * Set the delay flag to skip next license request
     */
    void startDelay() {
        // Only the first shortfall starts the window; later calls while it is open do not move it.
        if (delayStart == 0L) {
            delayStart = System.currentTimeMillis();

            if (debugLog.isActive()) {
                debugLog
                        .println("Set the delay flag (no license increase request for 3 seconds)");
            }
        }
    }

    /*
     * Return flag whether the delay timer is active or not
     */
    boolean isDelayActive() {
        // Example: startDelay at t=10000. At 12000 the window is active (2000 < 3000). At 13500 it
        // has expired, so delayStart is cleared and the next shortfall can open a new window.
        if (delayStart != 0L
                && (System.currentTimeMillis() - delayStart) < increaseDelayMs) {
            return true;
        }

        delayStart = 0L;
        return false;
    }

    /**
     * Load the previously cached Records
     */
    void loadCachedLicense() {
        // With no record manager, left null by a failed cache open, nothing is loaded.
        if (recordManager != null) {
            try {
                long recid = recordManager.getNamedObject(CACHE_RECORD_NAME);
                // A named-object id of 0 means no record was saved yet, and the empty cache from
                // the constructor stays.
                if (recid != 0) {
                    // The fetched cache replaces the whole in-memory store, dropping any grant
                    // stored before this call.
                    licenseStore = (LicenseCache) recordManager
                            .fetch(recid);

                    infoLog.println("Loaded the license from the cache file: "
                            + "recid = " + recid);

                    if (debugLog.isActive()) {
                        licenseStore.dump(debugLog);
                    }
                }
            } catch (IOException ioe) {
                // A read failure is only logged, and the current store stays.
                errorLog.println("Exception: " + ioe);
            }
        }
    }

    /**
     * Schedule an increase request for the virtual router
     */
    private final void scheduleIncrease(SaeLicenseType type, String vr,
            int request) {
        // Make parameter elements
        List params = new ArrayList();
        // The parameters use the slot layout that JobQueue and processJobs read back: type,
        // requested units, router name.
        params.add(INDEX_TYPE, type);
        params.add(INDEX_PAYLOAD, new Integer(request));
        params.add(INDEX_VERSION, vr);

        // Create a job entry
        List job = new ArrayList();
        job.add(INDEX_TYPE, ACTION_OBTAIN_NAME);
        job.add(INDEX_PAYLOAD, params);

        if (debugLog.isActive()) {
            debugLog.println("scheduled a job to increase license: type = "
                    + type.value() + ", vr = " + vr + ", request = " + request);
        }

        synchronized (jobQueue) {
            // Front insertion makes this increase the first job of the next pass and replaces any
            // pending job for the same router and type.
            jobQueue.insertJob(0, job);

            // wake up the thread immediately
            if (!discovering) {
                jobQueue.notify();
            }
        }
    }

    /**
     * Schedule a decrease request for the virtual router
     */
    private final void scheduleDecrease(SaeLicenseType type, String vr,
            int request) {
        // Make parameter elements
        List params = new ArrayList();
        params.add(INDEX_TYPE, type);
        params.add(INDEX_PAYLOAD, new Integer(request));
        params.add(INDEX_VERSION, vr);

        // Create a job entry
        List job = new ArrayList();
        job.add(INDEX_TYPE, ACTION_RELEASE_NAME);
        job.add(INDEX_PAYLOAD, params);

        if (debugLog.isActive()) {
            debugLog.println("scheduled a job to decrease license: type = "
                    + type.value() + ", vr = " + vr + ", request = " + request);
        }

        synchronized (jobQueue) {
            // Appended at the tail; a pending increase or refresh for the same router and type is
            // replaced.
            jobQueue.appendJob(job);

            // wake up the thread immediately
            if (!discovering) {
                jobQueue.notify();
            }
        }
    }

    /**
     * Process jobs in the job queue in FIFO order
     */
    private final void processJobs() {
        // Jobs that do not finish stay queued and are retried on the next pass.
        List doneJobs = new ArrayList();

        // Copy the jobs array to work with
        Object[] jobs;
        synchronized (jobQueue) {
            // Working on a snapshot lets other threads schedule jobs while server calls run; jobs
            // added meanwhile wait for the next pass.
            jobs = jobQueue.snapshotJobs();
        }

        for (int i = 0; i < jobs.length; i++) {
            List job = (List) jobs[i];
            if (ACTION_OBTAIN_NAME.equals((String) job.get(INDEX_TYPE))) {
                // Process the obtain action
                List params = (List) job.get(INDEX_PAYLOAD);
                String vr = (String) params.get(INDEX_VERSION);
                SaeLicenseType type = (SaeLicenseType) params.get(INDEX_TYPE);
                Integer request = (Integer) params.get(INDEX_PAYLOAD);

                if (debugLog.isActive()) {
                    debugLog.println("getting more license: vr = " + vr
                            + ", request = " + request);
                }

                try {
                    // lockName waits while a caller thread holds this router, so queue work and
                    // checkLicense do not interleave on one cache entry.
                    lockName(vr);
                    // The obtain job is done only when the grant reaches the requested units. A
                    // shortfall, a skip by the delay window or a failure keeps it queued.
                    increaseLicense(type, vr, request.intValue());

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    if (license.getGrantedUnits() >= request.intValue()) {
                        doneJobs.add(job);
                    }
                } catch (UserException de) {
                    if (debugLog.isActive()) {
                        debugLog.println("Exception: " + de);
                    }
                } finally {
                    unlockName(vr);
                }
            } else if (ACTION_RELEASE_NAME.equals((String) job.get(INDEX_TYPE))) {
                // Process the release action
                List params = (List) job.get(INDEX_PAYLOAD);
                String vr = (String) params.get(INDEX_VERSION);
                SaeLicenseType type = (SaeLicenseType) params.get(INDEX_TYPE);
                Integer request = (Integer) params.get(INDEX_PAYLOAD);

                if (debugLog.isActive()) {
                    debugLog.println("reducing the license: vr = " + vr
                            + ", request = " + request);
                }

                try {
                    lockName(vr);
                    // The release amount goes to the server both as the requested and as the
                    // stored amount.
                    refreshLicense2(type, vr, request.intValue(), request
                            .intValue());

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    // Done when the grant is at or below the requested amount. Example: request 10
                    // with grant 10 finishes, while grant 12 stays queued. A request of 0 also
                    // drops the cache entry.
                    if (request.intValue() >= license.getGrantedUnits()) {
                        doneJobs.add(job);

                        if (request.intValue() == 0)
                            licenseStore.remove(vr, type);
                    }
                } catch (UserException de) {
                    if (debugLog.isActive()) {
                        debugLog.println("Exception: " + de);
                    }
                } finally {
                    unlockName(vr);
                }
            } else if (ACTION_REFRESH_NAME.equals((String) job.get(INDEX_TYPE))) {
                // Process the refresh action
                List params = (List) job.get(INDEX_PAYLOAD);
                try {
                    String vr = (String) params.get(INDEX_VERSION);
                    // The active session count for the router becomes the stored amount if
                    // checkRenewal renews the grant.
                    int instances = licenseManager
                            .getActiveServiceSessions(vr);

                    lockName(vr);
                    // The job finishes only when checkRenewal releases the grant. A renewal that
                    // keeps units above zero stores a new grant, and the refresh job storeLicense
                    // queues then takes this one's place by router and type.
                    if (checkRenewal((SaeLicenseType) params.get(INDEX_TYPE),
                            vr, (long[]) params.get(INDEX_PAYLOAD), instances)) {
                        doneJobs.add(job);
                    }
                } catch (UserException e) {
                    if (debugLog.isActive()) {
                        debugLog.println("Exception: " + e);
                    }
                } finally {
                    // Unlocks by the same router name, read again from the parameters.
                    unlockName((String) params.get(INDEX_VERSION));
                }
            }

        }

        // Remove processed jobs
        synchronized (jobQueue) {
            // Removal matches action, router and type, so a job replaced meanwhile by a different
            // action for the same pair survives.
            for (Iterator iterator = doneJobs.iterator(); iterator.hasNext();) {
                List doneJob = (List) iterator.next();
                jobQueue.removeJob(doneJob);
            }
        }
    }

    /*
     * Request interfaces to LicenseManager class
     */
	boolean checkLicense(String feature, String vr, int mode,
            boolean waitStatsUpdate) throws UserException {
        // Only the two known feature names give a type. mode is the requested unit count passed on
        // to the server calls.
        SaeLicenseType type = null;
        if (feature.equals(SERVICE_SESSION_NAME)) {
            type = SaeLicenseType.from_int(1);
        } else if (feature.equals(SSP_SERVICE_NAME)) {
            type = SaeLicenseType.from_int(2);
        }

        if (debugLog.isActive()) {
            debugLog.println("check license for vr = " + vr + ", SaeLicenseType = " + type.value() + ", request = " + mode);
        }

        // While discovering with active sessions, or within the grace period, the check passes
        // without lock, cache or server.
        if (hasUsableLicense()) {
            return true;
        }

        boolean available = false;

        try {
            /* lock the resource */
            lockName(vr);

            // Without a server, only a cached grant lets the check go on to ensureLicense, whose
            // server calls then start discovery.
            if (licenseService == null) {
                available = licenseStore.contains(vr, type);
                if (!available && debugLog.isActive()) {
                    debugLog.println("License Server is not reachable"
                            + " and no license in cache.");
                }
            } else if (waitStatsUpdate) {
                // A transfer request skips the cache test, and ensureLicense takes over the
                // grants.
                available = true;
            } else if (!licenseStore.contains(vr, type)) {
                // -1 means no grant handle since start or since the last connect, so start_use is
                // needed. Otherwise an increase is sent under the existing handle.
                if (licenseHandle == -1) {
                    obtainLicense(type, vr, mode);
                } else {
                    increaseLicense(type, vr, mode);
                }

                // The server call may have failed or been skipped by the delay window, so the
                // cache is read again.
                available = licenseStore.contains(vr, type);
            } else {
                available = true;
            }

            if (available) {
                // Even a cached grant must still cover the request; ensureLicense may fetch more
                // or schedule it.
                available = ensureLicense(type, vr, mode, waitStatsUpdate);
            }
        } finally {
            /* unlock the resource */
            unlockName(vr);
        }

        return available;
    }

	/**
	 * Returns true in the grace or active-discovery cases without touching the cache. Returns
	 * false when the router has no cached grant of this type. Otherwise returns cancelRequest's
	 * result.
	 */
	boolean reduceLicense(String feature, String vr, int mode) {
        SaeLicenseType type = null;
        if (feature.equals(SERVICE_SESSION_NAME)) {
            type = SaeLicenseType.from_int(1);
        } else if (feature.equals(SSP_SERVICE_NAME)) {
            type = SaeLicenseType.from_int(2);
        }

        if (hasUsableLicense()) {
            return true;
        }

        boolean success = false;
        try {
            lockName(vr);
            if (licenseStore.contains(vr, type))
                success = cancelRequest(type, vr, mode);
        } finally {
            unlockName(vr);
        }
        return success;
    }

    /**
     * Fill the status for the given vr status node.
     */
    public void fillStatus(SAEObjectXMLHelper xml, String vr) {
        // Only the service-session grant is reported.
        ServiceSessionLicense status = licenseStore
                .get(vr, typeOf(SERVICE_SESSION_NAME));
        if (status != null) {
            status.exportToXml(xml, vr);
        }
    }

    /*
     * License version query interfaces
     * 
     * Fetch the service-session licenses of all virtual routers whose name
     * contains the given pattern
     */
    public List getLicenses(String vrPattern) {
        // A null or empty pattern matches every router; otherwise a plain substring test is used.
        List licenses = new ArrayList();

        for (Iterator iterator = licenseStore.getVrNames().iterator(); iterator
                .hasNext();) {
            String vrName = (String) iterator.next();

            if (vrPattern == null || vrPattern.length() == 0
                    || vrName.indexOf(vrPattern) != -1) {
                ServiceSessionLicense license = licenseStore.get(vrName,
                        typeOf(SERVICE_SESSION_NAME));

                if (license != null)
                    licenses.add(license);
            }
        }

        return licenses;
    }

    long getLastUpdate() {
        return licenseStore.getGrantCount();
    }

    long getTotalGrants() {
        return licenseStore.getMaxTimestamp();
    }

    /*
     * Utility methods
     */
    private final boolean ensureLicense(SaeLicenseType type, String vr,
            int request, boolean waitStatsUpdate) throws UserException {
        // Three cases. A plain check with no grant fails. A plain check with a grant passes from
        // the cache or tries one synchronous increase. A transfer always succeeds after taking
        // over the server's grants.
        boolean success = false;
        ServiceSessionLicense license = licenseStore.get(vr, type);

        if (!waitStatsUpdate && license == null) {
            errorLog.println("add request before receiving a license");
        } else if (!waitStatsUpdate) {
            // When the grant covers the request, the check passes now. If needsAllocation says
            // more is due, the rounded amount is queued for the job thread instead of requested
            // inline.
            if (license.covers(request)) {
                success = true;

                if (license.needsAllocation(request)) {
                    scheduleIncrease(type, vr, license
                            .roundForAllocation(request));
                }
            } else {
                // try to obtain the shortfall
                increaseLicense(type, vr, request);

                // increaseLicense may have been skipped by the delay window or have failed,
                // leaving the old grant, so the request can still be short.
                license = licenseStore.get(vr, type);
                if (!license.covers(request)) {
                    errorLog.println("short of license: grants = "
                            + license.getGrantedUnits() + ", request = "
                            + request);
                } else {
                    success = true;
                }
            }
        } else {
            // take over the grants transferred by the server
            receiveLicense2(type, vr, request);

            // After the transfer, any further allocation goes through the queue, and the check
            // passes whatever the server gave.
            license = licenseStore.get(vr, type);
            if (license.needsAllocation(request)) {
                scheduleIncrease(type, vr, license.roundForAllocation(request));
            }

            success = true;
        }

        return success;
    }

    private final boolean cancelRequest(SaeLicenseType type, String vr,
            int request) {
        ServiceSessionLicense license = licenseStore.get(vr, type);

        if (license == null) {
            errorLog.println("remove request before receiving a license");
            return false;
        }

        // A release is queued only when needsRelease says so, with the amount from
        // roundForRelease. True is returned either way.
        if (license.needsRelease(request)) {
            scheduleDecrease(type, vr, license.roundForRelease(request));
        }
        return true;
    }

    /**
     * Obtain an initial license grant for the virtual router
     * 
     * @param vr
     *            router name
     * @param request
     *            amount of units requested.
     */
    private final synchronized void obtainLicense(SaeLicenseType type,
            String vr, int request) throws UserException {
        // Sends start_use for a new grant, and storeLicense takes the handle from the reply. A
        // SystemException starts discovery without reaching the caller, while UserExceptions not
        // caught below do reach it.
        if (debugLog.isActive()) {
            debugLog.println("try to obtain initial license: SaeLicenseType = "
                    + type.value() + ", vr = " + vr);
        }

        // No service: recovery is handed to the job thread's discovery.
        if (licenseService == null) {
            startDiscovery();
            return;
        }

        // Loop twice for CHAP failure
        for (int retries = 2; retries-- > 0;) {
            // The loop runs at most twice: retries tests 2, then 1, and stops at 0. Only a
            // successful reconnect uses the second pass.
            try {
                Challenge hashedChallenge = chapServer.generateHashedChallenge();

                // Counted before the call, so failed requests count too.
                requestCount++;
                lastRequestTime = System.currentTimeMillis();
                License License = licenseService.start_use(
                        buildHeader(hashedChallenge), buildContext(ACTION_OBTAIN,
                                type, vr, request));
                if (License != null) {
                    storeLicense(type, vr, License, request);

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    // Fewer units than asked counts as a shortfall; unlike increaseLicense, this
                    // does not open the delay window.
                    if (license.getGrantedUnits() < request)
                        shortfallCount++;
                }

                break;
            }
            catch (CHAPServerException cse) {
                // issue on client side
                errorLog.println("getLicense(): " + cse);
                // CHAP failures arise on the client side and are not retried.
                break;
            } catch (ComponentNotRegistered cre) {
                if (debugLog.isActive()) {
                    debugLog.println("getLicense(): " + cre);
                }

                // Retries only after a fresh handshake. If the handshake fails, reconnect has
                // already started discovery and the loop ends.
                if (reconnect())
                    continue;
            } catch (AuthenticationRequired cre) {
                if (debugLog.isActive()) {
                    debugLog.println("getLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (SystemException se) {
                // Server lost: discovery begins and this request is given up.
                startDiscovery();
                errorLog.println("getLicense(): " + se);
            }

            break;
        }
    }

    /**
     * Request more units of the license for the virtual router.
     */
    private final synchronized void increaseLicense(SaeLicenseType type,
            String vr, int request) throws UserException {
        // Skipped silently while a recent shortfall's 3 s window is open, so callers must read the
        // cache again afterward.
        if (isDelayActive()) {
            if (debugLog.isActive()) {
                debugLog
                        .println("Skip an increase request as the delay period has not elapsed");
            }

            return;
        }

        if (debugLog.isActive()) {
            debugLog
                    .println("try to increase the license: handle = "
                            + licenseHandle + ", SaeLicenseType = "
                            + type.value() + ", vr = "
                            + vr + ", request = " + request);
        }

        if (licenseService == null) {
            startDiscovery();
            return;
        }

        // Loop twice for CHAP failure
        for (int retries = 2; retries-- > 0;) {
            try {
                Challenge hashedChallenge = chapServer.generateHashedChallenge();

                requestCount++;
                lastRequestTime = System.currentTimeMillis();
                // check_use goes under the current shared handle with the check action code.
                License License = licenseService.check_use(
                        buildHeader(hashedChallenge), licenseHandle, buildContext(
                                ACTION_CHECK, type, vr, request));
                if (License != null) {
                    storeLicense(type, vr, License, request);

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    // A shortfall opens the delay window, so further increases within 3 s are not
                    // sent to the server.
                    if (license.getGrantedUnits() < request) {
                        startDelay();
                        shortfallCount++;
                    }
                }

                break;
            }
            catch (CHAPServerException cse) {
                // issue on client side
                errorLog.println("getMoreLicense(): " + cse);
                break;
            } catch (ComponentNotRegistered cre) {
                if (debugLog.isActive()) {
                    debugLog.println("getMoreLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (AuthenticationRequired cre) {
                if (debugLog.isActive()) {
                    debugLog.println("getMoreLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (InvalidHandle cre) {
                if (debugLog.isActive()) {
                    debugLog.println("getMoreLicense(): " + cre);
                }

                // obtain a new license
                obtainLicense(type, vr, request);
                // After the new grant, the loop sends the increase again if a pass is left. With
                // none left, the grant from obtainLicense stands.
                continue;
            } catch (SystemException se) {
                startDiscovery();
                errorLog.println("getMoreLicense(): " + se);
            }

            break;
        }
    }

    /**
     * Refresh the requested amount as well as the lease period.
     * 
     * @param vr
     *            router name
     * @param emulRequest
     *            amount of units sent to the server.
     * @param storeRequest
     *            amount of units used when storing the grant.
     */
    private final synchronized void refreshLicense2(SaeLicenseType type,
            String vr, int emulRequest, int storeRequest)
            throws UserException {
        // emulRequest is sent to the server and tested for shortfall. storeRequest goes to
        // storeLicense, where 0 keeps the previous cache object.
        if (licenseService == null) {
            startDiscovery();
            return;
        }

        // Loop twice for CHAP failure
        for (int retries = 2; retries-- > 0;) {
            try {
                Challenge hashedChallenge = chapServer.generateHashedChallenge();

                requestCount++;
                lastRequestTime = System.currentTimeMillis();
                // Sent under the current handle with the refresh action code; no delay window
                // applies here.
                License License = licenseService.check_use(
                        buildHeader(hashedChallenge), licenseHandle, buildContext(
                                ACTION_REFRESH, type, vr, emulRequest));
                if (License != null) {
                    storeLicense(type, vr, License, storeRequest);

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    if (license.getGrantedUnits() < emulRequest) {
                        shortfallCount++;
                    }
                }

                break;
            }

            catch (CHAPServerException cse) {
                // issue on client side
                errorLog.println("refreshLicense(): " + cse);
                break;
            } catch (ComponentNotRegistered cre) {
                if (debugLog.isActive()) {
                    debugLog.println("refreshLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (AuthenticationRequired cre) {
                if (debugLog.isActive()) {
                    debugLog.println("refreshLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (InvalidHandle cre) {
                if (debugLog.isActive()) {
                    debugLog.println("refreshLicense(): " + cre);
                }

                // obtain a new license
                obtainLicense(type, vr, emulRequest);
                // Same retry rule as increaseLicense: the refresh is sent again only if a pass
                // remains.
                continue;
            } catch (SystemException se) {
                startDiscovery();
                errorLog.println("refreshLicense(): " + se);
            }

            break;
        }
    }

    /**
     * Ends use for this router and type with quantity 0. The cache entry is removed only after
     * end_use returns.
     */
    private final synchronized void releaseLicense2(SaeLicenseType type,
            String vr) throws UserException {
        if (licenseService == null) {
            startDiscovery();
            return;
        }

        // Loop twice for CHAP failure
        for (int retries = 2; retries-- > 0;) {
            try {
                Challenge hashedChallenge = chapServer.generateHashedChallenge();

                requestCount++;
                lastRequestTime = System.currentTimeMillis();
                licenseService.end_use(buildHeader(hashedChallenge), licenseHandle,
                        buildContext(ACTION_RELEASE, type, vr, 0));
                licenseStore.remove(vr, type);

                break;
            }

            catch (CHAPServerException cse) {
                // issue on client side
                errorLog.println("releaseLicense(): " + cse);
                break;
            } catch (ComponentNotRegistered cre) {
                if (debugLog.isActive()) {
                    debugLog.println("releaseLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (AuthenticationRequired cre) {
                if (debugLog.isActive()) {
                    debugLog.println("releaseLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (InvalidHandle cre) {
                if (debugLog.isActive()) {
                    debugLog.println("releaseLicense(): " + cre);
                }

                // An unknown handle is not retried, and the cache entry stays.
                break;
            } catch (SystemException se) {
                startDiscovery();
                errorLog.println("releaseLicense(): " + se);
            }

            break;
        }
    }

    /**
     * Asks the server to transfer grants to this router with transfer_grants; the reply is stored
     * like any other grant.
     */
    private final synchronized void receiveLicense2(SaeLicenseType type,
            String vr, int request) throws UserException {
        if (licenseService == null) {
            startDiscovery();
            return;
        }

        // Loop twice for CHAP failure
        for (int retries = 2; retries-- > 0;) {
            try {
                Challenge hashedChallenge = chapServer.generateHashedChallenge();

                requestCount++;
                lastRequestTime = System.currentTimeMillis();
                License License = licenseService.transfer_grants(
                        buildHeader(hashedChallenge), buildContext(
                                ACTION_TRANSFER, type, vr, request));
                if (License != null) {
                    storeLicense(type, vr, License, request);

                    ServiceSessionLicense license = licenseStore.get(vr, type);
                    if (license.getGrantedUnits() < request) {
                        shortfallCount++;
                    }
                }

                break;
            }

            catch (CHAPServerException cse) {
                // issue on client side
                errorLog.println("receiveLicense(): " + cse);
                break;
            } catch (ComponentNotRegistered cre) {
                if (debugLog.isActive()) {
                    debugLog.println("receiveLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (AuthenticationRequired cre) {
                if (debugLog.isActive()) {
                    debugLog.println("receiveLicense(): " + cre);
                }

                if (reconnect())
                    continue;
            } catch (InvalidHandle cre) {
                if (debugLog.isActive()) {
                    debugLog.println("receiveLicense(): " + cre);
                }

                // obtain a new license
                obtainLicense(type, vr, request);
                continue;
            } catch (SystemException se) {
                startDiscovery();
                errorLog.println("receiveLicense(): " + se);
            }

            break;
        }
    }

    /**
     * Store the new grant to the cache
     */
    private final void storeLicense(SaeLicenseType type, String vr,
            License License, int request) {
        // The handle from each reply becomes the single handle used by every later check_use and
        // end_use, for all routers and types.
        LicenseDataSae data = License.license_data.lic_data_sae();
        licenseHandle = License.licenseHandle;

        ServiceSessionLicense cached = null;

        ServiceSessionLicense previous = licenseStore.get(vr, type);
        // Example: a refresh with 0 active instances for a cached router reuses the cached object
        // as it is; any other amount builds a fresh object from the reply's data.
        if (request == 0 && previous != null) {
            // a zero request keeps the previously cached license
            cached = previous;
        } else {
            // Create a new one.
            cached = new ServiceSessionLicense(data);
        }

        // The router name is set on the object in both cases.
        cached.setRouterName(vr);

        if (debugLog.isActive()) {
            cached.printDetails(type.value(), debugLog);
        }

        if (cached != null) {
            licenseStore.put(vr, type, cached);

            // With persistence on, the whole cache is saved as one named record: inserted and
            // named on first use, updated afterwards, then committed.
            if (recordManager != null) {
                try {
                    long recid = recordManager.getNamedObject(CACHE_RECORD_NAME);

                    if (recid == 0) {
                        recid = recordManager.insert(licenseStore);

                        if (debugLog.isActive()) {
                            debugLog.println("Cache licenses: name = "
                                    + CACHE_RECORD_NAME + ", recid = " + recid);
                        }

                        recordManager.setNamedObject(CACHE_RECORD_NAME,
                                recid);
                    } else {
                        recordManager.update(recid, licenseStore);

                        if (debugLog.isActive()) {
                            debugLog.println("Update cache: name = "
                                    + CACHE_RECORD_NAME + ", recid = " + recid);
                        }
                    }

                    recordManager.commit();
                } catch (IOException ioe) {
                    // An I/O error is only logged, and the in-memory cache stays up to date.
                    errorLog.println("IOException: " + ioe);
                } catch (Throwable t) {
                    // delete the cache file and reopen again
                    try {
                        // Any other failure deletes the file and opens an empty one, so the next
                        // store inserts the record afresh. If reopening fails, the old manager is
                        // kept.
                        new File(cacheFilePath).delete();
                        recordManager = new BaseRecordManager(cacheFilePath);
                    } catch (IOException e) {
                        errorLog
                                .println("License cache file is corrupted.");
                    }
                } 
            }

            // schedule a refresh granted license
            if (cached.getGrantedUnits() > 0) {
                // Only grants with units get a refresh job. Its payload is the cached grant time
                // and the lease period in seconds, which checkRenewal turns into milliseconds.
                List refreshParams = new ArrayList();
                refreshParams.add(LicenseClient.INDEX_TYPE, data.type);
                refreshParams.add(INDEX_PAYLOAD, new long[] {
                        cached.lastUpdate, data.lease_period });
                refreshParams.add(INDEX_VERSION, vr);

                // Create a job entry
                List job = new ArrayList();
                job.add(LicenseClient.INDEX_TYPE, ACTION_REFRESH_NAME);
                job.add(INDEX_PAYLOAD, refreshParams);

                synchronized (jobQueue) {
                    // Appending replaces any pending job for this router and type, including a
                    // queued obtain or release. No notify is sent, so the refresh is first seen on
                    // a later pass.
                    jobQueue.appendJob(job);

                    if (debugLog.isActive()) {
                        debugLog
                                .println("Scheduled a job to refresh the license: "
                                        + ACTION_REFRESH_NAME
                                        + ", vr = "
                                        + vr);
                    }
                }
            }
        }
    }

    /**
     * RENEW the granted amount if current ts is within two check intervals
     * after 1/3*lease, or between 2/3*lease and lease.
     * RELEASE if the router is gone, or if current ts is larger than lease
     * and no instances are active.
     */
    private final boolean checkRenewal(SaeLicenseType type, String vr,
            long timevals[], int instances) throws UserException {
        // timevals[1] is in seconds. Example: a 300 s lease gives 300000 ms; with the grant at G,
        // renewal runs in [G+100000, G+220000) (a third of the lease plus two 60 s intervals) or
        // in [G+200000, G+300000). Release follows once past G+300000 with no active instances.
        long grantTimestamp = timevals[0];
        long leasePeriodMs = timevals[1] * 1000;

        long currentTimeMs = System.currentTimeMillis();

        // Check if the virtual router is still registered
        RouterDriver driver = null;
        try {
            // A lookup failure leaves driver null, which counts as a router that is gone and leads
            // to release.
            driver = RouterRegistry.getInstance().getDriver(vr);
        } catch (RouterDriverException rde) {
        }

        if (driver != null
                && ((currentTimeMs >= grantTimestamp + leasePeriodMs / 3 && currentTimeMs < grantTimestamp
                        + leasePeriodMs / 3 + checkIntervalMs * 2) || (currentTimeMs >= grantTimestamp
                        + 2 * leasePeriodMs / 3 && currentTimeMs < grantTimestamp
                        + leasePeriodMs))) {
            // renew the previous request amount including pending amount
            ServiceSessionLicense license = licenseStore.get(vr, type);
            // Renewal asks for the units currently granted but stores the active instance count.
            // It returns false, and the refresh job queued by storeLicense with the new grant time
            // takes this one's place.
            if (license != null) {
                if (debugLog.isActive()) {
                    debugLog.println("renewing the license: type = "
                            + type.value() + ", vr = "
                            + vr + ", grants = "
                            + license.getGrantedUnits());
                }

                refreshLicense2(type, vr, license.getGrantedUnits(), instances);
                return false;
            }
        } else if (driver == null
                || (currentTimeMs >= grantTimestamp + leasePeriodMs && instances == 0)) {
            if (debugLog.isActive()) {
                debugLog.println("releasing the license: type = "
                        + type.value() + ", vr = "
                        + vr);
            }

            // release all the remaining grants
            releaseLicense2(type, vr);
            // true tells processJobs this refresh job is finished.
            return true;
        }

        // Outside both windows, or with no cached grant inside one, nothing is sent and the job
        // stays queued.
        return false;
    }

    /**
     * Build the header info for License
     * 
     * @return Latest header info
     */
    private final HeaderHolder buildHeader(Challenge challenge) {
        // Every request carries the vendor name, component type, release version and the given
        // challenge.
        return new HeaderHolder(new Header(vendorName,
                ComponentType.from_int(1), releaseVersion,
                challenge));
    }

    /**
     * Build a new license context for a given license
     * 
     * @return Latest message context
     */
    private final LicenseContext buildContext(int action, SaeLicenseType type,
            String vrId, int quantity) {
        // The context tags the request with product type, SAE version, host id, action code,
        // router name, license type and unit count.
        LicenseContext context = new LicenseContext();
        context.lic_context_sae(new LicenseContextSae(LicenseType
                .from_int(productType), saeVersion, hostId, Action
                .from_int(action), vrId, type, quantity));
        return context;
    }

    /**
     * Map license feature name into SaeLicenseType
     */
    private final SaeLicenseType typeOf(String feature) {
        // Unknown names map to type 0.
        if (SERVICE_SESSION_NAME.equals(feature)) {
            return SaeLicenseType.from_int(1);
        } else if (SSP_SERVICE_NAME.equals(feature)) {
            return SaeLicenseType.from_int(2);
        } else {
            return SaeLicenseType.from_int(0);
        }
    }

    /**
     * Map SaeLicenseType into feature name
     */
    private final String nameOf(SaeLicenseType type) {
        // Types other than 1 and 2 give an empty string.
        String name = new String("");
        switch (type.value()) {
        case 1:
            name = SERVICE_SESSION_NAME;
            break;

        case 2:
            name = SSP_SERVICE_NAME;
            break;
        }

        return name;
    }

    /**
     * Lock for the resource access.
     * 
     * @param name
     */
    private final void lockName(String name) {
        // Per-name lock built on the pendingNames monitor: it waits while the name is taken, then
        // claims it. It is not reentrant, so a thread must not lock a name it already holds, and
        // every lock needs an unlockName, which callers put in finally.
        synchronized (pendingNames) {
            while (pendingNames.contains(name)) {
                try {
                    // Interrupts are ignored, and the wait resumes while the name is still taken.
                    pendingNames.wait();
                } catch (InterruptedException ie) {
                }
            }

            pendingNames.add(name);
        }
    }

    /**
     * Unlock for the resource.
     * 
     * @param name
     */
    private final void unlockName(String name) {
        synchronized (pendingNames) {
            // notifyAll wakes waiters for every name, and each rechecks its own.
            pendingNames.remove(name);
            pendingNames.notifyAll();
        }
    }

    /**
     * dump the chap challenge object into the debug log
     */
    private final void logChallenge(String step, Challenge Challenge) {
        // Writes the step label, then each challenge field on its own line.
        debugLog.println(step);
        debugLog.println("action  : " + Challenge.challenge_data.action);
        debugLog.println("peerid  : " + Challenge.challenge_data.peerid);
        debugLog.println("sequence: " + Challenge.challenge_data.timestamp);
        debugLog.println("random  : " + Challenge.challenge_data.random_number);
        debugLog.println("digest: " + Challenge.challenge_data.digest);

    }

    /**
     * Initialize empty fields
     */
    private final void initFields() {
        // Instance fields
        releaseVersion = new String();
        serverUrl = new String();
        saeVersion = new String();
        hostId = new String();

        stopRequested = false;
        discovering = false;
        delayStart = 0L;

        // All three writers share one log name and differ only by level.
        errorLog = LogWriter.getLogWriter("LicenseServerClient",
                (byte) 50);
        debugLog = LogWriter.getLogWriter("LicenseServerClient",
                (byte) 10);
        infoLog = LogWriter.getLogWriter("LicenseServerClient", (byte) 20);

        licenseManager = null;
        serviceManager = null;
        licenseService = null;
        orb = null;

        // Local variables
        pendingNames = new HashSet();
    }

    /**
     * Constructor
     */
    public LicenseClient(String productType, String release, String url,
            String sae, String host, String license, LicenseManager manager) {
        // Fields are reset, then the static queue, cache and CHAP server are replaced, so an
        // earlier instance's pending jobs and cached grants are dropped.
        initFields();

        jobQueue = new JobQueue();
        licenseStore = new LicenseCache();
        licenseManager = manager;

        // Any product name other than SDX gives product type 0; the value goes into every license
        // context.
        if (productType.equals("SDX")) {
            this.productType = 1;
        } else {
            this.productType = 0;
        }

        releaseVersion = release;
        serverUrl = url;
        saeVersion = sae;
        hostId = host;

        if (debugLog.isActive()) {
            debugLog.println("SDX Release = " + release + ", SAE = " + sae
                    + ", hostid = " + hostId);
        }

        // Initialize the challenge-response server
		Map secrets = new HashMap();
        // The CHAP secret map has one entry, keyed by the SAE version that also names this peer to
        // the CHAP server.
        secrets.put(saeVersion, CHAPServerUtil.getPeerString(1));

        // Create the challenge-response server
        chapServer = new CHAPServer(secrets, saeVersion, chapTimeoutSeconds);

        /*
         * Open the cache file
         */
        try {
            // An I/O failure leaves recordManager null, which turns off persistence in
            // loadCachedLicense and storeLicense.
            recordManager = new BaseRecordManager(license);
        } catch (IOException ioe) {
            errorLog.println("License cache file " + license
                    + " could not be opened");
        } catch (Throwable t) {
            // delete the cache file and reopen again
            new File(license).delete();

            // Any other failure is taken as a corrupt file: the file is deleted and opening is
            // tried once more.
            try {
                recordManager = new BaseRecordManager(license);
            } catch (IOException e) {
                errorLog.println("License cache file " + license
                        + " could not be opened");
            }
        } finally {
            // The path is kept even when opening failed, for the recovery step in storeLicense.
            cacheFilePath = license;
        }
    }

}

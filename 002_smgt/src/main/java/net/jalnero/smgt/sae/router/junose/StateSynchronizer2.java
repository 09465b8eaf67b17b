/*
 * Runs a router's state resynchronization. start() runs the thread, which only notifies sync
 * plug-ins. Another thread calls synchronizeContexts: it waits for interface timeout tasks to
 * drain, stops every stored context of the filtered type, and schedules post-sync jobs for
 * contexts that cannot yet proceed. onAdded and onRemoved, both synchronized, count the running
 * jobs. When the count drops to zero, the held-back active context gets its own job. Finally the
 * caller joins this thread, records the end time and clears the PAPs.
 */
package net.jalnero.smgt.sae.router.junose;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;

// Synchronizes the stored context states and schedules their post sync jobs.
class StateSynchronizer2 extends Thread implements StateCallback {

    private final JunosEDriverManager scheduler;
    private final ContextManager   syncState;
    private final JunosExXdrRouterDriver router;
    private final JobQueue owner;
    private final int contextFilter;
    /**
     * Rises in onAdded and falls in onRemoved; both are synchronized, so updates from job threads
     * do not interleave.
     */
    private int pendingJobs;
    /**
     * Only the last active context met in the second pass is kept here.
     */
    private ClientState lastContext;
    private boolean done;
    private static LogWriter debugLog =
	LogWriter.getLogWriter("XDRStateSynchronizer",
			       (byte) 10);
    private static LogWriter infoLog =
	LogWriter.getLogWriter("XDRStateSynchronizer",
			       (byte) 20);
    private static LogWriter errorLog =
	LogWriter.getLogWriter("XDRStateSynchronizer",
			       (byte) 50);
    // STATS
    private long startTime, endTime;
    private int syncedContextCount;
    private int postSyncJobCount;

    /**
     * The counter is raised only after execute returns, so a job lost to an interrupt is neither
     * run nor counted.
     */
    public synchronized void onAdded(PostSyncJob job) {

	try {
	    // Push into the work queue and add one to the counter
	    scheduler.execute(job);
	    ++pendingJobs;
	} catch (InterruptedException e) {

	    // We cannot recover.
	    if (debugLog.isActive())
		debugLog.println(
		    "Interrupted while scheduling " + job +
		    ": probably shutting down manager"
		);
	}
    }

    public synchronized void onRemoved(PostSyncJob job) {
	// Reaching zero means every counted job has finished. The follow-up job for the last context,
	// added through onAdded, raises the count back to 1 and reaches this check again when it
	// completes.
	if (--pendingJobs == 0 && lastContext != null) {
	    // Once all other jobs are finished, schedule the job for the
	    // last context unless it can already proceed.
            if (lastContext.canProceed()) {
		if (debugLog.isActive())
	    	    debugLog.println("Finished last post sync job");
            } else {
                if (debugLog.isActive())
                    debugLog.println("Creating post sync job for context " + lastContext);
                onAdded(new PostSyncJob(lastContext, syncState, owner, this, router));
            }
	}
    }

    void synchronizeContexts() {

        // Wait for all pending interface timeout tasks before syncing
        // the contexts.
        if (debugLog.isActive())
            debugLog.println("Waiting for all pending timeout jobs to complete");

	try {
	    // Blocks until every pending keep-alive timeout task has been removed; an interrupt is
	    // logged and syncing carries on anyway.
	    router.getKeepAliveTimer().waitUntilEmpty();
	} catch (InterruptedException e) {
	    errorLog.println(
		"Interrupted while waiting for all timeout jobs to complete"
	    );
	}

        if (debugLog.isActive())
            debugLog.println("Pending timeout jobs complete");

	// A null collection takes the early path below, while an empty one runs both loops without
	// effect and ends the same way.
	Collection contexts = syncState.getContextsForType(contextFilter);

	// No contexts to synchronize
	if (contexts == null) {
	    infoLog.println("No contexts need to be synchronized");
            // The early return still waits for the plug-in notification thread and clears the
            // PAPs, just like the normal path.
            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {}
            }
            endTime = System.currentTimeMillis();

            router.clearPAPs();

	    return;
	}

	// First pass: issue "syncDone" on each context.
	Iterator contextIter;

	for (contextIter = contexts.iterator();
	     contextIter.hasNext(); ) {

	    ClientState curState = (ClientState)contextIter.next();

	    if (debugLog.isActive())
		debugLog.println(
		    "Issuing syncDone for context " + curState
		);

	    // Every context is stopped before any post-sync job is created, so no job starts while
	    // another context is still being stopped.
	    curState.handleStop();
	    syncedContextCount++;
	}

	infoLog.println("Synchronized all contexts");

        // Second pass: create post sync jobs; the active context is kept for last.
        for (contextIter = contexts.iterator(); contextIter.hasNext(); ) {
            ClientState curState = (ClientState)contextIter.next();

            if (curState.isActive()) {
                lastContext = curState;

            } else {
                // Contexts that can already proceed get no job and add nothing to the pending
                // count.
                if (curState.canProceed()) continue;        // Not syncing.
                if (debugLog.isActive())
                    debugLog.println("Creating post sync job for context " + curState);
                onAdded(new PostSyncJob(curState, syncState, owner, this, router));
                postSyncJobCount++;
            }
        }

        // With no job created onRemoved would never run the last context's job (its session
        // restoration), so that context gets one, as in StateSynchronizer.
        if (lastContext != null && postSyncJobCount == 0) {
            if (debugLog.isActive())
                debugLog.println("Creating post sync job for context " + lastContext);
            onAdded(new PostSyncJob(lastContext, syncState, owner, this, router));
            postSyncJobCount++;
        }

        // Wait for this thread to finish.
        while (isAlive()) {
            try {
                join();
            } catch (InterruptedException e) {}
        }
        infoLog.println("Handled SSC message; driver is ready to process messages from PEP");
        // Setting endTime moves it off -1, so the stats and getEndTimeText switch from "Not
        // finished" to a date.
        endTime = System.currentTimeMillis();

        router.clearPAPs();
    }

    // Notify the plug-in manager of sync start
    public final void run() {
        PluginManager.getInstance().notifySyncStart(router.getRouterName());
        infoLog.println("Notified sync plug-ins");
    }

    public final boolean isDone() {
	return done;
    }

    public void markDone() {
	done = true;
    }


    // STATS

    public void addStatsTo(SAEObjectXMLHelper statsBuilder,
			   Map additionalStats) {
	Map stats = new HashMap();
	stats.put("Start time",new Date(startTime));
	// The -1 set by resetState marks a run that has not yet reached the end of
	// synchronizeContexts.
	if (endTime==-1)
	    stats.put("End time","Not finished");
	else
	    stats.put("End time",new Date(endTime).toString());
	stats.put( "Router name", router.getRouterName());
	stats.put("Number of synched contexts",String.valueOf(syncedContextCount));
	stats.put("Number of post-sync jobs",String.valueOf(postSyncJobCount));

	// Allow other objects to override items, or add ones as well.
	if (additionalStats!=null)
	    stats.putAll(additionalStats);

	statsBuilder.addSAEObject("State Synchronizer",stats);
    }

    public Date getStartTime() {

	return(new Date(startTime));
    }

    public String getEndTimeText() {

	String endTimeText = null;
	if (endTime==-1)
	   endTimeText = "Not finished";
	else
	   endTimeText = new Date(endTime).toString();
	return(endTimeText);
    }

    public String getRouterName() {

	return(router.getRouterName());
    }

    public int getSyncedContextCount() {

	return(syncedContextCount);
    }

    public int getPostSyncJobCount() {

	return(postSyncJobCount);
    }

    /**
     * Called only from the constructor, so startTime records construction time rather than the
     * start of synchronizeContexts.
     */
    private final void resetState() {

        done = false;
        pendingJobs = 0;

        // Initialize stats
        startTime=System.currentTimeMillis();
        endTime=-1;
        syncedContextCount=0;
        postSyncJobCount=0;
    }

    StateSynchronizer2(JunosEDriverManager scheduler, ContextManager syncState, JunosExXdrRouterDriver router, JobQueue owner, int contextFilter) {

        resetState();
	this.scheduler = scheduler;
	this.syncState = syncState;
	this.router   = router;
	this.owner = owner;
	this.contextFilter = contextFilter;

	// Set my name
	String routerName = router.getRouterName();
	this.setName("StateSynchronizer-" + routerName);

	// One level above normal priority, which lets the plug-in notification be scheduled ahead of
	// normal-priority threads.
	this.setPriority(Thread.NORM_PRIORITY+1);
    }

}

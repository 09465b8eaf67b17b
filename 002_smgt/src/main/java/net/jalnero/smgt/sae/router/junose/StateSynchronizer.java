package net.jalnero.smgt.sae.router.junose;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.StateEntryHolder;

/**
 * Synchronizes state upon SSC message - whether fast or otherwise.
 * 
 * @see #runSync()
 */
class StateSynchronizer
extends Thread
implements StateCallback
{
	private static LogWriter syncLog = LogWriter.getLogWriter(
		"StateSynchronizer", (byte) 10);

	private static LogWriter fastResyncLog = LogWriter.getLogWriter(
		"StateSynchronizer", (byte) 20);

	private static LogWriter errorLog = LogWriter.getLogWriter(
		"StateSynchronizer", (byte) 50);

	private final JunosEDriverManager scheduler;

	private final ContextManager contexts;

	private final JunoseRouterDriver driver;

	/**
	 * The queue that we lock.
	 */
	private final JobQueue jobQueue;

	/**
	 * Context type that we sync.
	 */
	private final int syncId;

	/**
	 * Approximate number of {@link PostSyncJob}s pending.
	 */
	private int pendingPostSyncJobs;

	/**
	 * The last active context found during sync.
	 */
	private ClientState lastContext;

	/**
	 * Are we doing a fast resync?
	 * 
	 * @see #run()
	 */
	private boolean fastResync;

	/**
	 * When this synchronizer was created.
	 */
	private long startTime;

	/**
	 * When this synchronizer ended.
	 */
	private long endTime;

	/**
	 * Have the plugins been notified?
	 * 
	 * @see #arePluginsNotified()
	 */
	private boolean pluginsNotified;

	/**
	 * Is sync officially started?
	 * 
	 * @see #isSyncing()
	 */
	private volatile boolean syncStarted;

	/**
	 * @see #getSyncedContextCount()
	 */
	private int syncedContextCount;

	/**
	 * @see #getPostSyncJobCount()
	 */
	private int postSyncJobCount;

	/**
	 * Are we syncing from a standby driver?
	 */
	private boolean fromStandby;

	/**
	 * Starts this sync.
	 * 
	 * @param fastResync
	 *            True for a fast resync; the job queue is locked until it
	 *            has finished
	 * @param fromStandby
	 *            True if syncing from a standby driver, false otherwise
	 * @see #onAdded(PostSyncJob) Counts how many post-sync jobs are pending
	 * @see #onRemoved(PostSyncJob) Handles the last post-sync job completion
	 */
	public void startSync(boolean fastResync, boolean fromStandby)
	{
		// Both flags are set before start(), so the new thread sees them.
		this.fastResync = fastResync;
		this.fromStandby = fromStandby;

		if (fastResync)
		{
			if (syncLog.isActive())
				syncLog.println("Locking job queue");

			// The queue is locked before the thread starts, so no job is extracted before run()
			// begins. run() unlocks it only after the final state decision has been sent.
			jobQueue.lock();
		}

		// do everything else in our thread
		this.start();
	}

	/**
	 * Schedules a {@link PostSyncJob} and counts it as pending.
	 */
	public synchronized void onAdded(PostSyncJob job)
	{
		try
		{
			// dispatch the job to the manager for handling
			scheduler.execute(job);

			// The job counts as pending only if scheduling succeeded. An interrupted schedule adds
			// nothing, so onRemoved's countdown is not thrown off.
			++pendingPostSyncJobs;
		}
		catch (InterruptedException e)
		{
			if (syncLog.isActive())
				syncLog.println("Interrupted while scheduling " + job
					+ ": probably shutting down manager");
		}
	}

	/**
	 * Called when a {@link PostSyncJob} is done.  Once the last pending job
	 * is done, schedules another post-sync job for the {@link #lastContext}
	 * unless it can proceed, in which case the driver is told to connect the
	 * replicator.
	 */
	public synchronized void onRemoved(PostSyncJob job)
	{
		// With no lastContext set when the count reaches zero, the replicator is connected. While
		// lastContext cannot proceed, each round schedules one more job, which keeps the count at
		// 1. onAdded is reentrant under this lock.
		if (--pendingPostSyncJobs == 0)
		{
			if (lastContext != null && !lastContext.canProceed())
			{
				if (syncLog.isActive())
					syncLog.println("Creating post sync job for context "
						+ lastContext);

				// synchronize on the last context once again
				this.onAdded(new PostSyncJob(lastContext, contexts, jobQueue,
					this, driver));
			}
			else
			{
				if (syncLog.isActive())
					syncLog.println("Finished last post sync job");

				driver.connectReplicatorNow();
			}
		}
	}

	/**
	 * Runs a full sync: issues syncDone to every context of the synced type,
	 * creates the post-sync jobs and waits for this thread to finish.
	 */
	void runSync()
	{
		// Set first, and volatile, so isSyncing() reports true from other threads for the whole
		// sync.
		syncStarted = true;
		try
		{
			Collection contextSet = this.contexts.getContextsForType(syncId);

			// With no contexts of this type, there are no post-sync jobs. The call still waits for
			// the plug-in notification thread before recording endTime.
			if (contextSet == null)
			{
				// nothing to update
				fastResyncLog.println("No contexts need to be synchronized");
				// join is retried after an interrupt until the thread is dead.
				while (this.isAlive())
				{
					try
					{
						this.join();
					}
					catch (InterruptedException junk)
					{
					}
				}

				endTime = System.currentTimeMillis();
				return;
			}

			// broadcast an update to every context
			Iterator ctxtIter = contextSet.iterator();

			while (ctxtIter.hasNext())
			{
				// A shutdown return leaves endTime at -1; the finally block still clears the PAPs.
				if (driver.isShuttingDown())
				{
					fastResyncLog
						.println("Interrupting handling of SSC message since driver is shutting down");
					return;
				}

				ClientState ctxt = (ClientState)ctxtIter.next();

				if (syncLog.isActive())
					syncLog.println("Issuing syncDone for context " + ctxt);

				// Every context gets syncDone in this first pass before any post-sync job is
				// created in the second pass.
				ctxt.handleStop();

				++syncedContextCount;
			}

			fastResyncLog.println("Synchronized all contexts");

			// create a post-sync job for every context that needs one;
			// the last active context is handled after the loop
			ctxtIter = contextSet.iterator();
			while (ctxtIter.hasNext())
			{
				ClientState ctxt = (ClientState)ctxtIter.next();
				// Active contexts get no job in this loop. lastContext ends as the last active one
				// in iteration order.
				if (ctxt.isActive())
				{
					this.lastContext = ctxt;
					continue;
				}

				if (ctxt.canProceed())
					continue;

				if (driver.isShuttingDown())
				{
					fastResyncLog
						.println("Interrupting handling of SSC message since driver is shutting down");
					return;
				}

				if (syncLog.isActive())
					syncLog.println("Creating post sync job for context "
						+ ctxt);

				this.onAdded(new PostSyncJob(ctxt, contexts, jobQueue, this,
					driver));

				// just an estimate for stats
				this.postSyncJobCount++;
			}

			// If no job was created, onRemoved would never run and connectReplicatorNow would
			// never be called. One job for the last active context makes sure that path is
			// reached.
			if (lastContext != null && postSyncJobCount == 0)
			{
				// make sure we have at least one job
				if (syncLog.isActive())
					syncLog.println("Creating post sync job for context "
						+ lastContext);

				// synchronize on the last context
				this.onAdded(new PostSyncJob(lastContext, contexts, jobQueue,
					this, driver));

				// just an estimate for stats
				this.postSyncJobCount++;
			}

			// wait until this thread has finished
			while (this.isAlive())
			{
				try
				{
					this.join();
				}
				catch (InterruptedException junk)
				{
					// loop until we know the thread has shut down
				}
			}

			fastResyncLog
				.println("Handled SSC message; driver is ready to process messages from PEP");
			endTime = System.currentTimeMillis();
		}
		finally
		{
			// Runs on every exit, including the shutdown returns and exceptions.
			this.driver.clearPAPs();
		}

	}

	/**
	 * Notifies the sync plug-ins and, for a fast resync, repairs inconsistent
	 * contexts, notifies all contexts, sends the final state decision and
	 * unlocks the job queue.
	 */
	public final void run()
	{
		//Notify the plugins
		PluginManager.getInstance().notifySyncStart(this.driver.getRouterName());
		fastResyncLog.println("Notified sync plug-ins");

		// A normal sync only notifies the plug-ins here; runSync does the rest.
		if (!fastResync)
			// nothing more to do now
			return;

		Collection contexts = this.contexts.getContextsForType(syncId);
		if (contexts == null)
			contexts = Collections.EMPTY_LIST;

		if (fromStandby)
		{
			// tell every context that the standby driver took over
			for (final Iterator iter = contexts.iterator(); iter.hasNext();)
			{
				StateEntryHolder isb = (StateEntryHolder)iter.next();

				if (syncLog.isActive())
					syncLog.println("Issuing standbySwitched for context "
						+ isb);

				isb.onUpdate();
			}
		}

		// This always runs before contexts are notified. It requires fastResync, which holds here.
		repairInconsistentContexts();
		try
		{
			if (!fromStandby)
			{
				for (final Iterator iter = contexts.iterator(); iter.hasNext();)
				{
					if (driver.isShuttingDown())
					{
						fastResyncLog
							.println("Interrupting fast resync since driver is shutting down");
						// PAPs are cleared on each early return, since no finally block covers
						// this try.
						this.driver.clearPAPs();
						return;
					}

					StateEntryHolder isb = (StateEntryHolder)iter.next();

					if (syncLog.isActive())
						syncLog.println("Issuing fastSyncStart for context "
							+ isb);

					isb.onSyncStart();
				}

				// Called once, after every context has received onSyncStart.
				driver.notifyDirtyAtoms();
			}

			for (final Iterator iter = contexts.iterator(); iter.hasNext();)
			{
				if (driver.isShuttingDown())
				{
					fastResyncLog
						.println("Interrupting fast resync since driver is shutting down");
					this.driver.clearPAPs();
					return;
				}

				StateEntryHolder isb = (StateEntryHolder)iter.next();

				if (fromStandby)
				{
					if (syncLog.isActive())
						syncLog.println("Issuing syncDone for context " + isb);

					isb.handleStop();
				}
				else
				{
					if (syncLog.isActive())
						syncLog
							.println("Issuing fastSyncDone for context " + isb);

					isb.onSyncEnd();
				}

				++syncedContextCount;
			}

			if (fromStandby)
			{
				fastResyncLog.println("Synchronized all contexts");

				// create a post-sync job for every context that needs one
				// synchronize at least on the last context
				for (final Iterator iter = contexts.iterator(); iter.hasNext();)
				{
					ClientState ctxt = (ClientState)iter.next();

					if (ctxt.isActive())
					{
						this.lastContext = ctxt;
						// With a single context, the active one is not skipped. It still gets a
						// post-sync job unless it can proceed.
						if (contexts.size() > 1)
							continue;
					}

					if (ctxt.canProceed())
						continue;

					if (driver.isShuttingDown())
					{
						fastResyncLog
							.println("Interrupting fast resync since driver is shutting down");
						this.driver.clearPAPs();
						return;
					}

					if (syncLog.isActive())
						syncLog.println("Creating post sync job for context "
							+ ctxt);

					this.onAdded(new PostSyncJob(ctxt, this.contexts,
						this.jobQueue, this, driver));

					// just an estimate for stats
					this.postSyncJobCount++;
				}
			}
		} catch (Throwable e)
		{
			errorLog.println("Unexpected exception while doing fast resync: shutting down driver", e);
			this.driver.clearPAPs();
			driver.shutdown(new COPSTransportException(e.getMessage()));

			return;
		}
		
		try
		{
			if (syncLog.isActive())
				syncLog.println("Finishing fast resync");
			
			// The final state decision is sent only after every context has been processed.
			driver.sendStateDecision(false, null, null, false);
		} 
		catch (RouterException e)
		{
			LogWriter log;
			if (e.getErrorCode() == 8)
				log = syncLog;
			else
				log = errorLog;
			
			log.println("Error sending NULL DEC to router " + e.getMessage());
			this.driver.clearPAPs();
			// Transient errors make the driver dormant; all others shut it down.
			if (e.isTransient())
				driver.becomeDormant(true, true, new COPSTransportException(e
					.getMessage()));
			else
				driver.shutdown(new COPSTransportException(e.getMessage()));
			return;
		}

		// we are done with the sync
		endTime = System.currentTimeMillis();

		this.driver.clearPAPs();

		if (syncLog.isActive())
			syncLog.println("Unlocking job queue");

		// The queue is released only after the PAPs are cleared, so queued jobs run after the
		// resync state is final.
		jobQueue.unlock();
		
		if (fromStandby)
			fastResyncLog.println("Finished fast resync from a standby driver");
		else
		{
			fastResyncLog.println("Finished fast resync");
			// From a standby driver, the replicator is connected instead by onRemoved, once the
			// post-sync jobs finish.
			driver.connectReplicatorNow();
		}
	}

	/**
	 * Sends a decision for every context from getAllContexts and then removes that context. The
	 * finally block removes it even when sending fails. Error code 2 moves on to the next context.
	 * Any other error makes the driver dormant or shuts it down and stops, leaving the remaining
	 * contexts in place.
	 */
	private final void repairInconsistentContexts()
	{
		if (!this.fastResync)
			throw new AssertionError(
				"Cannot clean inconsistent context out of fast sync");

		Iterator contextIter = this.contexts.getAllContexts().iterator();

		if (!contextIter.hasNext())
		{
			fastResyncLog.println("All contexts are consistent: nothing to repair");
			return;
		}

		if (syncLog.isActive())
			syncLog.println("Repairing inconsistent contexts");

		while (contextIter.hasNext())
		{
			ClientState ctxt = (ClientState)contextIter.next();

			try
			{
				driver.sendDecision(ctxt, true, null, null, false, false);
			} catch (RouterException e)
			{
				LogWriter log;
				boolean expected;

				if (e.getErrorCode() == 2)
				{
					log = fastResyncLog;
					expected = true;
				} 
				else if (e.getErrorCode() == 8)
				{
					log = syncLog;
					expected = false;
				} 
				else
				{
					log = errorLog;
					expected = false;
				}

				log.println("Failed to clean inconsistent context due to "
						+ e.getMessage());

				if (expected)
					// go on with the next context
					continue;
				
				if (e.isTransient())
					driver.becomeDormant(true, true, new COPSTransportException(e
						.getMessage()));
				else
					driver.shutdown(new COPSTransportException(e.getMessage()));
					
				return;
			} finally
			{
				// remove the context in the SAE
				this.contexts.removeContext(ctxt.clientType, ctxt.handle);
			}
		}

		fastResyncLog.println("Repaired all inconsistent contexts");
	}

	public final boolean arePluginsNotified()
	{
		return pluginsNotified;
	}

	public final boolean isSyncing()
	{
		return syncStarted;
	}

	public void markPluginsNotified()
	{
		pluginsNotified = true;
	}

	public boolean isFastResync()
	{
		return fastResync;
	}

	public Date getStartTime()
	{
		return new Date(this.startTime);
	}

	/**
	 * An endTime of -1 means the sync has not finished.
	 */
	public String getEndTimeString()
	{
		return endTime != -1 ? new Date(this.endTime).toString()
			: "Not finished";
	}

	public String getFastResyncStatus()
	{
		return fastResync ? "enabled" : null;
	}

	public String getRouterName()
	{
		return driver.getRouterName();
	}

	public int getSyncedContextCount()
	{
		return syncedContextCount;
	}

	public int getPostSyncJobCount()
	{
		return postSyncJobCount;
	}

	public void writeStatus(SAEObjectXMLHelper xml, Map extras)
	{
		Map status = new HashMap();
		status.put("Start time", new Date(this.startTime));
		if (this.fastResync)
			status.put("Fast resync", "enabled");
		status.put("End time", this.endTime != -1 ? new Date(this.endTime)
			.toString() : "Not finished");
		status.put("Number of synched contexts", String
			.valueOf(this.syncedContextCount));
		status.put("Number of post-sync jobs", String
			.valueOf(this.postSyncJobCount));
		status.put("Router name", driver.getRouterName());
		if (extras != null)
			status.putAll(extras);

		xml.addSAEObject("State Synchronizer", status);
	}

	private final void resetState()
	{
		this.pendingPostSyncJobs = 0;
		this.fastResync = false;
		// The start time is when the synchronizer was constructed, not when start() was called.
		this.startTime = System.currentTimeMillis();
		this.endTime = -1;
		this.pluginsNotified = false;
		this.syncStarted = false;
		this.syncedContextCount = 0;
		this.postSyncJobCount = 0;
		this.fromStandby = false;
	}

	StateSynchronizer(JunosEDriverManager scheduler, ContextManager contexts,
		JunoseRouterDriver driver, JobQueue jobQueue, int syncId)
	{
		this.resetState();
		this.scheduler = scheduler;
		this.contexts = contexts;
		this.driver = driver;
		this.jobQueue = jobQueue;
		this.syncId = syncId;
		this.setName("StateSynchronizer-" + driver.getRouterName());
		// One above normal priority.
		this.setPriority(NORM_PRIORITY + 1);
	}
}

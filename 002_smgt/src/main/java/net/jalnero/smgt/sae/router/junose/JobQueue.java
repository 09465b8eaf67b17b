package net.jalnero.smgt.sae.router.junose;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;

/**
 * Job queue that runs at most one job per client handle at a time, and runs
 * an SSC job only when no other job is in progress.
 */
class JobQueue extends Flow
{
	
	private static LogWriter log = LogWriter.getLogWriter("JobQueue", (byte) 9);
	
	/**
	 * Queue ID.
	 */
	final int queueId;
	
	/**
	 * Handles of the jobs currently executing on this queue.
	 */
	private HashSet lockedKeys;
	
	/**
	 * Is this queue shutting down?
	 */
	private boolean shutDown;
	
	/**
	 * Are we currently handling an SSC message?
	 */
	private boolean handlingSsc;
	
	/**
	 * Is this queue locked?  A locked queue does not hand out jobs until
	 * unlocked.
	 */
	private boolean locked;
	
	/*
	 * Statistics.
	 */
	
	protected int jobsDone;
	
	/**
	 * Number of type 1 jobs queued on this queue.
	 */
	protected int type1JobsQueued;
	
	/**
	 * Number of type 3 jobs queued on this queue.
	 */
	protected int type3JobsQueued;
	
	/**
	 * Cumulative type 1 processing time spent on this queue.
	 */
	protected int type1Time;
	
	protected int sscCount;
	
	/**
	 * Cumulative type 3 processing time spent on this queue.
	 */
	protected int type3Time;
	
	/**
	 * Notifies this queue that a job is done.  Used to clear the lock/key
	 * combinations.
	 */
	public synchronized void jobDone(Job job, long timeInProgress)
	{
		// Every job on this queue must be an JunoseJob, or the cast throws
		// ClassCastException; kind 4 is the SSC job.
		JunoseJob op = (JunoseJob)job;
		if (op.kind == 4)
		{
			// done with last SSC - can proceed with further jobs
			this.handlingSsc = false;
			
			if (this.locked)
				// wake up a caller waiting for the pending jobs
				this.notify();
		}
		else
		{
			// remove the key so that another job can proceed
			this.lockedKeys.remove(op.handle);
			
			// Only a locked queue can have a caller in awaitPendingJobs, so a notify is only
			// needed then; it wakes a single waiter.
			if (this.locked)
				// wake up a caller waiting for the pending jobs
				this.notify();
		}
		
		// Only kinds 1 and 3 add to the per-kind time totals; other kinds are counted only by the
		// superclass.
		switch (op.kind)
		{
			case 1:
				this.type1Time += timeInProgress;
				break;
				
			case 3:
				this.type3Time += timeInProgress;
				break;
		}
		
		super.jobDone(job, timeInProgress);
	}
	
	/**
	 * Hands out the first runnable job in FIFO order. It throws NoSuchElementException when the
	 * queue is empty, an SSC is running, the queue is locked, or no queued job can run yet.
	 */
	protected synchronized Job extractJob()
		throws NoSuchElementException
	{
		if (this.queue.isEmpty())
			throw new NoSuchElementException("Empty queue");
		else if (this.handlingSsc)
			throw new NoSuchElementException("Handling SSC");
		else if (this.locked)
			// don't allow processing to continue if we've been locked
			throw new NoSuchElementException("Locked queue");
		
		Iterator fifoScan = this.queue.iterator();
		// first is true only for the head. An SSC that cannot run yet ends the scan, so no later
		// job overtakes it.
		for (boolean first = true; true; first = false)
		{
			JunoseJob candidate = (JunoseJob)fifoScan.next();
			
			if (candidate.kind == 4)
			{
				// an SSC only runs at the head of the queue, once all our work
				// has finished
				if (first && this.lockedKeys.isEmpty())
				{
					// show that we're preparing for the cleanup, then mark
					// the popped job
					this.handlingSsc = true;
					fifoScan.remove();
					
					return candidate;
				}
			}
			else if (!this.lockedKeys.contains(candidate.handle))
			{
				// don't process more than one job with the same client
				fifoScan.remove();
				// The handle stays busy until jobDone removes it.
				this.lockedKeys.add(candidate.handle);
				if (log.isActive())
					log.println("Extracted job " + candidate);
				
				return candidate;
			}
			else if (fifoScan.hasNext())
				// another job with the same client is running; try the next one
				continue;
			
			// Reached when a waiting SSC blocks the scan or the last job's handle is busy.
			throw new NoSuchElementException("No available jobs");
		}
	}
	
	/**
	 * Shuts down this queue.  No more jobs may be scheduled, all scheduled jobs
	 * will be cleared, and all job waiters will be awoken.
	 */
	synchronized void shutDown()
	{
		this.shutDown = true;
		
		// Clears the lock so awaitPendingJobs does not throw for later callers. The notifyAll
		// below lets current waiters exit through the shutDown check.
		this.unlock();
		
		// discard pending jobs
		this.queue.clear();
		
		// notify all waiters, since there will be no further work
		this.notifyAll();
	}
	
	/**
	 * Locks this queue.  No jobs are extracted until it is unlocked.
	 */
	synchronized void lock()
	{
		this.locked = true;
	}
	
	/**
	 * Unlocks this queue after it has been locked.
	 */
	synchronized void unlock()
	{
		this.locked = false;
	}
	
	/**
	 * Suspends the caller until all pending jobs have completed.
	 * 
	 * @throws InterruptedException Interrupted while waiting
	 * @throws IllegalStateException This queue has not been {@link #lock() locked}
	 */
	synchronized void awaitPendingJobs()
		throws InterruptedException
	{
		if (!this.locked)
			throw new IllegalStateException(
				"Cannot wait for pending job completion on unlocked queue");
		
		// The loop re-checks after each wakeup. It returns on shutdown even while jobs are still
		// in progress.
		while ((!this.lockedKeys.isEmpty() || this.handlingSsc) && !this.shutDown)
		{
			// jobs still in-progress
			this.wait();
		}
		
		// at this point either shut down, or truly idle
	}
	
	protected synchronized void insertJob(Job job)
	{
		// After shutdown, jobs are dropped without being queued or counted.
		if (this.shutDown)
		{
			if (log.isActive())
				log.println("Ignoring job " + job + " since queue is shut down");
			
			return;
		}
		
		if (log.isActive())
			log.println("Inserting job " + job);

		super.insertJob(job);
		
		switch (((JunoseJob)job).kind)
		{
			case 1:
				this.type1JobsQueued++;
				break;
				
			case 3:
				this.type3JobsQueued++;
				break;
		}
	}

	/**
	 * Gets a copy of statistical indicators for this queue.
	 * 
	 * @return The statistics, mapped by indicator names
	 * @see #size()
	 * @see #getAge()
	 * @see #getNumberJobsQueued()
	 * @see #getNumberJobsDequeued()
	 * @see #getAvgJobTime()
	 */
	Map getStats()
	{
		Map stats = new HashMap(11);
		stats.put("Size", String.valueOf(this.size()));
		stats.put("Age (ms)", String.valueOf(this.getAge()));
		stats.put("Total enqueued", String.valueOf(this.getNumberJobsQueued()));
		stats.put("Total dequeued", String.valueOf(this.getNumberJobsDequeued()));
		stats.put("Average job time (ms)", String.valueOf(this.getAvgJobTime()));
		
		return stats;
	}
	
	private final void resetState()
	{
		this.shutDown = false;
		this.handlingSsc = false;
		this.locked = false;
		
		this.jobsDone = 0;
		this.type1JobsQueued = 0;
		this.type3JobsQueued = 0;
		this.type1Time = 0;
		this.sscCount = 0;
		this.type3Time = 0;
	}
	
	JobQueue(int queueId)
	{
		// Resets the flags and counters before the key set exists; resetState does not touch
		// lockedKeys.
		this.resetState();
		this.queueId = queueId;
		this.lockedKeys = new HashSet();
	}
}

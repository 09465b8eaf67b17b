package net.jalnero.smgt.lib.scheduler;

import EDU.oswego.cs.dl.util.concurrent.Channel;

/**
 * Implements an improved scheduler.
 * 
 * This represents an unbounded channel. If there *is* a limit to the number
 * of jobs that can be queued by a given Flow, one should use a Channel like a BoundedLinkedQueue,
 * for example, and not an unbounded channel.
 *
 */
public abstract class UnboundedChannel implements Channel {
    
    /**
     * The object used to synchronize between threads
     */
    final protected Object lock;

    /**
     * Represents the number of thread waiting(Structure is guarded by lock)
     */
    protected int waitForTake;

    // Insert a job to the queue.
    protected abstract void insert(Job job);

    // Extract a job from the queue.
    protected abstract Job extract();

    /**
     * Put a new job on the channel.
     * @param o the job to put
     * @throws InterruptedException if the current thread is interrupted
     * before acquiring the underlying lock
     */
    public final void put(Object o) throws InterruptedException {
	// Thread.interrupted also clears the interrupt flag.
	if (Thread.interrupted()) {
	    throw new InterruptedException();
	}
	synchronized (lock) {
	    Job job = (Job) o;

	    // Associate this scheduler with the job, so it knows who to notify
	    // once it's finished executing
	    job.assignScheduler(this);

	    insert(job);

	    // Notify the waiting threads in the queue
	    if (waitForTake > 0) {
		// notify wakes a single waiter. Each waiter that leaves its loop passes a notify on, so
		// wakeups chain.
		lock.notify();
	    }
	}
    }

    /**
     * Not supported on this channel
     */
    public final Object peek() {
	throw new UnsupportedOperationException("peek() is not supported");
    }

    /**
     * Get a new job out of the underlying queue, waiting up to the indicated
     * length of time if the queue is empty.
     * @param msecs the amount of time, in milliseconds, to wait
     * @return the new job, or null if no job is available
     * @throws InterruptedException if another thread has interrupted the current thread
     * or if the current thread is interrupted while waiting for the next job.
     */
    public final Object poll(long msecs) throws InterruptedException {
	if (Thread.interrupted()) {
	    throw new InterruptedException();
	}

	Job job;
	
	// Grab a job from the queue without blocking
	job = extract();
	// The first extract runs without this block; each subclass's extract takes the lock itself.
	if (job == null) {
	    synchronized (lock) {
		// Increment the count of waiting threads
		waitForTake++;
		try {
		    // Get the start time to adjust the amount of time left to
		    // wait after every wake-up
		    long deadline = (msecs <= 0) ? 0 : System.currentTimeMillis();
		    
		    // This variable will signify how long the thread can continue to
		    // be blocked
		    long waitingTime = msecs;
		    
		    // Keep trying to get a job
		    while (true) {
			job = extract();
			
			// If a job was found or we've waited too long, get out of the loop
			if ((job != null) || (waitingTime <= 0))
			    break;

			// No job has been found yet, so go to sleep, but wake up sometime b/f the deadline
			lock.wait(waitingTime);
			// The remaining time is recomputed from the start. For example, msecs 500 with 320 ms
			// elapsed leaves 180. When msecs is 0 or less, there is one extract and no wait.
			waitingTime = msecs - (System.currentTimeMillis() - deadline);
		    }

		} catch (InterruptedException e) {
		    // We're about to re-throw the exception, but if by doing so, we cause a thread waiting
		    // in take() to block forever b/c it didn't get the notify it was waiting for, we must
		    // re-send that notify msg.
		    lock.notify();

		    // Note that we're not resetting the thread's interrupted state.
		    throw e;
		} finally {
		    // Runs on every exit, including an interrupt, so waitForTake counts only threads still
		    // waiting.
		    waitForTake--;

		    // Notify any other thread that may be waiting on take().
		    if (waitForTake > 0)
			lock.notify();
		}
	    }
	}

	return job;
    }

    /**
     * Put a new job on the channel (equivalent to put())
     * @param o the job to put
     * @param msecs the amount of time, in milliseconds, to wait (ignored)
     * @return true if the job was placed successfully
     * @throws InterruptedException if the current thread is interrupted
     * before acquiring the underlying lock
     */
    public final boolean offer(Object o, long msecs) throws InterruptedException {
	// msecs is ignored. An unbounded channel never blocks a put, so this always returns true.
	put(o);
	return true;
    }

    /**
     * Get a new job out of the underlying queue, waiting indefinitely if the queue is empty.
     * @return the new job, which is guaranteed to be non-null
     * @throws InterruptedException if another thread has interrupted the current thread
     * or if the current thread is interrupted while waiting for the next job.
     */
    public final Object take() throws InterruptedException {
	if (Thread.interrupted()) {
	    throw new InterruptedException();
	}

	Job job;

	// Grab a job from the queue without blocking
	job = extract();
	if (job == null) {
	    synchronized (lock) {
		// Increment the count of waiting threads
		waitForTake++;
		try {
		    // Keep trying to get a job
		    while (true) {
			// The 200 ms timed wait below means a lost notify delays this taker by at most that
			// long instead of forever.
			job = extract();
			
			// If a job was found, get out of the loop
			if ((job != null))
			    break;

			// No job has been found yet, so wait a bit to retry or for a notify msg.
			lock.wait(200);
		    }

		} catch (InterruptedException e) {
		    // We're about to re-throw the exception, but if by doing so, we cause a thread waiting
		    // in take() to block forever b/c it didn't get the notify it was waiting for, we must
		    // re-send that notify msg.
		    lock.notify();

		    // Note that we're not resetting the thread's interrupted state.
		    throw e;
		} finally {
		    waitForTake--;

		    // Notify any other thread that may be waiting on take().
		    if (waitForTake > 0)
			lock.notify();
		}
	    }
	}

	return job;
    }


    /**
     * Notify the scheduler that a job has completed execution.
     */
    public void jobDone() {
	// Job.run calls this after every job, whether or not the job threw.
	synchronized (lock) {
	    // Notify any waiting threads that a job is available
	    if (waitForTake > 0)
		lock.notify();
	}
    }

    protected UnboundedChannel(Object lock) {
	// Both subclasses pass their active structure, so the lock is also the queue the subclass
	// mutates.
	this.lock = lock;
    }
}

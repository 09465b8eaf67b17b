package net.jalnero.smgt.sae.user;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.Properties;

import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRefreshTask;
import net.jalnero.smgt.sae.session.UserSession;

/**
 * Supplies the threads for the restoration PooledExecutor. A separate semaphore caps concurrent
 * restorations. Callers bracket the work with acquirePermit and releasePermit; execute does not
 * take a permit.
 */
public class UserRestorationPool implements ThreadFactory {

	/**
	 * Max number of restoration tasks that may run at any one time.
	 */
	private int maxConcurrentRestorations;

	/**
	 * Number of initial threads. The restoration pool never shrinks below this
	 * number.
	 */
	private int minPoolSize;

	/**
	 * Number of permit releases to withhold because
	 * maxConcurrentRestorations was reduced.
	 */
	private int pendingPermitReleases;

	/**
	 * Limits number of concurrent user restorations.
	 */
	private Semaphore restorationPermits;

	/**
	 * Used to acquire user restoration threads.
	 */
	private PooledExecutor executor;

	/**
	 * Used to enumerate created threads.
	 */
	private int threadCount;

	/**
	 * Thread group for user restoration threads.
	 */
	private ThreadGroup threadGroup;

	/**
	 * Applies the user restoration thread pool settings from the configuration.
	 * <p>
	 */
	synchronized void applyConfig(Properties config) {
		// resize the thread pool
		String newPoolSize = config
		        .getProperty("Sync.numUserRestorationThreads");
		// A missing or non-numeric property leaves the current setting unchanged.
		if (newPoolSize != null) {
			try {
				int i = Integer.parseInt(newPoolSize);
				if (this.minPoolSize != i) {
					this.minPoolSize = i;
					this.executor.setMinimumPoolSize(i);
				}
			} catch (NumberFormatException e) {
				// no-op
			}
		}

		// resize user restoration permits
		String newMaxConcurrent = config
		        .getProperty("Sync.maxConcurrentUserRestoration");
		if (newMaxConcurrent != null) {
			try {
				int i = Integer.parseInt(newMaxConcurrent);
				// Growing releases the extra permits at once; for example, 5 to 8 releases 3.
				// Shrinking adds the difference to pendingPermitReleases; for example, 5 to 3
				// makes the next 2 releasePermit calls release nothing.
				if (i > this.maxConcurrentRestorations) {
					// add the extra permits
					this.restorationPermits.release(i
					        - this.maxConcurrentRestorations);
				} else {
					/*
					 * Permits are not taken back here; the surplus is
					 * withheld as permits are released.
					 */
					this.pendingPermitReleases += this.maxConcurrentRestorations
					        - i;
				}
				this.maxConcurrentRestorations = i;
			} catch (NumberFormatException e) {
				// no-op
			}
		}

	}

	/**
	 * Queues a restoration task for the user session, retrying if
	 * interrupted.
	 * <p>
	 * 
	 * @param userSession
	 *            The session to restore.
	 * @param sessionFactory
	 *            The SessionFactory handed to the restoration task.
	 */
	void restoreUser( UserSession userSession, SessionFactory sessionFactory )
	{
	    // acquire a thread for the task, blocking if necessary
	    while(true)
	    {
	        try
	        {
	            // Interruption is swallowed and the call retried, so the task is always handed off
	            // before this returns.
	            this.executor.execute(new SessionRefreshTask(userSession, sessionFactory));
	            break;
	        }
	        catch( InterruptedException e ) {}
	    }
	}

	/**
	 * Acquires a permit to perform a restoration task, blocking if necessary.
	 * <p>
	 */
	public void acquirePermit() {
		while (true) {
			try {
				this.restorationPermits.acquire();
				break;
			} catch (InterruptedException e) {
				// retry
			}
		}
	}

	/**
	 * Releases a permit for another thread to perform a restoration task.
	 * <p>
	 */
	public synchronized void releasePermit() 
	{
	    // Synchronized with applyConfig so the pending count and the permits change together.
	    if (this.pendingPermitReleases > 0) 
	    {
	        this.pendingPermitReleases--;
	    } 
	    else 
	    {
	        this.restorationPermits.release();
	    }
	}

	/**
	 * Creates and decorates threads for the restoration thread pool.
	 * <p>
	 * Called by restoration PooledExecutor.
	 * <p>
	 * 
	 * @param runnable
	 *            The task the new thread runs.
	 */
	public Thread newThread( Runnable runnable )
	{
	    // The counter is incremented first, so names start at UserRestorer-1. Daemon threads do
	    // not keep the JVM alive.
	    Thread t = new Thread( this.threadGroup, runnable, "UserRestorer-" + ++threadCount );
	    t.setDaemon( true );
	    t.setPriority( Thread.NORM_PRIORITY );
	    return t;
	}
	
    private final void initState()
    {
        //
        // Limits number of concurrent user restorations.
        //
        maxConcurrentRestorations = 5;

        //
        // Number of initial threads. The restoration pool never shrinks below this
        // number.
        //
        minPoolSize = 5;

        //
        // No permit releases withheld yet.
        //
        pendingPermitReleases = 0;

        //
        // Used to enumerate created threads.
        //
        threadCount = 0;

    }
	
	public UserRestorationPool()
	{
        //
        // init state of 'this'
        //
        initState();

		// /
		// / create restoration thread pool
		// /
		this.threadGroup = new ThreadGroup("UserRestoration");
		// initState must run first, since the initial permit count is read here. FIFOSemaphore
		// serves waiters in arrival order.
		this.restorationPermits = new FIFOSemaphore(
		        this.maxConcurrentRestorations);
		this.executor = new PooledExecutor(new LinkedQueue());
		this.executor.setThreadFactory(this);
		this.executor.setMinimumPoolSize(this.minPoolSize);
	}

};

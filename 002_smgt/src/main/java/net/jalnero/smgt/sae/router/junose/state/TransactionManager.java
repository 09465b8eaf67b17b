package net.jalnero.smgt.sae.router.junose.state;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;

/**
 * A class which guarantees that only one transaction is pending at a given
 * point in time and which coordinates rollbacks with pending transactions.
 * 
 */
public class TransactionManager {

	/**
	 * The sub-log used by transactions.
	 */
    private static LogWriter traceLog = LogWriter.getLogWriter("TransactionManager", (byte) 10);

	/**
	 * The sub-log used by transactions.
	 */
    private static LogWriter debugLog = LogWriter.getLogWriter("TransactionManager", (byte) 9);

	/**
	 * The currently pending transaction. May be null.
	 */
	private Transaction pendingTransaction;

	/**
	 * Transactions registered as garbage, handed to each finishing
	 * transaction.
	 */
	private final HashSet /* Of Transactions. */garbageSet;

	/**
	 * The count of transactions begun but not yet finished or aborted.
	 */
	private int unfinishedCount;

	/**
	 * Set while a rollback is waiting to start or running; blocks new
	 * transactions.
	 */
	private boolean rollbackRequested;

	/**
	 * The current count of rollbacks against this manager. A thread breaking
	 * out of rollbacks must lower this count and if it lands on zero,
	 * notifyAll( ).
	 */
	private int rollbackDepth;

	private Thread rollbackThread;

	/**
	 * The threads currently waiting on the TransactionManager in some fashion.
	 */
	private final Set /* Of Thread. */waitingThreads;

	/**
	 * The timeout passed to each new transaction.
	 */
	private final long timeoutMillis;

	/**
	 * If true, the manager can run transactions. This is false after shutdown
	 * until the manager is activated again.
	 */
	private boolean active;

	/**
	 * A method that waits for a pending transaction to finish, if any, and then
	 * returning a new transaction (setting its flag to pending).
	 * 
	 */
	public synchronized Transaction beginTransaction() throws InterruptedException {
		// Waiting threads are recorded so shutdown can interrupt them.
		this.waitingThreads.add(Thread.currentThread());
		
		try {
			// Blocks while another transaction is pending or a rollback is requested or running.
			// After shutdown the loop exits at once and throws.
			while (this.active
					&& ((this.pendingTransaction != null)
							|| this.rollbackRequested || this.rollbackDepth > 0)) {
				wait();
			}
			if( !this.active )
				throw new InterruptedException("Transaction Manager is not active");
		} finally {
			this.waitingThreads.remove(Thread.currentThread());
		}
		Transaction retval = new Transaction(this.timeoutMillis);
		this.pendingTransaction = retval;
		// Only primaries are counted; beginSecondary leaves unfinishedCount unchanged.
		this.unfinishedCount++;
		return retval;
	}

	/**
	 * Finishes the pending transaction with the current garbage set and
	 * installs it, returning the result of the installation.
	 * 
	 * @throws IllegalStateException
	 *             if the transaction is not pending.
	 * @throws RouterException
	 *             if installing the transaction fails.
	 */
	public List finishTransaction(final Transaction transaction)
			throws RouterException {
		Set garbageSet = null;
		synchronized (this) {
			if (transaction == this.pendingTransaction) {

				synchronized (this.garbageSet) {
					// The copy is taken under the garbage set's own lock, so registerGarbage can
					// proceed while finish works from a stable snapshot.
					garbageSet = (Set) this.garbageSet.clone();
				}
			} else {
				throw new IllegalStateException(
						"The transaction to be finished must be pending: pending = "
								+ this.pendingTransaction + "; finishing = "
								+ transaction);
			}
		}
		// Finish the transaction with a copy of the garbage set
		transaction.finish(garbageSet);

		/*
		 * Release the pending slot and wake all waiters
		 */
		synchronized (this) {
			// The pending slot is freed before install, so the next transaction can begin while
			// this one installs. It still counts as unfinished until install returns or throws.
			this.pendingTransaction = null;
			notifyAll();
		}
		try {
			return transaction.install();
		} finally {
			synchronized (this) {
				// The decrement runs even when install throws. Reaching one wakes awaitIdle, which
				// waits for exactly one unfinished transaction.
				if (--this.unfinishedCount == 1) {
					// Finished, wake-up any waiters
					notifyAll();
				}
			}
		}
	}

	protected void registerGarbage(Transaction tsct) {
		// Guarded by the set's own lock, not the manager monitor.
		synchronized (this.garbageSet) {
			if( debugLog.isActive() )
				debugLog.println("Added GC " + tsct.describeShort());
			this.garbageSet.add(tsct);
		}
	}

	protected void unregisterGarbage(Transaction tsct) {
		synchronized (this.garbageSet) {
			if( this.garbageSet.remove(tsct) && debugLog.isActive() )
				debugLog.println("Removed GC " + tsct.describeShort());
		}
	}

	public synchronized Transaction beginSecondary(Transaction primary) {
		if (this.pendingTransaction != primary) {
			throw new IllegalStateException(
					"The primary transaction must still be pending for a "
							+ " secondary transaction to be created: pending transaction = "
							+ this.pendingTransaction);
		} else {
			// The secondary becomes the pending transaction. From here on, finishTransaction and
			// abortTransaction accept only the secondary, not the primary.
			Transaction retval = new Transaction(this.timeoutMillis, primary);
			this.pendingTransaction = retval;
			return retval;
		}
	}

	/**
	 * Aborts the pending transaction. Throws IllegalStateException if the
	 * canceled transaction is not pending.
	 * 
	 */
	public synchronized void abortTransaction(Transaction canceled) {
		if (canceled == this.pendingTransaction) {
			this.pendingTransaction = null;
			// Waiters cannot run until this monitor is released, so they see the decremented
			// count.
			notifyAll();
			this.unfinishedCount--;
			canceled.abortUnfinished();
		} else {
			throw new IllegalStateException(
					"The transaction to be aborted must be pending: pending = "
							+ this.pendingTransaction + "; aborting = "
							+ canceled);
		}
	}

	/**
	 * Waits until the count of unfinished transactions is exactly one.
	 * 
	 */
	public synchronized void awaitIdle() throws InterruptedException {
		this.waitingThreads.add(Thread.currentThread());
		try {
			while (unfinishedCount != 1) {
				wait();
			}
		} finally {
			this.waitingThreads.remove(Thread.currentThread());
		}
	}

	/**
	 * Notifies the manager that a rollback is to occur, causing any subsequent
	 * callers to beginTransaction( ) to be blocked until the rollbacks have all
	 * finished. Waits for up to the given timeout for the pending transaction
	 * and any rollback by another thread to finish.
	 * 
	 * @throws InterruptedException
	 *             if some other thread interrupts the wait.
	 * @throws StateException
	 *             if the rollback could not be initiated before the timeout
	 *             elapsed.
	 */
	synchronized void acquireRollback(long timeout) throws InterruptedException,
			StateException {
		this.waitingThreads.add(Thread.currentThread());
		final long start = System.currentTimeMillis();
		long current = start;
		try {
			// The thread that already holds the rollback passes straight through, so rollbacks
			// nest and each one raises rollbackDepth.
			while ((this.pendingTransaction != null)
					|| ((this.rollbackThread != null) && (this.rollbackThread != Thread
							.currentThread()))) {
				if (current - start < timeout) {
					this.rollbackRequested = true;

					// The remaining time is recomputed after each wake-up, so notifyAll calls do
					// not extend the total wait beyond the timeout.
					long toWait = timeout - (current - start);
					wait(toWait);
					current = System.currentTimeMillis();
				} else {
					break;
				}
			}
			// Elapsed time is compared to the timeout even when nothing was pending. A timeout of
			// zero or less therefore always throws.
			if ((current - start) >= timeout) {
				this.rollbackRequested = false;
				if (traceLog.isActive()) {
					traceLog.println("TimedOutException dump: " + this);
				}
				throw new StateException();
			}
		} catch (InterruptedException e) {
			// The request flag is cleared so an interrupted rollback does not keep blocking
			// beginTransaction.
			this.rollbackRequested = false;
			throw e;
		} finally {
			this.waitingThreads.remove(Thread.currentThread());
		}
		this.rollbackDepth++;
		this.rollbackThread = Thread.currentThread();
	}

	/**
	 * Notifies the manager that a started rollback has finished, causing any
	 * subsequent callers to beginTransaction( ) to be unblocked if the
	 * rollbackDepth count was 1 and not 2+. Must be called once for every call
	 * to acquireRollback( ).
	 */
	synchronized void finishRollback() {
		if (this.rollbackDepth > 0) {
			// Only the outermost finish unblocks beginTransaction; nested finishes just lower the
			// depth.
			if (--this.rollbackDepth == 0) {
				this.rollbackRequested = false;

				this.rollbackThread = null;
				notifyAll();
			}
		} else {
			throw new AssertionError(
					"Finishing rollback that never started: rollingback = "
							+ this.rollbackDepth);
		}
	}

	public String toString() {
		return "pendingTransaction = "
				+ ((this.pendingTransaction == null) ? "null"
						: this.pendingTransaction.describeShort())
				+ ", rollbackReq = " + this.rollbackRequested
				+ ", rollingback = " + this.rollbackDepth
				+ ", unfinished = " + this.unfinishedCount
				+ ", rollbackThread = " + this.rollbackThread;
	}

	/**
	 * Stops accepting new transactions and interrupts all waiting threads.
	 * Once shutdown is called, any subsequent requests to beginTransaction( )
	 * will result in an InterruptedException being thrown.
	 * 
	 */
	public synchronized void shutdown() {
		// The pending slot is cleared only when the calling thread started that transaction. A
		// transaction pending from another thread stays in place.
		if( this.pendingTransaction != null && this.pendingTransaction.startingThread == Thread.currentThread() )
			this.pendingTransaction = null;
		this.active = false;
		for (Iterator threads = this.waitingThreads.iterator(); threads
				.hasNext();) {
			((Thread) threads.next()).interrupt();
		}
	}
	
	/**
	 * Reverses shutdown; beginTransaction accepts new transactions again.
	 */
	public synchronized void activate() { this.active = true; }

	/**
	 * Resets the state of the transaction manager.
	 * 
	 */
	private final void resetState() {
		this.unfinishedCount = 0;
		this.rollbackRequested = false;
		this.rollbackDepth = 0;
		this.rollbackThread = null;
		// A new manager is active immediately; no call to activate is needed.
		this.active = true;
	}

	/**
	 * Creates a new instance using the specified timeout value for new
	 * transactions.
	 */
	public TransactionManager(long timeout) {
		resetState();
		this.pendingTransaction = null;
		this.waitingThreads = new HashSet(25);
		this.garbageSet = new HashSet(5);
		this.timeoutMillis = timeout;
	}

}

/*
 * Groups concurrent Junos configuration transactions into batches so that several callers' changes
 * reach the router in one commit. newTransaction admits callers one at a time in queue order.
 * finishTransaction stores each member's state, waits until the batch is closed by size, by
 * timeout or by an immediate request, then provisions members in queue order, and the last member
 * sends the commit. All coordination runs on this object's monitor through wait and notifyAll,
 * with batchError carrying a single failure to every member. A failure rolls back the working
 * state and fails the whole batch.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.translate.TranslationRegistry;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junos.ConfigOperation;
import net.jalnero.smgt.sae.router.junos.JunosRouterDriver;

public class TransactionManager {
  /**
   * Members of the open batch in arrival order; the head is the next one allowed to provision.
   */
  private LinkedList transactionQueue;
  private final short batchSize;
  private final long timeoutMillis;
  private final JunosStateManager stateManager;
  private final JunosRouterDriver routerDriver;
  /**
   * Shared failure rethrown to every remaining member; cleared only when the queue is empty and no
   * member waits in waitForBatchCompletion.
   */
  private RouterException batchError;
  /**
   * Number of members that have provisioned and are blocked in waitForBatchCompletion until the
   * final commit.
   */
  private int batchDepth;
  private long batchStartTime;
  /**
   * True while the batch is closed to new members because it is full, timed out or failing.
   */
  private boolean busy;
  /**
   * Number of members admitted to run; a caller at queue position n proceeds only once this
   * reaches n.
   */
  private int completedCount;
  private boolean commitCheckEnabled;

  public synchronized JunosInstallationContext newTransaction() throws InterruptedException {
    while (this.busy) {
      this.wait();
    }
    JunosInstallationContext retval = stateManager.beginTransaction();
    transactionQueue.addLast(retval);
    int mpos = transactionQueue.size();
    if (mpos == batchSize)
      setBusy();
    // The first member starts the batch timer and is admitted at once; the second member (mpos 2)
    // then waits until the first calls finishTransaction and raises completedCount to 2.
    if (mpos == 1) {
      this.batchStartTime = System.currentTimeMillis();
      this.completedCount = mpos;
    }
    try {
      while (mpos != completedCount ) {
        this.wait();
      }
    } catch (InterruptedException ie) {
      abortTransaction(retval, ie);
      throw ie;
    }
    return retval;
  }

  public synchronized void finishTransaction(JunosInstallationContext context, boolean immediate) throws RouterException {
    // Raising the count before the commit admits the next queued member.
    completedCount++;
    this.notifyAll();
    try {
      context.commit();
    } catch (RouterException e) {
      // A member whose accounting state could not be stored leaves the batch as an aborted one.
      abortTransaction(context, e);
      throw e;
    }
    for (;;) {
      try {
        // Without an immediate request the member waits for the batch to close, timed from the
        // first member's start; with timeoutMillis 5000 and 3000 elapsed, it waits at most 2000
        // and then closes the batch itself.
        while (!(this.busy || immediate )) {
          long remaining = timeoutMillis-(System.currentTimeMillis() - batchStartTime);
          if (remaining > 0)
            wait(remaining);
          if ((!this.busy) &&
              (System.currentTimeMillis() - batchStartTime) >= timeoutMillis)
            setBusy();
        }
        // Waits until every queued member has stored its state, then until this context reaches
        // the head, so provisioning follows arrival order.
        while (this.completedCount < this.transactionQueue.size() && this.batchError == null) {
          this.wait();
        }
        while (context != this.transactionQueue.getFirst() && this.batchError == null) {
          this.wait();
        }
        break;
      } catch (InterruptedException ie) {
        RouterException retval;
        transactionQueue.remove(context);
        abortRouterState(false);
        retval = new RouterException("Interrupted while preparing to finish transaction", ie);
        retval.setTransient(true);
        // If this was the only member, the batch simply reopens; otherwise the other members are
        // failed, because the shared working state was rolled back.
        if (this.transactionQueue.isEmpty() && batchDepth <= 0) {
          this.busy = false;
          this.notifyAll();
        } else {
          this.batchError = new RouterException("Failed intermediate batch state due to component transaction being interrupted", ie);
          batchError.setTransient(true);
          failBatch();
        }
        throw retval;
      }
    }
    // Each member removes itself and rethrows the same error; the last one out clears the error
    // and reopens the batch.
    if (batchError != null) {
      transactionQueue.remove(context);
      this.notifyAll();
      RouterException retval = this.batchError;
      if (this.transactionQueue.isEmpty() && batchDepth == 0) {
        this.batchError = null;
        this.busy = false;
      }
      throw retval;
    }
    transactionQueue.removeFirst();
    this.notifyAll();
    try {
      Iterator i = context.additionIterator();
      // A member with no additions sends nothing to the router and only commits its working state.
      if (!i.hasNext()) {
        stateManager.commitWorkingState();
        releaseBusy();
        return;
      }
      routerDriver.provision(i, context.getTransaction());
      // A commit check is sent only while other members remain queued or waiting, so errors
      // surface before the final commit.
      if ((!this.transactionQueue.isEmpty() || batchDepth > 0) &&
          commitCheckEnabled)
        routerDriver.sendCommitCheck();
    } catch (Exception e) {
      abortRouterState(true);
      if (this.transactionQueue.isEmpty() && batchDepth <= 0) {
        this.busy = false;
        this.notifyAll();
      } else {
        this.batchError = new RouterException("Failed intermediate batch state due to " + e + ": rolled back", e);
        batchError.setTransient(true);
        failBatch();
      }
      throw new RouterException("State check failed due to " + e + ": rolling back", 1, e);
    }
    // Earlier members wait here for the last one, which sends the commit for the whole batch.
    if (!transactionQueue.isEmpty()) {
      waitForBatchCompletion();
    } else {
      try {
        routerDriver.sendCommit();
        stateManager.commitWorkingState();
      } catch (Exception e) {
        abortRouterState(true);
        if (batchDepth > 0) {
          this.batchError = new RouterException("Unable to commit router state due to " + e + ": rolled back", e);
          batchError.setTransient(true);
        }
        throw new RouterException("Unable to commit router state due to " + e + ": rolled back", 1, e);
      } finally {
        releaseBusy();
      }
    }
    if (routerDriver.sendOpCmds())
      sendOperational(context);
  }

  private final void sendOperational(JunosInstallationContext context) throws RouterException {
    Iterator i = context.removalIterator();
    // Only the first removal operation is sent.
    if (i.hasNext())
      routerDriver.sendOperational((ConfigOperation) i.next());
  }

  public synchronized void abortTransaction(JunosInstallationContext context, Throwable cause) {
    context.abort();
    this.notifyAll();
    transactionQueue.remove(context);
    abortRouterState(false);
    // The first abort in a shared batch sets the error for all members; later aborts leave it
    // unchanged.
    if (this.batchError == null && (!transactionQueue.isEmpty() || batchDepth > 0)) {
      batchError = new RouterException("Batch member transaction aborted due to " + cause + ": rolled back", cause);
      batchError.setTransient(true);
      failBatch();
    } else if (batchError == null ||
               (transactionQueue.isEmpty() && batchDepth == 0)) {
      this.batchError = null;
      this.busy = false;
    }
  }

  private final void waitForBatchCompletion() throws RouterException {
    // While the count is above zero, the batch stays closed and the error is kept; the finally
    // block resets both only once the queue is empty and the count is back to zero.
    batchDepth++;
    try {
      while (!this.transactionQueue.isEmpty() && this.batchError == null) {
        try {
          this.wait();
        } catch (InterruptedException ie) {
          throw new RouterException("interrupted while waitForBatchCompletion");
        }
      }
      if (this.batchError != null)
        throw this.batchError;
    } finally {
      batchDepth--;
      if (transactionQueue.isEmpty() && batchDepth == 0) {
        this.batchError = null;
        this.busy = false;
        this.notifyAll();
      }
    }
  }

  private final void failBatch() {
      setBusy();
  }

  private final void releaseBusy() {
    // The batch stays closed while earlier members still wait for completion.
    if (batchDepth == 0) {
      this.busy = false;
    }
    this.notifyAll();
  }

  private final void setBusy() {
    this.busy = true;
    this.notifyAll();
  }

  private final void abortRouterState(boolean issueAbortCommand) {
    // Once a batch error is set, the state has already been rolled back, so repeated aborts skip
    // it.
    if (this.batchError != null) {
      return;
    }
    if (issueAbortCommand)
      routerDriver.sendAbort();
    stateManager.rollbackWorkingState();
  }

  public JunosStateManager getStateManager() {
      return stateManager;
  }

  public void appendStatus(SAEObjectXMLHelper into) {
      Map moreInfo = new HashMap();
      moreInfo.put("Transaction queue size",
                   new Integer(transactionQueue.size()));
      moreInfo.put("Router name", routerDriver.getRouterName());
      into.addSAEObject("Transaction Manager", moreInfo);
  }

  public int getQueueSize() {
    return transactionQueue.size();
  }

  public String getRouterName() {
    return routerDriver.getRouterName();
  }

  private final void initFields() {
    this.batchDepth = 0;
    this.batchStartTime = 0l;
    this.busy = false;
    this.completedCount = 0;
    this.commitCheckEnabled = true;
  }
  public TransactionManager(JunosRouterDriver driver,
                            TranslationRegistry registry, short batchSize,
                            int timeoutMillis, boolean commitCheckEnabled) {
    initFields();
    this.transactionQueue = new LinkedList();
    this.stateManager = new JunosStateManager(registry, driver);
    this.routerDriver = driver;
    this.batchSize = batchSize;
    this.timeoutMillis = timeoutMillis;
    // Overrides the default that initFields set.
    this.commitCheckEnabled = commitCheckEnabled;
  }

}

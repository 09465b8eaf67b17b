package net.jalnero.smgt.sae.router.junose.state;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.AbstractRouterDriver;

/**
 * A helper class to ensure that Objects can only be added to the PEP in a
 * consistent manner. Ensures that only one application thread can modify the
 * PEP objects at a time and that when a thread attempts to modify the objects,
 * it modifies them all at once.
 */
public class Transaction {


   /** Logs to transaction to the SAE log */
   private static LogWriter transactionLog = LogWriter.getLogWriter(
         "Transaction", (byte) 10);


   /**
    * Separate writer for the GC dependency messages written by finish(); it uses the same
    * "Transaction" name as the other writers.
    */
   private static LogWriter gcLog = LogWriter.getLogWriter("Transaction",
         (byte) 9);


   /** Logs to transaction to the SAE log */
   private static LogWriter traceLog = LogWriter.getLogWriter(
         "Transaction", (byte) 50);

   /**
    * The thread that started running the transaction.
    */
   final Thread startingThread;

   /**
    * The read Atoms in this transaction
    */
   private Set readAtoms;
   
   /**
    * The installed Atoms in this transaction
    */
   private Set installedAtoms;

   /**
    * The removed Atoms in this transaction
    */
   private Set removedAtoms;

   /**
    * The set of dependent transactions.
    */
   private Set dependents;

   /**
    * The set of transactions dependent on this for GC to complete
    */
   private Set gcDependents;

   /**
    * The newly created Atoms in this transaction
    */
   private Set versionedAtoms;

   /** The primary transaction (if this is a secondary transaction) */
   private Transaction primary;

   /** The secondary transaction (or NULL if no secondary exists) */
   private Transaction secondary;

   /** The ClientState this Transaction is attached to */
   private ClientState target;
   
   /** Does this transaction own the target context? */
   private boolean ownsTarget;

   /** INDICATES THAT THE TRANSACTION WILL NOT OBTAIN ANY MORE OBJECTS */
   private volatile boolean finished;

   /** TRUE IF THE INSTALL METHOD HAS BEEN CALLED */
   private volatile boolean installing;

   /** TRUE IF OPERATIONS WERE SUCCESSFULLY COMMITTED */
   private volatile boolean committed;

   /** TRUE IF THE TRANSACTION WAS ABORTED */
   private volatile boolean aborted;

   /**
    * TRUE IF A DEPENDING TRANSACTION ABORTED AND THIS TRANSACTION MUST ABORT
    */
   private boolean dependencyAborted;

   /** TRUE WHILE SUSPENDED: THE PRIMARY IS INSTALLED FIRST */
   private boolean suspended;

   /** TIMEOUT FOR WAITING ON DEPENDENT TRANSACTIONS */
   private long timeoutMillis;

   /** MAX TIME TO WAIT TO ACQUIRE LOCKS DURING ROLLBACK */
   private static final long lockRetryMillis = 100L;


   /**
    * COMMITS THE TRANSACTION. TELLS ALL OBJECTS IN THE TRANSACTION THAT THE
    * TRANSACTION HAS COMMITED
    */
   private final void commit() {
      // Called only from install() while this transaction's monitor is held and after every
      // dependent has completed. It ends writes in a fixed order: read atoms, then installed and
      // versioned atoms, then removed atoms, notifying waiting transactions after each group.
      if (transactionLog.isActive()) {
         transactionLog.println("Committing");
      }

      // Collects the transactions returned by endWrite. A LinkedHashSet notifies each one only
      // once per round, in the order it was first seen.
      LinkedHashSet dependentSets = new LinkedHashSet(11);
      
      // RELEASE ALL THE READ ATOMS
      for (Iterator i = readAtoms.iterator(); i.hasNext();) {
         Atom atom = (Atom) i.next();
         Set tmp = atom.endWrite(this);
         if (tmp != null && !tmp.isEmpty()) {
            dependentSets.addAll(tmp);
         }
      }
      
      // never notify the same transaction more than once
      LinkedHashSet notified = dependentSets;
      // notified is the same set object as dependentSets, not a copy, so clearing it below also
      // empties the accumulator for the next phase.
      for (Iterator i = notified.iterator(); i.hasNext();) {
         Transaction transaction = (Transaction) i.next();
         // Takes the other transaction's monitor while this one's is held by install().
         transaction.dependencyCompleted(this);
      }
      
      if (transactionLog.isActive()) {
         if (notified.isEmpty()) {
            transactionLog.println("No dependents to notify on read atoms");
         } else {
            transactionLog
                  .println("Notified dependent transactions on read atoms");
         }
      }
      
      // Clearing here stops read-atom dependents from being notified a second time in the
      // installed-atom round.
      notified.clear();
      
      // COMMIT ALL THE INSTALLED ATOMS
      for (int loop = 0; loop < 2; loop++) {
         // Pass 0 ends writes on installed atoms and pass 1 on versioned (newly created) atoms.
         // Both passes feed a single notification round.
         Iterator i;
         if (loop == 0) {
            i = installedAtoms.iterator();
         }
         else {
            i = versionedAtoms.iterator();
         }
         while (i.hasNext()) {
            Atom atom = (Atom) i.next();
            Set tmp = atom.endWrite(this);
            if (tmp != null && !tmp.isEmpty()) {
               dependentSets.addAll(tmp);
            }
         }
      }
      
      // never notify the same transaction more than once
      notified = dependentSets;
      
      for (Iterator i = notified.iterator(); i.hasNext();) {
         Transaction transaction = (Transaction) i.next();
         transaction.dependencyCompleted(this);
      }
      
      if (transactionLog.isActive()) {
         if (notified.isEmpty()) {
            transactionLog.println("No dependents to notify on installed atoms");
         } else {
            transactionLog
                  .println("Notified dependent transactions on installed atoms");
         }
      }
      
      notified.clear();
      
      // NOW FREE ALL THE DELETED ATOMS
      for (Iterator i = removedAtoms.iterator(); i.hasNext();) {
         Atom atom = (Atom) i.next();
         Set tmp = atom.endWrite(this);
         if (tmp != null && !tmp.isEmpty()) {
            dependentSets.addAll(tmp);
         }
      }
      
      // never notify the same transaction more than once
      notified = dependentSets;
      
      for (Iterator i = notified.iterator(); i.hasNext();) {
         Transaction transaction = (Transaction) i.next();
         transaction.dependencyCompleted(this);
      }
      
      if (transactionLog.isActive()) {
         if (notified.isEmpty()) {
            transactionLog.println("No dependents to notify on removed atoms");
         } else {
            transactionLog
                  .println("Notified dependent transactions on removed atoms");
         }
      }

      // GC waiters are told last, after the removed atoms have been released. A transaction
      // already notified above may be told again; dependencyCompleted only removes it from a set,
      // so a repeat has no further effect.
      for (Iterator i = gcDependents.iterator(); i.hasNext();) {
         Transaction transaction = (Transaction) i.next();
         transaction.dependencyCompleted(this);
      }
      
      // Now tell the target that it's been GC'd completely. 
      target.getStateMachine().unregisterGarbage(this);

      if (transactionLog.isActive()) {
         if (gcDependents.isEmpty()) {
            transactionLog.println("No dependents to notify on GC");
         } else {
            transactionLog.println("Notified dependent transactions on GC");
         }
      }

      // DONE
      committed = true;
   }


   /**
    * finish() reads this under the other transaction's monitor so that it skips GC waits on
    * transactions that are already done.
    */
   public boolean isCommitted() {
      return committed;
   }


   public boolean isFinished() {
      return finished;
   }


   /**
    * Notifies this transaction that the specified dependent transaction has
    * committed.
    * 
    * @param transaction
    *            the transaction which has completed
    */
   private final synchronized void dependencyCompleted(Transaction transaction) {
      // Removing a transaction that is not in the set does nothing, so duplicate completions are
      // harmless.
      dependents.remove(transaction);
      // install() waits on this monitor until dependents is empty.
      if (dependents.isEmpty()) {
         // WAKE UP THREADS WAITING FOR THE DEPENDENTS TO COMPLETE
         notifyAll();
      }
      // When not suspended, the secondary has copied this transaction's dependents (see finish()),
      // so it must also hear about the completion.
      if (!suspended && (null != secondary)) {
         secondary.dependencyCompleted(transaction);
      }
   }


   /**
    * Notifies this transaction that the specified dependend transaction has
    * aborted.
    * 
    * @param transaction
    *           the transaction which has aborted
    */
   private final synchronized void onDependencyAborted(Transaction transaction) {

      // Two paths. When not suspended and a secondary exists, this transaction only records the
      // abort, wakes its waiter in install() and forwards the abort to the secondary. Otherwise it
      // aborts itself at once.
      if (transactionLog.isActive()) {
         transactionLog.println("Depending transaction aborted: "
               + "aborting dependant " + this);
      }

      if (!suspended && (null != secondary)) {
         if (transactionLog.isActive()) {
            transactionLog.println("Propagating abort to secondary");
         }
         // Only a transaction still in dependents counts. One that has already completed, or was
         // never registered, is ignored.
         if (dependents.remove(transaction)) {
            dependencyAborted = true;
            notifyAll();
         }
         else {
            if (transactionLog.isActive()) {
               transactionLog.println("Transaction is not a real dependent: "
                     + "skipping notification");
            }
         }
         secondary.onDependencyAborted(transaction);
      } 
      else if (dependents.remove(transaction)) {
         dependencyAborted = true;
         // abort() is synchronized on this same object; the call re-enters the monitor, which Java
         // monitors allow.
         abort();
         notifyAll();
      }
      else {
         if (transactionLog.isActive()) {
            transactionLog.println("Transaction is not a real dependent: " +
                  "skipping");
         }
      }
   }


   /**
    * Rollback this Transaction by releasing all read, installed, versioned and
    * removed atoms and notifying the dependent transactions. This method also
    * tells the state machine of the target that this transaction is done.
    */
   private final void rollback() {
      // CHECK TO SEE IF WE'VE BEEN ABORTED ALREADY
      if (aborted) {
         if (transactionLog.isActive()) {
            transactionLog.println("Already aborted: ignoring abort");
         }
         return;
      }

      if (transactionLog.isActive()) {
         transactionLog.println("Aborting");
      }

      // Only finished transactions take the state machine's rollback lock, and the finally block
      // below repeats this test. The loop never gives up: a timeout or an interrupt only leads to
      // another try.
      if (finished) {
         for (;;) {
            try {
               target.getStateMachine().acquireRollback(lockRetryMillis);
               break;
            }
            catch (StateException e) {
               transactionLog.println("Timed out trying to acquire rollback lock: "
                     + "retrying " + this);
               try {
                  // wait() needs this monitor. Every caller of rollback() holds it, and waiting
                  // releases it so other threads can reach this transaction during the pause.
                  wait(lockRetryMillis);
               }
               catch (InterruptedException ex) {
                  // Ignore
               }
            }
            catch (InterruptedException e) {
               if (transactionLog.isActive()) {
                  transactionLog
                        .println("Interrupted while acquiring rollback lock: " +
                              "retrying");
               }
            }
         }   
      }
      
      // Checked again after the lock is taken, because another path may have finished the abort
      // while this thread waited.
      try {
         // CHECK TO SEE IF WE'VE BEEN ABORTED ALREADY
         if (aborted) {
            if (transactionLog.isActive()) {
               transactionLog.println("Already aborted: ignoring abort");
            }
            return;
         }
   
         // THIS LIST GETS REUSED TO STORE THE ACCUMULATED SETS OF DEPENDENTS
         LinkedHashSet dependentSets = new LinkedHashSet(11);
   
         // RELEASE ALL THE READ ATOMS (AND ACCUMULATE DEPENDENTS SETS)
         for (Iterator i = readAtoms.iterator(); i.hasNext();) {
            Atom atom = (Atom) i.next();
            // Rollback frees atoms with release() where commit() uses endWrite().
            Set tmp = atom.release(this, true);
            if (tmp != null && !tmp.isEmpty()) {
               dependentSets.addAll(tmp);
            }
         }
         // Transactions that this one is still waiting on are left out, so a dependency is not
         // told to abort because of its own dependent.
         dependentSets.removeAll(dependents);
         // never notify the same transaction more than once
         for (Iterator i = dependentSets.iterator(); i.hasNext();) {
            Transaction transaction = (Transaction) i.next();
            transaction.onDependencyAborted(this);
         }
         
         if (transactionLog.isActive()) {
            if (dependentSets.isEmpty()) {
               transactionLog.println("No dependents to notify on read atoms");
            } else {
               transactionLog
                     .println("Notified dependent transactions on read atoms");
            }
         }
         
         // GC waiters are told about the abort after the read atoms and before the installed and
         // removed atoms are released. In commit() they come last.
         for (Iterator i = gcDependents.iterator(); i.hasNext();) {
            Transaction transaction = (Transaction) i.next();
            transaction.onDependencyAborted(this);
         }
         
         // Now tell the target that it's been GC'd. 
         target.getStateMachine().unregisterGarbage(this);
         
         if (transactionLog.isActive()) {
            if (gcDependents.isEmpty()) {
               transactionLog.println("No dependents to notify on GC.");
            } else {
               transactionLog.println("Notified dependent transactions on GC.");
            }
         }
   
         // CLEAR THE DEPENDENTS SETS AND ACCUMULATE INSTALLED AND VERSIONED
         // DEPENDENTS
         dependentSets.clear();
   
         // Installed and versioned atoms are released together, so their dependents are notified
         // in one round.
         for (int loop = 0; loop < 2; loop++) {
            Iterator i;
   
            if (loop == 0) {
               i = installedAtoms.iterator();
            }
            else {
               i = versionedAtoms.iterator();
            }
   
            while (i.hasNext()) {
               Atom atom = (Atom) i.next();
   
               Set tmp = atom.release(this, true);
               if (tmp != null && !tmp.isEmpty()) {
                  dependentSets.addAll(tmp);
               }
            }
         }
         
         // never notify the same transaction more than once
         dependentSets.removeAll(dependents);
         
         for (Iterator i = dependentSets.iterator(); i.hasNext();) {
            Transaction transaction = (Transaction) i.next();
            transaction.onDependencyAborted(this);
         }
         
         if (transactionLog.isActive()) {
            if (dependentSets.isEmpty()) {
               transactionLog
                     .println("No dependents to notify on installed atoms");
            } else {
               transactionLog
                     .println("Notified dependent transactions on installed atoms");
            }
         }
         
         dependentSets.clear();
         
         // NOW DO THE REMOVED
         for (Iterator i = removedAtoms.iterator(); i.hasNext();) {
            Atom atom = (Atom) i.next();
            Set tmp = atom.release(this, true);
            if (tmp != null && !tmp.isEmpty()) {
               dependentSets.addAll(tmp);
            }
         }
         dependentSets.removeAll(dependents);
         // never notify the same transaction more than once
         for (Iterator i = dependentSets.iterator(); i.hasNext();) {
            Transaction transaction = (Transaction) i.next();
            transaction.onDependencyAborted(this);
         }
         
         if (transactionLog.isActive()) {
            if (dependentSets.isEmpty()) {
               transactionLog
                     .println("No dependents to notify on removed atoms");
            } else {
               transactionLog
                     .println("Notified dependent transactions on removed atoms");
            }
         }
         
      }
      finally {
         // Mirrors the acquire above. The lock is released only when finished was true, including
         // on the early return.
         if (finished) {
            target.getStateMachine().finishRollback();   
         }
      }

      // REMEMBER THAT WE'VE ABORTED
      aborted = true;

      if (transactionLog.isActive()) {
         transactionLog.println("Aborted");
      }
   } // rollback


   /**
    * Add the transaction specified as a dependent of this one. When this
    * transaction is done, the dependent transaction will also be notified.
    * 
    * @param dependent
    *           the transaction that is dependent on this
    */
   protected synchronized void addDependency(Transaction dependent) {
      // Rejected once installing is set, because by then install() has already stopped waiting on
      // dependents.
      if (installing) {
         throw new AssertionError("Transaction already installing");
      }
      dependents.add(dependent);
   }


   /**
    * There is no installing check here. A transaction that is already installing still accepts GC
    * waiters and notifies them in commit() or rollback().
    */
   protected synchronized void addGcDependent(Transaction dependent) {
      gcDependents.add(dependent);
   }


   private final synchronized void notImplemented(Transaction start, Transaction end) {
      if (installing) {
         throw new AssertionError("Transaction already installing");
      }
      throw new UnsupportedOperationException("not implemented");
   }


   /**
    * Adds an Atom to either the newly created, deleted or had a field changed
    * Atom sets.
    * 
    * @param atom
    *           the Atom to add to the transactions atom sets
    */
   synchronized void updateAtomSet(Atom atom) {
      // Atom sets can only be changed before finish(). install() and rollback() then walk them
      // without further changes from here.
      if (finished) {
         throw new IllegalStateException("Transaction already finished");
      }
      // A dirty atom that was not newly created is treated as a removal and taken out of the
      // versioned and installed sets. The other two branches only add.
      if (atom.isDirty() && !atom.isNewlyCreated()) {
         removedAtoms.add(atom);
         versionedAtoms.remove(atom);
         installedAtoms.remove(atom);
      }
      else if (atom.isNewlyCreated()) {
         versionedAtoms.add(atom);
      }
      else {
         installedAtoms.add(atom);
      }
      // A written atom is no longer tracked as read, so it is released only once, through its
      // write set.
      readAtoms.remove(atom);
   }


   /**
    * Adds an Atom to either the newly created, deleted or had a field changed
    * Atom sets.
    * 
    * @param atom
    *           the Atom to add to the transactions atom sets
    */
   synchronized void registerAtomWithDependents(Atom atom, Set transactions) {
      updateAtomSet(atom);
      // Changes the caller's set. This transaction never waits on itself.
      transactions.remove(this);
      dependents.addAll(transactions);
   }


   /**
    * Adds an Atom to the list of read atoms held by this transaction
    * 
    * @param atom
    *           the Atom to add to the transactions list of read Atoms
    * @param dependent
    *           the transaction that holds write permissions on the atom
    */
   synchronized void addReadAtom(Atom atom, Transaction dependent) {
      if (finished) {
         throw new IllegalStateException("Transaction already finished");
      }
      readAtoms.add(atom);
      // A reader depends on the current writer unless it is that writer itself.
      if (dependent != null && dependent != this) {
         dependents.add(dependent);
      }
   }


   /**
    * @param target
    *           the target of this transaction; can only be set once
    */
   public void setTarget(ClientState target) {
      // Passing null leaves the target unset, so a later call is still allowed.
      if (null != this.target) {
         throw new IllegalStateException(
               "The target context can only be set once");
      }
      this.target = target;
   }

   /**
    * Sets the transaction target and takes ownership of the context.
    * 
    * @param target
    */
   public void setOwnedTarget(ClientState target) {
      if (null != this.target) {
         throw new IllegalStateException(
               "The target context can only be set once");
      }
      this.target = target;
      // ownsTarget is passed to installObjects as its last argument.
      this.ownsTarget = true;
   }

   /**
    * Indicates that this transaction has obtained all the locks it will ever
    * require, and will not obtain any more locks other than waiting for those
    * it has already initiated to complete. You must call this method before you
    * call install.
    * 
    * @param gcDependents
    *           the set of transactions that we need to wait for the GC of the
    *           removed objects to complete
    */
   void finish(Set gcDependents) {
      // Must be called once, before install(). The primary chain is finished first, with the same
      // GC set.
      if (finished) {
         throw new IllegalStateException(
               "Cannot finish transaction more than once");
      }

      if (null != primary) {
         primary.finish(gcDependents);
      }

      // GC waits are set up only when the target is active and this transaction removes atoms.
      if (!gcDependents.isEmpty() && requiresGcNotify()) {

         // Wait for the GC of transactions that are still running
         for (Iterator i = gcDependents.iterator(); i.hasNext();) {
            Transaction dependent = (Transaction) i.next();
            if (dependent != this) {
               synchronized (dependent) {
                  // Checked under the dependent's monitor, which its commit() and rollback() run
                  // under, so it cannot finish between this check and the registration. A
                  // dependent that is already done would never notify this one.
                  if (dependent.isCommitted() || dependent.aborted) {
                     continue;
                  }
                 
                  synchronized (this) {
                     if (gcLog.isActive()) {
                        gcLog.println(describeShort() + " is dependent " +
                              "on GC " + dependent.describeShort());
                     }
                     // Both sides are linked: install() waits on the dependent, and the
                     // dependent's commit() or rollback() notifies this transaction.
                     addDependency(dependent);
                     dependent.addGcDependent(this);
                  }
               }
            }
         }

      }
      else if (gcLog.isActive()) {
         gcLog.println(describeShort() + " is NOT dependent on GC transactions.");
      }
      
      // Transactions started by the same thread are not waited for, since that thread would be the
      // one blocked in install().
      synchronized (this) {
         // Don't wait for transactions that belong to this thread. 
         for(Iterator i = dependents.iterator(); i.hasNext(); ) {
            Transaction dependent = (Transaction) i.next();
            if (dependent.startingThread == startingThread) {
               i.remove();
            }
         }
         
         // Unless suspended, the secondary inherits these dependents. This matches how
         // dependencyCompleted and onDependencyAborted forward to it.
         if (!suspended && (null != secondary)) {
            synchronized (secondary) {
               secondary.dependents.addAll(dependents);
            }
         }
      }

      finished = true;
   }


   
   /**
    * Writes the objects in the Transaction to the PEP and waits for pending
    * transactions to complete. This method will return once the objects have
    * been successfully written to the PEP.
    * 
    * @return the list returned by the router driver(s), or null
    */
   List install() throws RouterException {
      // Collects the lists from the primary's install() and from this transaction's driver call.
      // It stays null if none of them returns a list.
      List retval = null;

      boolean primaryFirst;
      Transaction primaryFirstTarget;
      boolean primaryLast;
      Transaction primaryLastTarget;
      // Flags are read under the monitor, but the primary's install runs outside it, so other
      // threads can still enter this monitor during that nested call.
      synchronized (this) {

         if (!finished) {
            throw new AssertionError("Cannot install unfinished transaction");
         }
   
         if (installing) {
            throw new AssertionError("Cannot install transaction more than once");
         }
   
         if (null == target) {
            throw new AssertionError("Target context is null");
         }
   
         // New transactions start suspended. A suspended chain installs its primary before this
         // transaction; otherwise the primary is installed after it (see primaryLast).
         primaryFirst = ((suspended) && (null != primary));
         primaryFirstTarget = primary;
      }
      
      if (primaryFirst) {
         if (transactionLog.isActive()) {
            transactionLog.println("Installing primary transaction first");
         }
         try {
            retval = primaryFirstTarget.install();
            synchronized (this) {
               // Detaching the installed primary stops a later abort() from aborting it as well.
               primary = null;   
            }
         }
         catch (RouterException e) {
            if (transactionLog.isActive()) {
               transactionLog.println("Failed to install primary transaction "
                     + "due to " + e);
            }
            synchronized (this) {
               // dependencyAborted means onDependencyAborted has already handled this transaction.
               if (!dependencyAborted) {
                  rollback();
               }
               else {
                  if (transactionLog.isActive()) {
                     transactionLog.println("Skipping abort since "
                           + "dependency already did it");
                  }
               }
               throw e;
            } 
         }
      }
      
      synchronized (this) {
      
         // LOCK TRANSACTION OBJECT AND WAIT FOR TRANSACTIONS TO BE DONE
         if (transactionLog.isActive()) {
            transactionLog.println("Waiting to install objects in the PEP");
         }
   
         AbstractRouterDriver driver = target.context.getOwner();
         // WAIT FOR ALL DEPENDENTS TO COMMIT OR ABORT
         try {
            
            // Waits until every dependent commits or aborts, a dependency aborts, or timeoutMillis
            // has passed in total. waitMillis is recomputed after each wakeup so the deadline does
            // not move. Example: with timeoutMillis 180000 and a wakeup after 60000 ms, at most
            // 120000 ms more are waited. A value of zero or less never waits, so any pending
            // dependent times out at once.
            long start = System.currentTimeMillis();
            long waitMillis = timeoutMillis;
            while (! dependents.isEmpty() && ! dependencyAborted && waitMillis > 0) {
               wait(waitMillis);
               waitMillis = timeoutMillis - (System.currentTimeMillis() - start); 
            }
         
            // CHECK TO SEE IF ANY OF THE DEPENDENTS ABORTED
            if (dependencyAborted) {
               // Marked as installing so the transaction cannot be installed again after this
               // failure.
               installing = true;
               RouterException ex = new RouterException("Depending transaction " +
                     "aborted");
               // The error is transient unless the driver is shutting down.
               ex.setTransient(! driver.isShuttingDown());
               throw ex;
            }
            
            if (! dependents.isEmpty()) {
               transactionLog.println(this + "timed out while waiting for:" 
                     + dependents);
               RouterException ex = new RouterException("Timeout while " +
                     "waiting for depending transactions");
               ex.setTransient(! driver.isShuttingDown());
               throw ex;
            }
         
            // DEPENDENT TRANSACTIONS HAVE COMMITTED ATOMS TO THE PEP
         } catch (InterruptedException e) {
            if (transactionLog.isActive()) {
               transactionLog.println("Interrupted while waiting to install " +
                     "objects in the PEP");
            }
            // An interrupt aborts this transaction before the exception is thrown.
            abort();
            RouterException ex = new RouterException("Interrupted while " +
                  "waiting to install");
            ex.setTransient(! driver.isShuttingDown());
            throw ex;
   
         }
   
         // MAKE SURE IT WASN'T ALREADY SET TO TRUE
         if (installing) {
            throw new AssertionError("Cannot install transaction more than once");
         }
   
         // From here addDependency rejects new dependencies.
         installing = true;
         // With nothing to install or remove, the driver is skipped. commit() still releases the
         // read and versioned atoms and notifies waiters.
         if (installedAtoms.isEmpty() && removedAtoms.isEmpty()) {
            if (transactionLog.isActive()) {
               transactionLog
                     .println("No objects to install or remove: comitting");
            }
            commit();
         }
         else {
            // DO THE ACTUAL INSTALL/REMOVE
            if (transactionLog.isActive()) {
               transactionLog.println("Installing objects in the PEP");
            }
   
            try {
               // The fifth argument is true only when the target's flag is set and the target is
               // not active.
               List tempList = driver.sendDecision(this.target, false, this.installedAtoms,
                     this.removedAtoms,
                     ((target.isFlagSet()) && !target.isActive()),
                     this.ownsTarget);
               // retval is non-null here only if the primary was installed first; the driver's
               // list is then appended to it.
               if (retval == null) {
                  retval = tempList;
               } 
               else if (tempList != null) {
                  retval.addAll(tempList);
               }
               if (transactionLog.isActive()) {
                  transactionLog.println("Successfully installed objects in the PEP");
               }
   
               commit();
            }
            catch (RouterException e) {
               if (transactionLog.isActive()) {
                  transactionLog.println("Failed to install objects in the PEP "
                        + "due to " + e);
               }
               // abort() also aborts a primary that is still attached before rolling this
               // transaction back.
               abort();
   
               throw e;
            }
         }
         // Decided after this transaction has committed. primary is null here if it was already
         // installed first.
         primaryLast = ((!suspended) && (null != primary));
         primaryLastTarget = primary;
      }

      if (primaryLast) {
         if (transactionLog.isActive()) {
            transactionLog.println("Installing primary transaction after");
         }
         try {
            List tempList = primaryLastTarget.install();
            if (retval == null) {
               retval = tempList;
            } 
            else if (tempList != null) {
               retval.addAll(tempList);
            }
            synchronized (this) {
               primary = null;
            }
         }
         catch (RouterException e) {
            if (transactionLog.isActive()) {
               transactionLog.println("Failed to install primary transaction "
                     + "due to " + e);
            }
            throw e;
         } 
      }
      return retval;
  }


   /**
    * Aborts a transaction that has not been finished.
    */
   synchronized void abortUnfinished() {
      // Only for transactions that are not finished, so this path never takes the rollback lock.
      if (finished) {
         throw new AssertionError("Cannot abort finished transaction");
      }
      abort();
   }


   /**
    * Aborts the transaction
    */
   private final synchronized void abort() {

      // A transaction that is already committed or already aborted is left unchanged.
      if (committed) {
         if (transactionLog.isActive()) {
            transactionLog.println("Already committed: ignoring abort");
         }
         return;
      }

      if (aborted) {
         if (transactionLog.isActive()) {
            transactionLog.println("Already aborted: ignoring abort");
         }
         return;
      }

      if (transactionLog.isActive()) {
         transactionLog.println("Aborting transaction");
      }

      // Same retry loop as in rollback(). wait() is allowed here because abort() is synchronized.
      if (finished) {
         for (;;) {
            try {
               target.getStateMachine().acquireRollback(lockRetryMillis);
               break;
            }
            catch (StateException e) {
               if (transactionLog.isActive()) {
                  transactionLog.println("Timed out trying to acquire rollback " +
                        "lock: retrying " + this);   
               }
               
               try {
                  wait(lockRetryMillis);
               }
               catch (InterruptedException ex) {
                  // Ignore
               }
            }
            catch (InterruptedException e) {
               if (transactionLog.isActive()) { 
                  transactionLog.println("Interrupted while acquiring rollback " +
                        "lock: retrying");
               }
            }
         }
      }
      
      try {
         // ABORT THE PRIMARY FIRST
         if (null != primary) {
            if (transactionLog.isActive()) {
               transactionLog.println("Aborting primary transaction");
            }
            primary.abort();
   
            // DETACH THE PRIMARY
            primary = null;
   
            if (transactionLog.isActive()) {
               transactionLog.println("Primary transaction aborted");
            }
         }
   
         // ABORT THE TRANSACTION AND DEPENDENTS
         rollback();
      }
      finally {
         if (finished) {
            target.getStateMachine().finishRollback();   
         }
      }

      if (transactionLog.isActive()) {
         transactionLog.println("Transaction aborted");
      }
   }


   /**
    * Gets the target object associated with this transaction
    */
   public ClientState getTarget() {
      return target;
   }


   /** GETS THE LAST SECONDARY IN THE STRING */
   public Transaction getLastSecondary() {
      // Walks down the secondaries recursively, so the recursion is as deep as the chain.
      if (null == secondary) {
         return this;
      }
      return secondary.getLastSecondary();
   }


   /** Gets the primary transaction */
   public Transaction getPrimary() {
      return primary;
   }


   /** Gets the secondary transaction */
   public Transaction getSecondary() {
      return secondary;
   }


   /** MARKS THIS TRANSACTION AND ITS PRIMARIES AS SUSPENDED */
   public void suspend() {
      // Applies to this transaction and every primary above it, not to its secondary.
      if (null != primary) {
         primary.suspend();
      }
      suspended = true;
   }


   /** MARKS THIS TRANSACTION AND ITS PRIMARIES AS RESUMED */
   public void resume() {
      if (null != primary) {
         primary.resume();
      }
      suspended = false;
   }


   /**
    * Returns a textual description of this transaction
    * 
    * @return the transaction description
    */
   public String toString() {
      // Lists every atom set, so the text grows with the transaction. describeShort() omits the
      // sets.
      StringBuffer buffer = new StringBuffer("Transaction {target = ");
      buffer.append(target).append(", starting thread = ").append(
            startingThread.getName()).append(", committed = ")
            .append(committed);
      buffer.append(", read atoms = ").append(readAtoms.toString());
      buffer.append(", installed atoms = ").append(installedAtoms.toString());
      buffer.append(", removed atoms = ").append(removedAtoms.toString());
      buffer.append(", versioned atoms = ").append(versionedAtoms.toString());
      return buffer.toString();
   }


   /** brief description */
   public String describeShort() {
      StringBuffer buffer = new StringBuffer("Transaction {target = ");
      buffer.append(target).append(", starting thread = ").append(
            startingThread.getName());
      return buffer.toString();
   }


   /** True if the target is active and this transaction removes atoms */
   public boolean requiresGcNotify() {
      // The target must be set first, or this throws NullPointerException.
      return target.isActive() && ! removedAtoms.isEmpty();
   }


   /** initialize field values */
   private final void initFields() {
      readAtoms = new HashSet(11);
      installedAtoms = new HashSet(11);
      removedAtoms = new HashSet(11);
      dependents = new HashSet(5);
      gcDependents = new HashSet(5);
      versionedAtoms = new HashSet(5);
      ownsTarget = false;
      finished = false;
      installing = false;
      committed = false;
      aborted = false;
      dependencyAborted = false;
      // Starts suspended, so install() puts a primary first until resume() is called.
      suspended = true;   
      // Default of 3 minutes (180000 ms). Both constructors replace it with their argument.
      timeoutMillis = 3 * 60 * 1000;
   }
   
   
   /**
    * Constructs a new primary Transaction object for the current thread.
    */
   Transaction(long timeoutMillis) {
      initFields();
      startingThread = Thread.currentThread();
      primary = null;
      secondary = null;
      this.timeoutMillis = timeoutMillis;
   }


   /**
    * Constructs a new secondary Transaction object for the given primary.
    */
   Transaction(long timeoutMillis, Transaction primary) {
      initFields();
      // Checked before any link is made, so a rejected call leaves the primary unchanged. Each
      // primary gets at most one secondary, created only from the primary's thread.
      if (primary.startingThread != Thread.currentThread()) {
         throw new IllegalStateException("Secondary threads must be created " +
         "by the same thread that created the primary");
      }
      if (null != primary.secondary) {
         throw new AssertionError(
               "Primary transaction already has a secondary");
      }
      this.primary = primary;
      startingThread = primary.startingThread;
      // The chain is linked both ways: this.primary and primary.secondary.
      primary.secondary = this;
      this.timeoutMillis = timeoutMillis;
   }


}

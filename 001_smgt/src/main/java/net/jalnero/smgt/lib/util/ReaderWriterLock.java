package net.jalnero.smgt.lib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An implementation of what is generally referred to as a Reader-writer lock.<br><br>
 *
 * In a nutshell, this is a continuously alternating read-lock/write-lock pair.<br>
 *
 *
 * This extends the basic binary lock (<i>reader</i> vs <i>writer</i>) in the following way:<br>
 *
 * <ol>
 * <li> Multiple <i>readers</i> may be doing their thing at once in any one block.</li>
 * <li> <i>Writers</i> don't get lock access until all active and queued up <i>readers</i> who asked first are done.
 *
 * </ol> So the basic <i>locking</i> system alternates between a single waiting <i>writer</i> and any number of
 * <i>readers</i>, and consequently alternating again between them.<br><br>
 *
 * Processing order is thus:  Oldest first (FIFO)
 *
 */
public class ReaderWriterLock {

    /**
     * The number of active read requests.
     */
    private int activeReaders;

    /**
     * An object to keep track of who is waiting for access.
     *
     * Has no hoops - just keeps track of a thread and its status.
     */
    private static class WaitingThread {
      private final Thread theWaitingThread;
      private boolean blocked;

      Thread getThread() {
        return theWaitingThread;
      }

      /**
       * Unblock the waiting thread and wake it up.
       */
      synchronized void release() {
        blocked = false;
        notify();
      }

      synchronized boolean isBlocked() {
        return blocked;
      }

      private final void initFields() {
        blocked = true;
      }

      WaitingThread() {
        initFields();
        theWaitingThread = Thread.currentThread();
      }
    }

    /**
     * Readers that are waiting for a read lock.  They are all allowed in at once.
     */
    private Collection waitingReaders;

    /**
     * The queued up waits for a write lock.
     */
    private LinkedList writerLocks;

    /**
     * The current writer if there is one.
     */
    private Thread currentWriter;

    /**
     * In case a thread requests multiple writelocks.
     */
    private int curWriterReqCount;

    /**
     * In case this is a reentrant lock, count the request for read locks when there is a writer
     */
    private int curWriterReadReqCount;

    /**
     * Used internally for the reentrant part of the reader locks.  When it's time
     * to decide if the current thread has the reader lock this list is scanned.
     */
    private ArrayList readerThreads;

    /**
     * CTOR
     */
    public ReaderWriterLock() {
      initFields();
      activeReaders = 0;
      waitingReaders = new HashSet();
    }

    /**
     * For handling the reentrancy of requestRead (reader & writer lock),
     * readerThreads keeps track of the current thread(s) that have been granted
     * a read lock.
     */
    private final void initFields() {
      writerLocks = new LinkedList();
      currentWriter = null;
      curWriterReqCount = 0;
      curWriterReadReqCount = 0;
      readerThreads = new ArrayList(10);
    }

    /**
     * Request the ability to start a read.  If there are no waiting or active
     * write locks the request is immediately serviced for the calling thread.
     * If the lock is currently held by the current thread for write access then
     * the request is also immediately serviced.
     */
    public synchronized void requestRead() {
      //Are we already a writer?
      if ( currentWriter == Thread.currentThread() ) {
        ++curWriterReadReqCount;
        //Don't bother keeping track of this reader locking, its implicit in the write lock.
      } else if ( readerThreads.contains( Thread.currentThread() ) ) {
        readerThreads.add( Thread.currentThread() );
        //We have an implicit lock in this thread.  We're done.
      } else {
        //Are we okay to read?
        if ( ( currentWriter == null ) &&
           ( writerLocks.size() == 0 ) ) {
          //Well, no active or queued write locks.
          ++activeReaders;
        } else {
          //Nope, there are write locks to be acquired - we'll have to wait

          //Add ourselves to the list of waiting threads so that we can be scanned.
          waitingReaders.add( Thread.currentThread() );

          boolean interrupted;
          //the catch clause holds the seed for the next iteration, if it is necessary.
          do {
            try {
              interrupted = false;
              //Only wait as long as we're on the waitingReaders list.
              while ( waitingReaders.contains(Thread.currentThread()) ) {
                wait();
              }
            } catch ( InterruptedException ee ) {
              interrupted = true;
            }
          } while ( interrupted );
        }

        //Add ourselves as a reader to the readerThreads list so that nested readLocks
        //don't contend with any blocked writers.
        readerThreads.add( Thread.currentThread() );

        assert currentWriter == null;
        assert curWriterReadReqCount == 0;
        assert curWriterReqCount == 0;
        assert activeReaders > 0;
      }
    }

    /**
     * The read has been accomplished.  If there are no read requests left then
     * allow any queued write request to be serviced.
     */
    public synchronized void readAccomplished() {
      if ( currentWriter == Thread.currentThread() ) {
        assert curWriterReadReqCount > 0;
        --curWriterReadReqCount;
        return;
      }

      //When we have a current writer we should ignore all readers
      //(counted in curWriterReadReqCount).
      assert curWriterReadReqCount == 0;

      //Remove a single instance of the current thread from the reader
      //list; if the thread still holds a nested read lock we're done.
      Thread thread = Thread.currentThread();
      boolean wasRemoved = false;
      for (Iterator i = readerThreads.iterator(); i.hasNext(); ) {
        if ( thread == (Thread)i.next() ) {
          if ( wasRemoved ) {
            return;
          }
          wasRemoved = true;
          i.remove();
        }
      }
      assert wasRemoved;
      assert activeReaders > 0;

      //lock counting is done/
      if ( --activeReaders == 0 ) {
        allowWriting();
      }
    }

    /**
     * Request the ability to write.  This will wait ( in FIFO order ) if there
     * are active or queued up write requests.<br><br>
     *
     * Note that all the active read locks must be completed to execute a write lock. <br><br>
     *
     * Also Note, once a reader is waiting for a lock, ANY thread
     * asking for a lock (read OR write) will get queued up as well for the current lock
     * release.  No one trumps waiting readers - they must be first, and furthermore
     * no seperate ( 3 or more ) thread may be the current owner before they are
     * allowed access.
     */
    public void requestWrite() {
      //Create our waiter and force it to synchronize before it's on the
      //queue
      WaitingThread waiter = new WaitingThread();
      //be very careful to grab the two locks in the invarient (top-down in the code) order
      //to avoid weird deadlocks.
      synchronized( waiter ) {
        //the writer must obtain the lock before they wait() so notification can't happen before
        //it checks its blocked flag
        synchronized( this ) {
          if ( currentWriter == Thread.currentThread() ) {
            //Immediate access!
            ++curWriterReqCount;
            return;
          } else {
            //There are no active read or write requests,
            //...then immediate write is okay.
            boolean okayToWrite = ( writerLocks.size() == 0 ) && ( activeReaders == 0 ) && ( currentWriter == null );

            //Okay to write, we can immediately write.
            if ( okayToWrite ) {
              assert( curWriterReqCount == 0 );
              assert( curWriterReadReqCount == 0 );
              assert( currentWriter == null );

              //lock & load
              currentWriter = Thread.currentThread();
              curWriterReqCount = 1;
              curWriterReadReqCount = 0;

              //accomplished
              return;
            }
          }

          //State _must_ be updated before we leave, else there
          //is a race condition.
          writerLocks.addLast(waiter);
        }

        //wait for somebody else to allow our request to be serviced.
        boolean interrupted;
        //the catch clause holds the seed for the next iteration, if it is necessary.
        do {
          try {
            interrupted = false;
            //Only wait as long as we're marked as blocked
            while ( waiter.isBlocked() ) {
              waiter.wait();
            }
          } catch ( InterruptedException ee ) {
            interrupted = true;
          }
        } while ( interrupted );
      }

      //The waiting has really only been done at this high level - request objects
      //are state within the granted stuff
      synchronized( this ) {
        assert( currentWriter == Thread.currentThread() );
        assert( activeReaders == 0 );
        assert( curWriterReqCount == 1 );
        assert( curWriterReadReqCount == 0 );
      }
    }

    /**
     * Tell the ReaderWriterLock that the current thread is done with its write request.  If
     * there are waiting readers they are all let in at once.  Otherwise the next queued
     * write request is allowed to run.
     */
    public synchronized void writeAccomplished() {
      assert( currentWriter == Thread.currentThread() );
      assert( activeReaders == 0 );

      if ( --curWriterReqCount > 0 ) {
        //Still busy!
        return;
      }

      assert( curWriterReqCount == 0 );

      //clear for action
      currentWriter = null;

      if ( !waitingReaders.isEmpty() ) {
        //get everything done as if a write is pending.
        activeReaders += waitingReaders.size();
        waitingReaders.clear();
        //signal that we're done so that the readers
        //can get on with their act.
        notifyAll();
      } else {
        //check on waiting writers
        allowWriting();
      }
    }

    /**
     * Set the current writer lock to the lock that may be on the writerLocks list.  Do
     * nothing if the list is empty.  Once the top lock is popped it is notify()'d so
     * that it can accomplish its task.
     */
    private final void allowWriting() {
      //Maybe...Did we have a write client that is waiting?
      if ( writerLocks.size() > 0 ) {

        assert( currentWriter == null );
        assert( curWriterReqCount == 0 );


        //We will allow that writer to run - obviously
        //we are not in a write lock situation.
        WaitingThread waitingThread = (WaitingThread)writerLocks.removeFirst();

        //again, lock & load.
        curWriterReqCount = 1;
        curWriterReadReqCount = 0;
        currentWriter   = waitingThread.getThread();

        //Now the *other* thread is the writer, and they'll asert this.
        waitingThread.release();
      }
    }
}

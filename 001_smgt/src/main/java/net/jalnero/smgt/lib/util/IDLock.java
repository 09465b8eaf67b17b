package net.jalnero.smgt.lib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple module for locking based on requests and releases using
 * identifiers.
 */
public class IDLock {

  private Map locks = null;


  public IDLock() {
    super();
    init();
  }


  /**
   * Block until a particular identifier has been acquired.  Calling this
   * method from multiple threads will cause all threads requesting the same
   * identifier to block until the identifier is released; interrupts while
   * waiting are ignored.
   */
  public void request(Object o) {
    Lock lock = null;
    synchronized (this) {
      lock = (Lock)this.locks.get(o);
      if (lock == null) {
        lock = new Lock();
        this.locks.put(o, lock);
      }
      lock.incrementReference();
    }
    synchronized (lock) {
      boolean interrupted = false;
      do {
        try {
          for ( ; ; ) {
            interrupted = false;
            while (lock.isBlocked()) {
              lock.wait();
            }
            lock.block();
            break;
          }
        } catch (InterruptedException ie) {
          interrupted = true;
        }
      } while (interrupted);
    }
  }


  /**
   * Release a particular identifier.  This will unblock a thread waiting
   * for the identifer and also clean up any internal structures holding
   * the object.
   */
  public synchronized void release(Object o) {
    Lock lock = null;
    synchronized (this) {
      lock = (Lock)this.locks.get(o);
      assert lock != null;
      lock.decrementReference();
      if (lock.getReferences() == 0)
        this.locks.remove(o);
    }
    synchronized (lock) {
      lock.release();
      lock.notify();
    }
  }


  private final void init() {
    this.locks = new HashMap();
  }


  // Lock state of one identifier, with a count of its current users.
  private static class Lock {

    private boolean isBlocked = false;
    private int refCount = 0;


    public boolean isBlocked() {
      return this.isBlocked;
    }


    public void block() {
      this.isBlocked = true;
    }


    public void release() {
      this.isBlocked = false;
    }


    public void incrementReference() {
      this.refCount++;
    }


    public void decrementReference() {
      this.refCount--;
      assert this.refCount >= 0;
    }


    public int getReferences() {
      return this.refCount;
    }


    private final void init() {
      this.isBlocked = false;
      this.refCount = 0;
    }


    private Lock() {
      super();
      init();
    }
  }

}

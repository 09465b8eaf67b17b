package net.jalnero.smgt.sae.util;

/**
* Holds a reference to its enclosing read/write lock.
*/

final class ReadWriteLockAccess
{

    /**
     * Keeps the lock it is given; the reference is final.
     */
    ReadWriteLockAccess(ReadWriteLock2 outer)
    {
        this.outer = outer;
    }
    final ReadWriteLock2 outer;
}

package net.jalnero.smgt.lib.config;

/**
 * The change signal shared by the configuration sources and the ConfigMgr update thread. A
 * source signals when its data changed; the signal stays pending until collected or waited for.
 */
class Semaphore
{
    private boolean signalled;
    private boolean aborted;

    /** Marks a change and wakes the waiting thread. */
    synchronized void signal()
    {
        signalled = true;
        notifyAll();
    }

    /** Takes a pending signal without waiting; true if there was one. */
    synchronized boolean collectSignal()
    {
        boolean ret = signalled;
        signalled = false;
        return ret;
    }

    /**
     * Waits for a signal and takes it. Returns false, without a signal, once abortWaiting was
     * called (also if it was called before this wait began) or the thread is interrupted.
     */
    synchronized boolean waitForSignal()
    {
        while (!signalled && !aborted)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        aborted = false;
        return collectSignal();
    }

    /** Ends the current or next waitForSignal. */
    synchronized void abortWaiting()
    {
        aborted = true;
        notifyAll();
    }
}

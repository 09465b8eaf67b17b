package net.jalnero.smgt.policy.eng.util;

/*
 * Thread that interrupts another thread once a timeout has elapsed.
 */
public class Timer extends Thread {
    /**
     * Timeout in milliseconds.
     */
    private int timeout;
    /**
     * Polling step in milliseconds, set to 250 by the instance initializer.
     */
    private int rate;
    private int timer;
    private Thread theThread;
    /**
     * Set while the count is held; replaces Thread.suspend/resume on this thread.
     */
    private volatile boolean paused;

    public void suspendTimer() { paused = true; }

    public void resumeTimer() { paused = false; }

    /**
     * resets the timer to 0
     */
    public synchronized void reset() {
        // Synchronized so a reset cannot interleave with the increment in run.
        timer = 0;
    }

    public void run() {
        try {
            // Loop forever, and increment the timer.  Sleep will throw us an exception if/when
            // the thread in the main program interrupts this one.  (ie. we don't need the while loop
            // to run forever.)
            while(true) {
                Thread.sleep(rate);
                synchronized (this) {
                    // Increment the timer, and check to see if it has timed out or not!
                    if (!paused) timer += rate;
                    // The check is strict and the timer moves in steps of rate. With a timeout of
                    // 1000, the timer reaches 1000 after four steps and fires at 1250.
                    if (timer > timeout) {
                        timeout();
                    }
                }
            }
        } catch (InterruptedException ioe) {
            // Interrupting this thread ends it quietly.
            return;
        }
    }

    public void timeout() {
        //timeout occured => Interrupt the thread we are waiting on.
        theThread.interrupt();
        // Integer division, so 1500 ms is reported as 1 second. This exception is not an
        // InterruptedException, so it escapes run and ends this thread.
        throw new RuntimeException(new StringBuffer("A timeout of ").append(timeout/1000)
                .append(" seconds occured.").toString());
    }

    /**
     * @return the elapsed time in milliseconds
     */
    public synchronized int getTime() {
        return timer;
    }

    {
        rate = 250;
        // The instance initializer runs before the constructor body, which then replaces this
        // null.
        theThread = null;
    }

    /**
     * @param length timeout in milliseconds
     * @param theThreadToKill thread to interrupt on timeout
     */
    public Timer(int length, Thread theThreadToKill) {
        timeout = length;
        timer = 0;
        theThread = theThreadToKill;
    }
} // End of class: Timer

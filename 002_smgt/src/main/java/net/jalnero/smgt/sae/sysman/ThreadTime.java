package net.jalnero.smgt.sae.sysman;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * {@link ThreadTime} is a static class used to track operations that may take
 * ambiguous amounts of time. The {@link TimeAccounting} values in this class
 * are kept per thread in a synchronized weak map keyed by the thread.
 * 
 */
public class ThreadTime
{

    // //////////////////////////////////////////////////
    //-- static fields //
    // //////////////////////////////////////////////////

    static Map statsByThread = Collections.synchronizedMap(new WeakHashMap());

    /** Flag used to activate tracking message functionality. */
    public static boolean msgActive = false;

    // //////////////////////////////////////////////////
    //-- static methods //
    // //////////////////////////////////////////////////

    /**
     * Used to add operation time elapsed to the categorized tracker. The
     * category constants for identifying what kind of time is being added are
     * found in {@link TimeAccounting}.
     */
    public static void addTimeFor (int timeType, long interval)
    {
        // Creates this thread's tracker on first use. TimeAccounting.addTimeFor also moves the
        // interval out of OTHER.
        myStats().addTimeFor(timeType, interval);
    }

    /**
     * Adds a arbitrary message to this thread's info record. This is a
     * secondary tracking tool and if the number of chars added exceeds a
     * certain amount, no more will be recorded.
     */
    public static void addMessage (String messageToAdd)
    {
        // While msgActive is false, messages are discarded and no tracker is created.
        if (msgActive) {
            myStats().addMessage(messageToAdd);
        }
    }

    /** Resets the values being tracked to initial values. */
    public static void reset ()
    {
        myStats().reset();
    }

    /** Retrieves this thread's tracker collection */
    public static TimeAccounting myStats ()
    {
        // The get-then-put below is not atomic, but only the current thread ever inserts under its
        // own key, so one thread never gets two trackers. Weak keys let an entry go once its
        // thread is garbage collected.
        Thread thisThread = Thread.currentThread();
        TimeAccounting stats = (TimeAccounting) statsByThread.get(thisThread);

        if (stats == null) {
            stats = new TimeAccounting();
            statsByThread.put(thisThread, stats);
        }

        return stats;
    }

    /** Finds a tracker collection associated with the provided thread */
    public static TimeAccounting statsForThread (Thread thread)
    {
        // Returns null for a thread that has never called myStats. Unlike myStats, it creates
        // nothing.
        return (TimeAccounting) statsByThread.get(thread);
    }

    // //////////////////////////////////////////////////
    //-- Construction //
    // //////////////////////////////////////////////////

    private ThreadTime ()
    {
    }

}

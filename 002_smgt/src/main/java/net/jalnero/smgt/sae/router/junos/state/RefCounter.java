package net.jalnero.smgt.sae.router.junos.state;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class is used to count references to a router resource.
 * The counter can be incremented or decremented; decrementing below
 * zero is an error.
 */

public class RefCounter{
    private static LogWriter log = LogWriter.getLogWriter("RefCounter", (byte) 50);

    // Number of references to the resource

    int count;

    /**
     * No upper bound is checked.
     */
    void increment(){
        count++;
    }

    void decrement(){
        // Decrementing at zero throws an AssertionError and leaves count at 0.
        if (count == 0){
            if (log.isActive())
                log.println("Refcounter LESS THAN ZERO");

            throw new java.lang.AssertionError("Refcounter LESS THAN ZERO");
        }

        count--;
    }

    /**
     * Returns whether more than one reference to the resource is held.
     *
     * @return <code>true</code> if the count is greater than one, and <code>false</code> otherwise.
     */

    boolean isShared(){
        boolean shared = false;

        // Shared means at least two references; one reference is sole ownership.
        if (count > 1)
            shared = true;

        return shared;
    }

    /**
     * The copy counts independently of this counter.
     */
    public Object clone(){
        RefCounter cloned = new RefCounter();
        cloned.count = this.count;

        return cloned;
    }

    public String toString() {
        return "Count = " + count;
    }

    private final void initCount(){
        count = 1;
    }

    /**
     * A new counter starts with one reference held.
     */
    RefCounter(){
        initCount();
        count = 1;
    }
}

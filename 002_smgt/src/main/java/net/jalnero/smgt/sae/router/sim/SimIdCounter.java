package net.jalnero.smgt.sae.router.sim;

public class SimIdCounter
{

    private static long nextValue = 0L;

    /**
     * Ids start at 0 and rise by one per call. The lock keeps concurrent callers from receiving
     * the same id.
     */
    static synchronized Long allocateId()
    {
        return new Long(nextValue++);
    }

    // Moves the counter past the given value so later ids do not collide with it.
    public static synchronized void ensureAtLeast(Long requestedValue)
    {
        // Example: with next at 5, a request of 9 sets next to 10, while a request of 3 leaves it
        // at 5.
        if(requestedValue.longValue() >= nextValue)
        {
            nextValue = requestedValue.longValue() + 1L;
        }
    }

    private SimIdCounter()
    {
    }

}

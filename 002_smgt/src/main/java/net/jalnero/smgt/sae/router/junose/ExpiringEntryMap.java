package net.jalnero.smgt.sae.router.junose;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.jalnero.smgt.sae.router.junose.state.ClientState;

// Client states keyed by context id.  Expired entries are swept on access
// and handed to the owning driver.
class ExpiringEntryMap {
    /**
     * Insertion order matters. The sweep stops at the first unexpired entry, which assumes older
     * entries expire first. Putting an existing key again keeps its original position.
     */
    private LinkedHashMap entries = new LinkedHashMap();
    private long lastSweepTime = 0L;
    /**
     * A value of 0 turns sweeping off, so entries are never expired.
     */
    final long ttlMillis;
    private static final long expiryMillis = 60L * 1000L;        // Currently 1 minute
    public static final long sweepIntervalMillis = 5L * 1000L;   // Currently 5 seconds.

    private AbstractRouterDriver owner;

    synchronized ClientState remove(int contextId) {
        sweepExpired();
        return (ClientState)entries.remove(new Integer(contextId));
    }

    synchronized void put(int contextId, ClientState state) {
        sweepExpired();
        entries.put(new Integer(contextId), state);
    }

    private final void sweepExpired() {

        // Return immediately if we have no expiry time.
        if (ttlMillis == 0)
            return;

        // Return immediately if we are not ready to try again.
        long now = System.currentTimeMillis();
        // A sweep runs only when more than expiryMillis has passed since lastSweepTime.
        if ((now - lastSweepTime) <= expiryMillis)
            return;

        // Next iterate over the entries, checking their expiry
        for (Iterator entryIter = entries.values().iterator(); entryIter.hasNext();) {
            ClientState state = (ClientState)entryIter.next();

            // break on the first one that is not expired.
            if (!state.isExpired(now))
                break;

            // Remove the expired entry and let the owning driver handle it.
            entryIter.remove();
            // processState runs while this map's lock is held.
            owner.processState(state);
        }
    }

    ExpiringEntryMap(long ttlMillis, AbstractRouterDriver owner) {
        this.ttlMillis = ttlMillis;
        this.owner = owner;
    }
}

/*
 * Keeps, per integer handle, a first-in-first-out list of ClientState values: put appends a state
 * under the boxed handle, and remove takes the oldest one back out. Both are synchronized on this
 * map.
 */
package net.jalnero.smgt.sae.router.junose;

import java.util.List;

import net.jalnero.smgt.sae.router.junose.state.ClientState;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Maps handles to lists of ClientState instances.
 */
class PendingStateMap
        extends ExpiringEntryMap {

    synchronized void put(int handle, ClientState state) {
        contextMap.put(new Integer(handle), state);
    }

    synchronized ClientState remove(final int handle) {
        ClientState result = null;

        final Integer key = new Integer(handle);
        // Null means nothing is pending for this handle.
        List values = (List)contextMap.get(key);
        if (null != values)
            result = (ClientState)(values.remove(0));
        else
            return null;
        // Dropping the emptied key makes later lookups return null instead of calling remove(0) on
        // an empty list.
        if (values.isEmpty())
            contextMap.remove(key);
        return result;
    }

    private final void initMap() {
        contextMap = new MultiHashMap();
    }

    public PendingStateMap() {
        super(0L, null);
        initMap();
    }

    private MultiMap contextMap;
}

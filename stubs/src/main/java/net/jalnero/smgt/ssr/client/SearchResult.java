package net.jalnero.smgt.ssr.client;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the SSR client library: the SessionData objects a search found.
 */
public class SearchResult {

    private Iterator it;

    SearchResult(List sessions) {
        it = sessions.iterator();
    }

    public boolean hasNext() { return it.hasNext(); }

    public Object next() { return it.next(); }

    public void close() { it = java.util.Collections.EMPTY_LIST.iterator(); }
}

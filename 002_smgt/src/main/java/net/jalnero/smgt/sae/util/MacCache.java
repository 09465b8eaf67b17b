/*
 * Maps MAC addresses to MacCacheData with time-based expiry. Keys are upper-cased on put, get and
 * remove, so any letter case of one address hits the same entry. Each value is wrapped in a
 * CacheEntry stamped with its creation time. Expiry is checked only when get or remove reaches an
 * entry, against the static maxCacheEntryAge. Every access to the map locks on the map object
 * itself.
 */
package net.jalnero.smgt.sae.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Expiring cache of MacCacheData, keyed by upper-case MAC address.
 *
 */

public class MacCache {
    private LogWriter logWriter = null;

    private HashMap entries = null;
    /**
     * Takes the key set of a shallow copy made under the lock, so callers can iterate it without
     * the lock and without seeing later changes.
     */
    public Set getKeys() {
        synchronized (entries) {
            return ((HashMap) entries.clone()).keySet();
        }
    }

    /**
     * Limit in milliseconds; 3660000 ms is 61 minutes. Being static, a change applies to every
     * instance and to entries already stored, since age is compared at lookup time.
     */
    private static long maxCacheEntryAge = 3660000L;
    public static void setMaxCacheEntryAge(long n) { maxCacheEntryAge = n; }

    // ******************   public methods **************************

    public MacCache(String logFactoryName) {
        // Must run first, because every synchronized block locks on the map it creates.
        initialize();
        logWriter = LogWriter.getLogWriter(logFactoryName,
                (byte) 10
            );
    }

    /**
     * Overwrites any entry for the upper-cased key, restarting its age, and returns the previous
     * value even if that entry had already expired; a null mac throws NullPointerException.
     */
    public net.jalnero.smgt.sae.user.MacCacheData put(String mac, net.jalnero.smgt.sae.user.MacCacheData data) {
        String key = mac.toUpperCase();
        CacheEntry entry = new CacheEntry(data);
        CacheEntry old = null;
        synchronized(entries) {
            old = (CacheEntry) entries.put(key, entry);
        }
        if (old == null)
            return null;
        return old.getValue();
    }

    public net.jalnero.smgt.sae.user.MacCacheData get(String mac) {
        String key = mac.toUpperCase();
        CacheEntry entry = null;
        synchronized (entries) {
            // Lookup, age test and removal share one lock, so no other thread can replace the
            // entry in between.
            entry = (CacheEntry) entries.get(key);
            // expired entries are dropped on lookup
            if ( entry != null && entry.isExpired() ) {
                entries.remove(key);
                if (logWriter.isActive())
                    logWriter.println("Expired from MacCache on get: "
                        + entry
                    );
                // An expired hit now looks like a miss; with the default limit, an entry stored 61
                // minutes and 1 ms ago returns null.
                entry = null;
            }
        }
        if (entry == null)
            return null;
        return entry.getValue();
    }

    public net.jalnero.smgt.sae.user.MacCacheData remove(String mac) {
        String key = mac.toUpperCase();
        CacheEntry entry = null;
        synchronized(entries) {
            entry = (CacheEntry) entries.remove(key);
        }
        // The entry is removed from the map either way; an expired one is only reported as absent
        // rather than returning its stale value.
        if ( entry != null && entry.isExpired() ) {
            if (logWriter.isActive())
                logWriter.println("Expired form MacCache on remove: " + entry);
            entry = null;
        }
        if (entry == null)
            return null;
        return entry.getValue();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n  MacCache = {");
        sb.append("\n    ");
        sb.append("maxCacheEntryAge = ");
        sb.append(maxCacheEntryAge);
        sb.append("ms");
        // Holding the lock keeps concurrent puts from breaking the iteration; expired entries are
        // still listed because no age check is made here.
        synchronized(entries) {
            Set keys = entries.keySet();
            for (Iterator i=keys.iterator(); i.hasNext();) {
                Object key = i.next();
                sb.append("\n    ");
                sb.append("key = ");
                sb.append(key);
                sb.append(", ");
                sb.append("ValueWrapper = ");
                sb.append(entries.get(key));
            }
        }
        sb.append("\n  }");
        return sb.toString();
    }

    public void clear() {
        synchronized(entries) {
            entries.clear();
        }
        if (logWriter.isActive())
            logWriter.println("Cleared MacCache.");
    }

    public int size() {
        synchronized(entries) {
            return entries.size();
        }
    }

    // ****************** Private Methods ******************

    private final
    void initialize()
    {
        entries = new HashMap();
    }

    // ****************** Private Classes ******************

    private class CacheEntry {
        final MacCache owner;
        net.jalnero.smgt.sae.user.MacCacheData value;
        long creationTime;
        net.jalnero.smgt.sae.user.MacCacheData getValue() { return value; }
        /**
         * Strictly greater-than: an entry whose age exactly equals the limit still counts as live.
         */
        boolean isExpired() { return (System.currentTimeMillis()-creationTime)>maxCacheEntryAge; }
        /**
         * Equality and hash depend only on the wrapped value, not on creation time.
         */
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof CacheEntry))
                return false;
            CacheEntry other = (CacheEntry) obj;
            return value.equals(other.value);
        }
        public int hashCode()
        {
            return value.hashCode();
        }
        public
        String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("creationTime");
            sb.append("=");
            sb.append(new Date(creationTime));
            sb.append(", ");
            sb.append("value");
            sb.append("={");
            sb.append(value);
            sb.append("}}");
            return sb.toString();
        }
        CacheEntry(net.jalnero.smgt.sae.user.MacCacheData data) {
            owner = MacCache.this;
            value = data;
            creationTime = System.currentTimeMillis();
        }
    }

}

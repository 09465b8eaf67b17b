package net.jalnero.smgt.lib.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;

/** 
 * A Map that behaves just like a LinkedHashMap with the following
 * enhancements:
 * <ul>
 *  <li>If a maxAge is set (i.e. >= 0), any key-value pairs older than
 *      the maxAge (in milliseconds) are removed anytime the Map is
 *      accessed or modified.</li>
 *  <li>If a maxSize is set (i.e. >= 0), the cache size will be never be
 *      allowed to exceed this number.</li>
 * </ul>
 * Note: set a maxAge and/or maxSize to -1 if you want to disable
 * each such property - bear in mind that a maxAge of 0 will be
 * reached instantaneously
 */
public class Cache extends LinkedHashMap implements Map {

    private static LogWriter errLog =
        Log.getWriter("Cache", (byte) 50);

    private class ValueWrapper {

        /** clock time at which the wrapper object (i.e the entry)
         *  was created */
        long timestamp;

        /** the value in the key,value pair */
        Object value;

        private final void init() {
            timestamp = System.currentTimeMillis();
        }

        public ValueWrapper(Object value) {
           init();
            this.value = value;
        }
    }

    public static interface PruneAction {
        /**
         * A PruneAction.pruned method is used to customize pruning
         * behaviour.  An implementation of this method will be
         * called on each and every pruned value.
         */
        void pruned(Object key, Object value);
    }

    /** maximum age timedelta after which elements get removed */
    private long maxAge;

    /**
     * maximum number of elements which this cache be holding at any
     * point of time
     */
    private int maxSize;

    /** optional action to execute on each pruned object */
    private PruneAction pruneAction;

    /** true if pruning is already in progress */
    private boolean pruning;

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setPruneAction(PruneAction pruneAction) {
        this.pruneAction = pruneAction;
    }

    public Object put(Object key, Object value) {
        // Values are kept wrapped with their creation time, and only put, get and remove unwrap
        // them. Inherited views such as values() or toString() show the wrappers. Putting an
        // existing key starts its age again.
        Object v = super.put(key, new ValueWrapper(value));
        // Pruning after the insert counts the new entry against maxSize.
        prune();
        return (v == null ? null : ((ValueWrapper) v).value);
    }

    public Object get(Object key) {
        // Pruning before the lookup keeps an entry past maxAge from being returned.
        prune();
        ValueWrapper o = (ValueWrapper) super.get(key);
        return (o == null ? null : o.value);
    }

    public Object remove(Object key) {
        // pruneAction runs while pruning is true, so a remove made from inside it skips a nested
        // prune.
        if (!pruning) prune();
        Object v = super.remove(key);
        return (v == null ? null : ((ValueWrapper) v).value);
    }

    /** prunes all inappropriate values from this hashmap */
    private final void prune() {
        // shortcircuit if both maxSize and maxAge are currently invalid
        if (maxAge < 0 && maxSize < 0) return;

        // indicate that pruning is in progress
        pruning = true;

        // list that will have all objects that are to be pruned
        List deleted = null;

        // current time
        long now = System.currentTimeMillis();

        // cycle to complete the list of pruned entries
        for (Iterator i = super.entrySet().iterator(); i.hasNext();) {

            // extract Entry object from the iterator and its value
            Map.Entry entry = (Map.Entry) i.next();
            // Entries are scanned from the head of the linked order, which is oldest insertion
            // first or, when access-ordered, least recently accessed first. Without a maxAge the
            // loop stops at the first entry within maxSize; with a maxAge every entry is checked,
            // since a fresh timestamp may sit ahead of older ones. size() shrinks with each
            // removal, so with maxSize 2 and three entries only the head is dropped for size.
            ValueWrapper wrapper = (ValueWrapper) entry.getValue();

            // figure out whether it is time to even do anything (we might
            // have reached the maxSize already); by this, smoothly satisfy 
            // prune conditions for a steady stream of arriving elements
            boolean timeToPrune =
                 (maxSize >= 0 && size() > maxSize) ||
                 (maxAge >= 0 && now-wrapper.timestamp > maxAge);

            // nothing to do for this entry
            if (!timeToPrune) {
                if (maxAge < 0) break;
                continue;
            }

            // remove entry from iteration and add it into deleted list for
            // pruneAction object pruned method
            i.remove();

            // and queue the entry into the list of pruned values; NOTE that
            // to minimize heap allocation, we maintain and pass around an
            // Entry and not just the naked value object
            if (deleted == null) deleted = new LinkedList();
            deleted.add(entry);
        }

        // Callbacks run only after the scan has finished, so a pruneAction that changes this map
        // cannot disturb the iterator. The pruned entries are already gone when it is called.
        if (deleted != null && pruneAction != null) {
            // after pruning, execute pruneAction for all keys
            for (Iterator i = deleted.iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Object key = e.getKey();
                Object value = ((ValueWrapper) e.getValue()).value;
                // A throwing pruneAction is logged and skipped. The remaining callbacks and the
                // caller's get, put or remove still go ahead.
                try {
                    pruneAction.pruned(key, value);
                }
                catch (Throwable t) {
                    errLog.println("PruneAction threw exception for " +
                        "key=" + key + ", value=" + value + ": " + t);
                }
            }
        }

        // indicate that pruning has terminated
        pruning = false;
    }

    /** debug code */
    public static void main(String[] args) throws InterruptedException {
        // maxSize = 2, maxAge = 1000
        Cache ht = new Cache(1000, 2, false, new Cache.PruneAction() {
            public final void pruned(Object key, Object value) {
                System.err.println("pruned: " + key + ", " + value);
            }
        });
        System.out.println(ht.toString());
        ht.put("aKey1", "aValue1");
        System.out.println(ht.toString());
        ht.put("aKey2", "aValue2");
        System.out.println(ht.toString());
        // With maxSize 2, this put evicts aKey1 by size.
        ht.put("aKey3", "aValue3");
        System.out.println(ht.toString());
        Thread.sleep(3000);
        System.out.println(ht.toString());
        // aKey2 is evicted for size and aKey3 for being over 1000 ms old. aKey4 stays.
        ht.put("aKey4", "aValue4");
        System.out.println(ht.toString());
        ht.put("aKey5", "aValue5");
        System.out.println(ht.toString());
    }

    private final void init() {
        pruning = false;
        pruneAction = null;
    }

    public Cache(long maxAge, int maxSize,
            boolean accessOrdered, PruneAction pruneAction) {
        // With accessOrdered true, get moves an entry to the tail, so the head that pruning
        // inspects is the least recently used entry. Its timestamp still records when it was put.
        super(16, 0.75f, accessOrdered);
        init();
        setMaxSize(maxSize);
        setMaxAge(maxAge);
        setPruneAction(pruneAction);
    }
}

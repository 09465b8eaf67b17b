package net.jalnero.smgt.gateway.gal.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.gateway.gal.KeyValuePair;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.NicValue;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class provides basic cache for NicKeys
 * to be used during lookups of NetworkData values
 * via NIC abstraction layer. Key comparison is done
 * via Comparable interface.  If child class of abstract
 * NicKey overrides compareTo method to reflect same
 * key validation as the equals method, an optimal
 * application behavior with the wuery resolver
 * can be achieved.
 */
public class GalCache {

    /**
     * Debug logger.
     */
    private static LogWriter debug =
            LogWriter.getLogWriter("ProxyCache", (byte) 10);

    /**
     * Internal cache.
     */
    private SortedSet cache;
    
    /**
     * Maps each cached key to its KeyValuePair. It is kept in step with the sorted set, which
     * holds the same keys.
     */
    public Map cachedKeys;
    
    /**
     * Maximum number of entries that the cache 
     * is allowed to hold.
     */
    private int maxCacheSize;

    /**
     * Adds a lookup to the cache. If the cache
     * contains too many elements, successively
     * removes the first element according to the
     * Comparator provided with the key upon construction.
     * @param key lookup key.
     * @param values lookup result.
     */
    public synchronized void add(NicKey key,
            Collection values) {
        // Evicting before the insert leaves at least one free slot, so the size stays below
        // maxCacheSize once the key is added. The first element of the TreeSet is the smallest key
        // by its compareTo.
        while(cache.size() >= maxCacheSize) {
            NicKey oldest = (NicKey)cache.first();
            if(oldest != null) {
                cache.remove(oldest);
                cachedKeys.remove(oldest);
            }
        }
        KeyValuePair pair=new KeyValuePair(key, values);
        // An equal key already cached is dropped from both structures first, so the new key
        // instance and its values replace the old entry.
        if(cachedKeys.containsKey(key)){
        	cachedKeys.remove(key);
        	cache.remove(key);
        }
        cache.add(key);
        cachedKeys.put(key, pair);
        if(debug.isActive()) {
            debug.println("Added key = " + key 
                    + ", value = " + values
                    + " to cache");
        }
    }
    
    /**
     * Removes a specific key from the cache.
     * @param key
     */
    private final synchronized void remove(NicKey key){
    	// The set is cleared through the key stored in the pair, because that is the instance held
    	// in the sorted set. Callers only invoke this for keys found in cachedKeys.
    	KeyValuePair pair=(KeyValuePair)cachedKeys.remove(key);
    	NicKey origKey=pair.getNicKey();
    	cache.remove(origKey);
    	if(debug.isActive()) {
            debug.println("Removed key = " + key 
                    + " from cache");
        }
    }

    /**
     * Gets a cache iterator.
     * @return cache set iterator.
     */
    public Iterator iterator() {
        return cache.iterator();
    }

    /**
     * This method is not synchronized and may return 
     * inconsistent results, but still should reflect 
     * cache state in most cases.
     * @return true if cache is empty, false - otherwise.
     */
    public boolean isEmpty() {
    	// Reads the size without the lock, as the method comment says.
    	boolean empty=false;
    	if(cache.size()==0){
    		empty=true;
    	}
        return empty;
    }

    /**
     * Tries to find a value in the cache
     * for provided key.
     * @param key lookup key.
     * @return lookup result.
     */
    public synchronized Collection get(NicKey key) {
    	Collection results=null;
        KeyValuePair keyVal=(KeyValuePair)cachedKeys.get(key);
        if (keyVal!=null) {
        	results=keyVal.getNicValues();
        	// Only a non-empty result is checked for age, so an empty cached result is returned
        	// whatever its key's age. An outdated entry is evicted and reported as a miss.
        	if(results!=null && results.size()>0 && keyVal.getNicKey().isOutdated()){
        		if(debug.isActive()) {
                    debug.println("key = " + key 
                            + " is outdated");
                }
        		remove(key);
        		return null;
        	}
            if(debug.isActive()) {
                debug.println("Trying to get key = " + key
                        + " from cache. Got the following " +
                        		"result = " + results);
            }
        }
        return results;
    }

    /**
     * Gets cache size.
     * @return current cache size.
     */
    public synchronized int size() {
        return cache.size();
    }

    /**
     * Clears the cache.
     */
    public synchronized void clear() {
        cache.clear();
        cachedKeys.clear();
    }
    
    /**
     * Removes a value from cache. If the entry holds only the provided
     * value, the whole entry is removed. Else, the appropriate value is
     * removed from cache and cache entry updated. A null value removes
     * the whole entry.
     * @param key key to be removed.
     */
    public synchronized void removeValue(NicKey key,
    		NicValue value) {
    	if(cachedKeys.containsKey(key)){
	    	if(value!=null){
		    	// get may itself evict an outdated entry and return null, in which case nothing
		    	// more is removed.
		    	Collection values=get(key);
		    	if(values!=null && values.contains(value)){
		    		if(values.size() == 1){
		    			remove(key);
		    		}else{
		    			// The stored collection is not changed in place. A new list without the
		    			// value replaces the whole entry through add.
		    			Collection newValues=
		    				new ArrayList(values);
		    			newValues.remove(value);
		    			add(key, newValues);
		    		}
		    	}
	    	}else{
	    		remove(key);
	    	}
    	}
    }

    /**
     * Gets max number of cache entries.
     * @return max cache size.
     */
	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * Sets max number of cache entries, evicting the
	 * oldest entries as needed.
	 * @param maxCacheSize new max cache size.
	 */
	public synchronized void setMaxCacheSize(int maxCacheSize) {		
		// Evicts from the smallest key until the size is below the new maximum, leaving room for
		// one more add.
		while(cache.size() >= maxCacheSize) {
            NicKey oldest = (NicKey)cache.first();
            cache.remove(oldest);
            cachedKeys.remove(oldest);
        }
		this.maxCacheSize = maxCacheSize;
	}
	
	public synchronized void removeKey(NicKey key){
		if(cachedKeys.containsKey(key))
			cachedKeys.remove(key);
	}

    /**
     * Initializes member data of the
     * class.
     */
    private final void initState() {
        cache = null;
    }

    /**
     * Constructs an instance of this class.
     */
    public GalCache() {
        initState();
        cache = new TreeSet();
        cachedKeys=new HashMap();
    }
}

package net.jalnero.smgt.lib.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Each entry is reachable by either key, and both maps hold the same ValueWrapper, so removing by
 * one key drops the other too. Nothing here is synchronized, so shared use needs an outside lock.
 */
public class DualKeyCache {
	
	/*
	 * This is the cache entry we will store; it will contain the
	 * the real value plus the two keys and a timestamp
	 */
	private class ValueWrapper {
		
		long	timestamp;
		Object	key1;
		Object	key2;
		Object	value;
		
		public String toString() {
			
			return value.toString();
		}
		
		private final void init() {
			
			// The timestamp is set only when an entry is put and reads never refresh it, so maxAge
			// counts from insertion.
			timestamp = System.currentTimeMillis();
		}
		
		private ValueWrapper() {
			
			init();
		}
	}
	
	private LinkedHashMap	key1map;
	private LinkedHashMap	key2map;
	private long			maxAge;		// In milliseconds
	private int				maxSize;
	private PruneAction		pruneAction;
	private boolean			pruning;
	private boolean			accessOrder;
	
	/*
	 * Create an object implementing this interface, and set it as the pruneAction
	 * in order to be notified when a cache entry is removed, so that
	 * you may take whatever action you may need.
	 * 
	 */
	public interface PruneAction {
		
		/*
		 * This method will be called just after removing an entry from the cache.
		 * You are permitted to examine the cache from this method, but any cache updates
		 * will result in undefined cache behavior (note that a well behaved, reasonably
		 * implemented pruneAction will use the parameter values provided and never touch
		 * the cache from within this method anyway).
		 */
		public void pruned(Object key1, Object key2, Object value);
	}		

	public int size() {
		
		return key1map.size();
	}
	
	/*
	 * Set the maximum age of a cache entry in milliseconds
	 * 
	 * A negative value indicates no maximum age
	 */
	public void setMaxAge(long maxAge) {
		
		this.maxAge = maxAge;
	}
	
	/*
	 * Set the maximum number of entries in the cache
	 * 
	 * A negative value indicates no maximum size
	 */
	public void setMaxSize(int maxSize) {
		
		this.maxSize = maxSize;
	}
	
	/*
	 * Set the action to be performed when an entry is removed
	 * from the cache
	 */
	public void setPruneAction(PruneAction pruneAction) {
		
		this.pruneAction = pruneAction;
	}
	
	/**
	 * A new wrapper is always created, so replacing a key1 resets its age. Pruning runs after the
	 * insert, so with maxSize 0 the new entry is dropped at once.
	 */
	public Object put(Object key1, Object key2, Object value) {
		
		ValueWrapper old;
		ValueWrapper v = new ValueWrapper();
		
		v.key1 = key1;
		v.key2 = key2;
		v.value = value;
		
		// Store (or replace) by first key
		old = (ValueWrapper)key1map.put(key1, v);
		
		/* 
		 * Also store (or replace) by second key. An old entry that shared only one
		 * of the two keys is removed from the other map as well.
		 */
		ValueWrapper old2 = (ValueWrapper)key2map.put(key2, v);
		
		if (old != null && old != old2)
			key2map.remove(old.key2);
		
		if (old2 != null && old2 != old)
			key1map.remove(old2.key1);
		
		/*
		 * Since caches tend to grow, prune after each insert.
		 */
		prune();

		/*
		 * Return the previous object for first key, or null if no object previously
		 * existed
		 */
		return old == null ? null : old.value;
	}
	
	public Object get1(Object key1) {
		
		ValueWrapper v;
		
		prune();
		
		v = (ValueWrapper)key1map.get(key1);	
		
		// In access order, LinkedHashMap.get moves the entry to the tail. Touching key2map as well
		// keeps both maps in the same order.
		if (accessOrder && v != null) {
			
			// Move to tail by getting key2-entry
			key2map.get(v.key2);
		}
		
		return v == null ? null : v.value;
	}
	
	public Object get2(Object key2) {
		
		ValueWrapper v;
		
		prune();
		
		v = (ValueWrapper)key2map.get(key2);
		
		if (accessOrder && v != null) {
			
			// Move to tail by getting key1-entry
			key1map.get(v.key1);
		}
		
		return v == null ? null : v.value;
	}
	
	public Object remove1(Object key1) {
		
		ValueWrapper v;
		
		// pruning is true only while prune() runs, so a PruneAction calling remove1 or remove2
		// does not start a nested prune.
		if (!pruning)
			prune();
		
		v = (ValueWrapper)key1map.remove(key1);
		
		if (v != null)
			key2map.remove(v.key2);

		return	v == null ? null : v.value	;
	}
	
	public Object remove2(Object key2) {
		
		ValueWrapper v;
		
		if (!pruning)
			prune();

		v = (ValueWrapper)key2map.remove(key2);
		
		if (v != null)
			key1map.remove(v.key1);

		return	v == null ? null : v.value	;
	}
	
	private final void prune() {
		
		// Pruning is off only when both limits are negative; 0 is a real limit.
		if (maxAge < 0 && maxSize < 0)
			return;
		
		pruning = true;
		
		int 			count = 0;
		List 			prunedEntries = null;
		long			now = System.currentTimeMillis();
		
		/*
		 * The oldest entries appear first in the enumeration of values, so we
		 * may stop as soon as we find a value that is neither too old nor in
		 * excess of the size limit. Entries are only collected here and removed
		 * afterwards, so the map is not modified while iterating over it.
		 */
		for (Iterator iterator = key1map.values().iterator(); iterator.hasNext();) {
			
			ValueWrapper v = (ValueWrapper)iterator.next();
			// count subtracts entries already collected but not yet removed. With maxSize 2 and 3
			// entries, the first is too many (3-0 > 2) and the second is not (3-1 = 2).
			boolean		 tooLarge = maxSize < 0 ? false : key1map.size() -count > maxSize;
			boolean		 tooOld = maxAge < 0 ? false : now -v.timestamp > maxAge;
			
			/*
			 * If the value is neither too large nor too old, we are done cleaning
			 * up the cache.
			 */
			if (!tooLarge && !tooOld)
				break;
			
			if (prunedEntries == null)
				prunedEntries = new LinkedList();
			
			prunedEntries.add(v);
			
			count++;
		}
		
		/*
		 * Remove the collected entries and notify the pruneAction, if any.
		 */
		if (prunedEntries != null) {
			
			for (Iterator iterator = prunedEntries.iterator(); iterator.hasNext();) {
				
				ValueWrapper v = (ValueWrapper)iterator.next();
				
				key1map.remove(v.key1);
				key2map.remove(v.key2);
				
				if (pruneAction == null)
					continue;
				
				// Exceptions from pruneAction are caught per entry, so the remaining entries are
				// still removed and pruning is reset.
				try {
					
					pruneAction.pruned(v.key1, v.key2, v.value);
				}
				catch (Throwable e) {
					
					System.err.println("PruneAction threw exception for key1=" + v.key1 + ", key2=" + v.key2 +
									   ", value=" + v.value + ": " + e);
				}
			}
		}
		
		pruning = false;
	}
	
	public static void main(String[] args) throws InterruptedException {
		
		// maxAge is 1000 ms, maxSize is 2, and entries are kept in access order.
		DualKeyCache c = new DualKeyCache(1000, 2, true, 
										  new PruneAction() {
			
											  public final void pruned(Object key1, Object key2, Object value) {
											  	
												  System.out.println("Pruned: key1=" + key1 + ", key2=" + key2 + ", value=" + value);
											  }
										  }
		);
		
		// Empty
		System.out.println(c.toString());
		
		// One
		c.put("1a", "1b", "v1");
		System.out.println(c.toString());

		// Two
		c.put("2a", "2b", "v2");
		System.out.println(c.toString());

		// One accessed by 1st key
		System.out.println(c.get1("1a"));
		System.out.println(c.toString());

		// Two accessed by 2nd key
		System.out.println(c.get2("2b"));
		System.out.println(c.toString());

		// Remove one by first key
		System.out.println(c.remove1("1a"));
		System.out.println(c.toString());
		
		// Remove two by second key
		System.out.println(c.remove2("2b"));
		System.out.println(c.toString());
		
		// Three
		c.put("3a", "3b", "v3");
		System.out.println(c.toString());
		
		// Four
		c.put("4a", "4b", "v4");
		System.out.println(c.toString());
		
		// Five, exceeding our limit of two entries, so the oldest entry is pruned
		c.put("5a", "5b", "v5");
		System.out.println(c.toString());
		
		/*
		 * Sleep beyond the maximum age so that the remaining entries
		 * are pruned as over-age.
		 */
		Thread.sleep(3000);
		// get1 prunes first, and both remaining entries are older than 1000 ms, so this prints
		// null.
		System.out.println(c.get1("5a"));
		System.out.println(c.toString());
	}
	
	public String toString() {
		
		return "key1map=" + key1map + "\n" + "key2map=" + key2map + "\n";
	} 
	
	private final void init() {
		
		pruneAction = null;
		pruning = false;
	}
	
	public DualKeyCache(long maxAge, int maxSize, boolean accessOrder, PruneAction pruneAction) {
		
		init();

		setMaxSize(maxSize);
		setMaxAge(maxAge);
		setPruneAction(pruneAction);
		
		this.accessOrder = accessOrder;
		
		// The third argument selects access order (true) or insertion order (false). Both maps use
		// the same mode so their orders stay aligned.
		key1map = new LinkedHashMap(16, 0.75F, accessOrder);
		key2map = new LinkedHashMap(16, 0.75F, accessOrder);
	}
}

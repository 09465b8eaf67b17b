/*
 * Keeps a HashMap whose String keys are lower-cased before every lookup, insert, removal and
 * membership test, so "Foo" and "FOO" share one entry; a non-String key fails the cast and is
 * passed through unchanged.
 */
package net.jalnero.smgt.lib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 
 * A case-insensitive java.lang.String-keyed HashMap.  Assumes that all
 * keys are non-null; keys that are not java.lang.String are used as is
 */
public class CIHashMap extends HashMap {

    static final long serialVersionUID = 0L;

    // ------------------------------------------------- Map method overrides

    public Object get(Object key) {
        try {
            // A null key passes the cast but throws NullPointerException from toLowerCase, which
            // is not caught here.
            return super.get(((String) key).toLowerCase());
        }
        catch (ClassCastException e) {
            return super.get(key);
        }
    }
    public Object put(Object key, Object value) {
        try {
            return super.put(((String) key).toLowerCase(), value);
        }
        catch (ClassCastException e) {
            return super.put(key, value);
        }
    }
    public void putAll(Map map) {
        // Goes through this class's put so copied keys are lower-cased; source keys differing only
        // in case collapse to one entry, the one iterated last winning.
        for (Object key : (Set<?>) map.keySet())
            put(key, map.get(key));
    }
    public Object remove(Object key) {
        try {
            return super.remove(((String) key).toLowerCase());
        }
        catch (ClassCastException e) {
            return super.remove(key);
        }
    }
    public boolean containsKey(Object key) {
        try {
            return super.containsKey(((String) key).toLowerCase());
        }
        catch (ClassCastException e) {
            return super.containsKey(key);
        }
    }

    // ----------------------------------------------------- Constructors
    
    public CIHashMap() {}

    public CIHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public CIHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public CIHashMap(Map map) {
        // Built through putAll so the copied keys are lower-cased.
        putAll(map);
    }
}

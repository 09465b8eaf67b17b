/*
 * Lower-cases String keys before every get, put, remove and containsKey, so keys that differ only
 * in case share one entry. Keys of other types reach HashMap unchanged. putAll and the Map
 * constructor go through the overridden put, so copied keys are lowered too.
 */
package net.jalnero.smgt.sae.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Case insensitive HashMap which uses lower case strings as keys.
 **/
public class CIHashMap
    extends HashMap
{

    public Object get(Object key)
    {
	try
	{
	    // A non-String key fails the cast, and the catch below uses it as given.
	    return super.get(((String)key).toLowerCase());
	}
	catch(ClassCastException cce)
	{
	    return super.get(key);
	}
    }

    public Object put(Object key, Object value)
    {
	try
	{
	    return super.put(((String)key).toLowerCase(), value);
	}
	catch(ClassCastException cce)
	{
	    return super.put(key, value);
	}
    }

    public void putAll(Map t)
    {
	// Each key goes through put, so "Name" and "NAME" in t collapse into one entry; the one met
	// last in t's key order wins.
	for(Object k : (Set<?>)t.keySet())
	    put(k, t.get(k));
    }

    public Object remove(Object key)
    {
	try
	{
	    return super.remove(((String)key).toLowerCase());
	}
	catch(ClassCastException cce)
	{
	    return super.remove(key);
	}
    }

    public boolean containsKey(Object key)
    {
	try
	{
	    return super.containsKey(((String)key).toLowerCase());
	}
	catch(ClassCastException cce)
	{
	    return super.containsKey(key);
	}
    }

    public CIHashMap()
    {
	super();
    }

    public CIHashMap(int initialCapacity)
    {
	super(initialCapacity);
    }

    public CIHashMap(int initialCapacity, float loadFactor)
    {
	super(initialCapacity, loadFactor);
    }

    public CIHashMap(Map t)
    {
	super();
	// The overridden putAll lower-cases the keys copied from t.
	putAll(t);
    }

}

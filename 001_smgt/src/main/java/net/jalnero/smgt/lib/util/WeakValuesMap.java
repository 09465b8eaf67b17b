package net.jalnero.smgt.lib.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * This is a Weak Values Map, which -like a WeakReference- holds onto
 * values with a WeakReference.  Thus, inserting values will not
 * prevent them from being garbage collected.
 *
 * It relies in future operations being performed on the Map itself
 * to do garbage collection, and thus relies on spring cleaning.
 *
 */
public class WeakValuesMap extends HashMap {
    private int id;
    private static int idCounter = 0;

    //The values used are super values, but they have
    //a key in their slot to record to the HashMap
    //so entries may be removed.
    private ReferenceQueue deadValues;

    private class ValueWrapper extends WeakReference {
      Object key;

      ValueWrapper( Object key, Object value ) {
        super( value, deadValues );

        this.key = key;
      }
    }

    private final void gc() {
      ValueWrapper wrapper;

      while ( ( wrapper = (ValueWrapper)deadValues.poll() ) != null ) {
        super.remove(wrapper.key);
      }
    }

    public Object get( Object key ) {
      gc();
      ValueWrapper wrapper = (ValueWrapper)super.get( key );
      if ( wrapper == null ) {
        return null;
      }
      return wrapper.get();
    }

    public boolean containsKey( Object key ) {
      gc();
      return super.containsKey( key );
    }


    public Object put(Object key, Object value) {
      gc();
      ValueWrapper wrapper = (ValueWrapper)super.put(key, new ValueWrapper(key, value));
      if ( wrapper == null ) {
        return null;
      } else {
        return wrapper.get();
      }
    }

    public Object remove( Object key ) {
      //purge the dead keys first, then remove the requested one.
      gc();

      ValueWrapper wrapper = (ValueWrapper)super.remove( key );
      if ( wrapper == null ) {
        return null;
      } else {
        return wrapper.get();
      }
    }

    private final void initFields() {
      deadValues = new ReferenceQueue();

    }

    public WeakValuesMap() {
      initFields();
      id = idCounter++;
    }
}

/*
 * Translates between the NicAnyString wire value and the application's AnyString. fromCORBA builds
 * an AnyString, sets its value field by reflection and caches the result, while toCORBA copies the
 * string out through getValue.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.AnyString;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * Implementation class of NicAnyString CORBA object
 */
public class NicAnyStringImpl extends NicAnyString implements CorbaObject {
	/** Non-CORBA object */
    private NetworkData ref;
    
    /**
     * Translate CORBA object into non-CORBA one
     * 
     */
    public Object fromCORBA() throws DataCorruptedException {
    	if(ref != null) return ref;
    	
    	ref = new AnyString();
		// Only fields declared directly on the runtime class are scanned, and setAccessible lets a
		// private field named value be written.
		Field[] fields = ref.getClass().getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		
		for(int i = 0; i < fields.length; i++) {
			try {
				if(fields[i].getName().equals("value")) {
					fields[i].set(ref, value);
				}
			} catch(IllegalAccessException e) {
				// A field that still cannot be written is skipped, leaving the AnyString's value
				// as it was constructed.
				continue;
			}
		}
		
		return ref;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Translate non-CORBA object into CORBA objects
     * 
     * @param obj Non-CORBA object
     * @return Fully populated CORBA object
     */
    public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
        NicAnyStringImpl refCorba = new NicAnyStringImpl();
        
        try {
        	// A ClassCastException here means obj is not an AnyString, and it is rethrown as
        	// DataCorruptedException.
        	refCorba.value = ((AnyString)obj).getValue();
        } catch(ClassCastException e) {
        	throw new DataCorruptedException("Failed to translate object " + obj
                    + "to CORBA due to " + e);
        }

        return refCorba;
    }

}

/*
 * Holds a key and a value, both NetworkData, plus a time-to-live that plays no part in equality or
 * hashing. Pairs compare by key and value equality. isSameType compares type names, so a qualified
 * value type such as "AnyString(x)" differs from plain "AnyString".
 */
package net.jalnero.smgt.gateway.nic.data;

import java.io.Serializable;

public final class DataPair
    implements Serializable
{
    // public constructor
    public DataPair(NetworkData aKey, NetworkData aValue)
    {
    	key = aKey ;
    	value = aValue ;
    }
    
    // public methods
    @Override
    public final int hashCode()
    {
        // XOR of the two hashes, so equal key and value hashes cancel out: an undefined AnyString
        // key and value give 51 ^ 51 = 0.
        return key.hashCode()^value.hashCode() ;
    }

    @Override
    public final boolean equals(Object o)
    {
        boolean result ;
        // Any exception is caught, so a null or non-DataPair argument yields false rather than
        // throwing.
        try {
        	DataPair ovr = (DataPair)o ;
        	if ( !key.equals(ovr.key) ) result = false ;
        	else if ( value.equals(ovr.value) ) result = true ;
        	else result = false ;
        }
        catch (Exception x) {
            result = false ;
        }
        return result ;
    }

    public final NetworkData getKey() {
    	return key;
    }
    
    public final boolean isSameType(DataPair other) {
    	boolean result = false;
    	if ( key.getTypeName().equals(other.key.getTypeName()) &&
    			value.getTypeName().equals(other.value.getTypeName()) ) {
    		result = true;
    	}
    	return result;
    }
    
    public final NetworkData getValue() {
    	return value;
    }
    
    public final boolean isUndefined() {
		boolean result = false;
		if ( key.isUndefined() && value.isUndefined() ) {
			result = true;
		}
		return result;
    }
        
	public final String toString() {
		return new StringBuffer("pair<").append(key).append(", ").append(value).append('>').toString() ;
	}

	public final long getTimeToLive() {
		return timeToLive;
	}

	public final void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}


	// instance variables
	private NetworkData key;
	private NetworkData value;
	private long timeToLive;


    private static final long serialVersionUID = -4218286160568305145L ;


}

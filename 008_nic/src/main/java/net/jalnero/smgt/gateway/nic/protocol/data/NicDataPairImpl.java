/*
 * Translates between the NicDataPair wire value and the application's DataPair. fromCORBA converts
 * key and value through their own fromCORBA, rebuilds the pair, parses the time-to-live and caches
 * the result. toCORBA converts key and value through CorbaFactory with the shared idMap and stores
 * the time-to-live as text.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaFactory;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * Implementation class of NicDataPair CORBA object
 */
public class NicDataPairImpl extends NicDataPair implements CorbaObject {
	/** Non-CORBA object */
	private DataPair data;
	
    /**
     * Translate CORBA object into non-CORBA one
     * 
     */
    public Object fromCORBA() throws DataCorruptedException {
        // Cached after the first successful conversion, so later changes to the fields are
        // ignored.
        if(data != null) return data;
        
        NetworkData newKey;
        try {
        	// A key whose result is not a NetworkData is reported as DataCorruptedException, and
        	// the same holds for value below.
        	newKey = (NetworkData) ((CorbaObject)key).fromCORBA();
        } catch(ClassCastException e) {
        	throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
        }
        
        NetworkData newValue;
        try {
        	newValue = (NetworkData) ((CorbaObject)value).fromCORBA();
        } catch(ClassCastException e) {
        	throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
        }
        DataPair newData = new DataPair(newKey, newValue);
        // Long.parseLong throws NumberFormatException for an empty or non-numeric string; data is
        // still unset at that point, so a later call tries the conversion again.
        newData.setTimeToLive(Long.parseLong(timeToLive));
        data = newData;
        
        return data;
    }
    
    public NicNetworkData getKey() {
        return key;
    }
    
    public NicNetworkData getValue() {
        return value;
    }
    
    /**
     * Translate non-CORBA object into CORBA objects
     * 
     * @param obj Non-CORBA object
     * @return Fully populated CORBA object
     */
    public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
    	try {
    	    DataPair dataPair = (DataPair) obj;
 
            NicDataPairImpl dataCorba = new NicDataPairImpl();
            
    	    dataCorba.key = (NicNetworkData) CorbaFactory.getCORBAObject(dataPair.getKey(), idMap);
            dataCorba.value = (NicNetworkData) CorbaFactory.getCORBAObject(dataPair.getValue(), idMap);
            // Stored as decimal text, e.g. 3600 becomes "3600", which fromCORBA parses back to
            // 3600.
            dataCorba.timeToLive = String.valueOf(dataPair.getTimeToLive());

            return dataCorba;
    	} catch (ClassCastException e) {
            throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + e);
    	}
    }

}

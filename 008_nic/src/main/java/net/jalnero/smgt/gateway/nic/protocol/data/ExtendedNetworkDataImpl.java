/*
 * Converts between the ExtendedNetworkData wire value and the application's NetworkData. fromCORBA
 * unwraps the nested value and reapplies the qualifier, while toCORBA sends a new instance built
 * from the object's string form and its qualifier as separate fields. The fromCORBA result is
 * cached in nd.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaFactory;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * Implementation class of ExtendedNetworkData CORBA object
 */
public class ExtendedNetworkDataImpl extends ExtendedNetworkData implements CorbaObject {
	/**
	 * Non-CORBA object
	 */
	private NetworkData nd;

	/**
	 * Translate CORBA object into non-CORBA one
	 * 
	 */
	public Object fromCORBA() throws DataCorruptedException {
		// After the first call the cached object is returned, even if qualifier or data change
		// later.
		if(nd != null) return nd;
		
		NetworkData temp;
		try {
			temp = (NetworkData) ((CorbaObject)data).fromCORBA();
		} catch(ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
		}
		
		if(qualifier != null && !"".equals(qualifier)) {
			// A non-empty qualifier becomes part of the type name, e.g. type name T with qualifier
			// q gives T(q), and the factory rebuilds the value from its string form under that
			// name.
			String typeName = temp.getTypeName() + '(' + qualifier + ')';
			nd = NetworkDataFactory.instantiate(typeName, temp.stringForm());
		} else {
			nd = temp;
		}
		
		return nd;
	}
	
	/**
	 * Translate non-CORBA object into CORBA objects
	 * 
	 * @param obj Non-CORBA object
	 * @return Fully populated CORBA object
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
		ExtendedNetworkDataImpl endCorba = new ExtendedNetworkDataImpl();
		NetworkData nd;
		
		try {
			nd = (NetworkData) obj;
			nd = nd.newInstance(nd.stringForm(), null);
			endCorba.data = (NicNetworkData) CorbaFactory.getCORBAObject(nd, idMap);
			
			endCorba.qualifier = ((NetworkData) obj).getQualifier();
		} catch(ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object " + obj
                    + "to CORBA due to " + e);
		}
		
		return endCorba;
	}
}

package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.common.dn.UnvalidatedDN;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.ObjectName;
import net.jalnero.smgt.datalayer.ObjectNameFactory;

/**
 * This class is used to create a {@link ObjectName} from a name string.
 */
public class ObjectNameFactoryImpl implements ObjectNameFactory {

    /**
     * 
     * Creates an ObjectName from the given name string.
     * 
     * @param theDnString    String The name string 
     */
	public ObjectName createName(String theDnString) throws DataLayerException{
		try{
			// Any failure in building the name, whatever its type, becomes a DataLayerException
			// carrying only the message.
			return new UnvalidatedDN(theDnString);
		}catch(Exception ex){
			throw (new DataLayerException("Invalid ObjectName:"+ex.getMessage()));
		}
	}
}

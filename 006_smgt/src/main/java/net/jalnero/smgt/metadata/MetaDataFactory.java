package net.jalnero.smgt.metadata;

/**
 *  This interface defines a set of MetaDataObject creation services.
 */
public interface MetaDataFactory {
	
	/**
	 * Takes and returns a MetaDataObject; this interface does not say whether the same instance
	 * comes back.
	 */
	MetaDataObject createObject(MetaDataObject newObject); 

}

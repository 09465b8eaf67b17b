package net.jalnero.smgt.datalayer;

/**
 * Represents a unique identity for a DataAccessClient that is assigned by 
 * the DataService. 
 */
public interface DataAccessClientId {
	
	/**
	 * Set an object as key to be used by clients to identify this ID.
	 *  
	 * @param key object to be set as the client id key
	 */
	public void setClientIdKey(Object key);
	
	/**
	 * Returns an object that can be used by clients to identify this ID.
	 * 
	 * @return key object 
	 */	
	public Object getClientIdKey();

}

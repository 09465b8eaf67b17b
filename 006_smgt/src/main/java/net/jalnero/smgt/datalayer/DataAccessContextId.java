package net.jalnero.smgt.datalayer;

import java.net.URI;

/**
 * Represents a unique identity for a <code>DataAccessContext</code>
 * that is assigned by a <code>DataAccessService</code> to make this
 * context unique. 
 */
public interface DataAccessContextId {

	/**
	 * Returns an object that is used by clients to identify (and eventually
	 * lookup) this ID.
	 *  
	 * @return key object
	 */
	public Object getContextIdKey();
	
	/**
	 * Returns resource Uri associated with this <code>DataAccessContextId</code>
	 * 
	 * @return resourceUri associated with this DataAccessContextId.
	 */
	public URI getResourceIdentifier();
}

package net.jalnero.smgt.sae.router.junos;

import java.util.List;
import java.util.Map;

/**
 * Raw List and Map; element and key types are left to implementations.
 */
public interface EmbeddedObjectProvider {

	public List
	getInstalledObjects(String className);
	
	/**
	 * return the embedded objects for the passed capability
	 * 
	 * @param capability
	 */
	public Map
	getEmbeddedObjects(String capability);
}

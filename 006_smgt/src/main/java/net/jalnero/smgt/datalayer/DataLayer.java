package net.jalnero.smgt.datalayer;

import java.util.List;

/**
 * Represents cluster level data layer to which different DataService's 
 * can plug in and provide their services.
 *
 */
public interface DataLayer {

	/**
	 * Looks for service with the given name within the
	 * available Data Services and returns the DataService,
	 *  if found. If the service instance is not found, will throw an
	 * exception.
	 * 
	 * @param serviceName to be retrieved
	 * @return DataService to which the serviceName refers to
	 * @throws DataLayerException if the service could not be found for some reason.
	 */
	public DataService getService(String serviceName) throws DataLayerException;
		
	/**
	 * Returns the list of names of all the data services that could be 
	 * retrieved.
	 *    
	 * @return List of service names.
	 */
	public List getAllServiceNames();
	
}

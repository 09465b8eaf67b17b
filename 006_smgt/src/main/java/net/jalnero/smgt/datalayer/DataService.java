package net.jalnero.smgt.datalayer;

/**
 * Represents a Data Service that is imported in to a resource.
 * Data Services provide some service functionality to manipulate
 * the data that is imported.
 *
 */
public interface DataService {

	/**
	 * Returns the name of the service in the current resource.
	 *
	 * @return service name.
	 */
	public String getServiceName();
}

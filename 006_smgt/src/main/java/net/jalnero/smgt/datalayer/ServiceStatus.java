package net.jalnero.smgt.datalayer;

/**
 * Represents the current status in terms of its state and health 
 * for clients to depend upon. A synchronous 
 * query to the service from its client returns its current status.
 * 
 *
 */
public interface ServiceStatus {

	/**
	 * State representing message for the current state of the service
	 * 
	 * @return message describing the current state of the service and
	 * 	any other health related data.
	 */
	public String getMessage();
	
	/**
	 * Current state of the service defined as one of the pre-determined
	 * constants. 
	 * 
	 * @return an Id determining the current state of the service
	 */
	public int getId();
}

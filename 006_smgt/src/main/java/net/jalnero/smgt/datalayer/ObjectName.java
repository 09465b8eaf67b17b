package net.jalnero.smgt.datalayer;

/**
 * Interface definition for an object name 
 * 
 *
 */
public interface ObjectName {

	/**
	 * Returns the name string of the object name 
	 * (with no resource portion in it).
	 * 
	 * @return name of the ObjectName (with no resource portion).
	 */
	public String getName();
		
}

package net.jalnero.smgt.datalayer;

/**
 * Represents Exceptions thrown when errors occur in completing operations
 * through data service. 
 *
 */
public class DataLayerException extends Exception {

	/**
	 * Constructor for creating the <code>DataLayerException</code> with
	 * the specified error message.
	 * @param theMessage error message describing the exception.
	 */
	public DataLayerException(String theMessage) {
		
		super(theMessage);
	}
}

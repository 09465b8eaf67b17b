package net.jalnero.smgt.metadata;

/**
 * The base class to represent exceptions relating to MetaData
 * processing. 
 */
public class MetaDataException extends Exception {
	/**
	 * Only a message is kept; this constructor chains no cause.
	 */
	public MetaDataException(String theMessage) {
		super(theMessage);
	}
}

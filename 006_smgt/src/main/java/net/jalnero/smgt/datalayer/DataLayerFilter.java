package net.jalnero.smgt.datalayer;

/**
 * Defines a function based filter that can be used to filter a given
 * set of objects before returning them to some function. 
 *
 */
public interface DataLayerFilter {

	/**
	 * String representation of the actual data filter function.
	 * 
	 * @return string form of the data filter 
	 */
	public String getFilterString();
	
	/**
	 * Evaluate the object passed in for this filter function 
	 * and return true or false, as appropriate. 
	 * 
	 * @param dataObject object to be evaluated for this filter
	 * @return true if object passes the filter, false otherwise.
	 */
	public boolean evaluateFilter(Object dataObject);
}

package net.jalnero.smgt.datalayer.mapping;

import net.jalnero.smgt.datalayer.DataService;
import net.jalnero.smgt.datalayer.impl.DataObjectAdaptor;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * ObjectAdapter provides the service for:
 * - Convert SmgtObject into Object for a given object type, such as configAdapter
 * - Convert an Object into SmgtObject with extra parameters used to guide the conversion process
 * - Convert an Object into SmgtObject
 * 
 */
public interface ObjectAdapter extends DataService 
{
	/**
	 * Shared instance created once when the interface is initialised; every caller gets the same
	 * DataObjectAdaptor.
	 */
	public static ObjectAdapter eInstance = new DataObjectAdaptor();
	public static String adaptation_sdxProperties = "sdx.cfg.properties.String";

	/**
	 * Convert an XML data instance into generic SMGT data instance with explicit
	 * XML-related information.
	 *
	 */
	public SmgtObject become(SmgtObject obj, SmgtXmlMapping mapping);
	
	/**
	 * Convert an object into generic SMGT data instance
	 *
	 */
	public SmgtObject become(Object obj, String adaptation);

	/**
	 * Convert a generic SMGT data instance into an object for the given adaptation
	 * 
	 */
	public Object becomeObject(SmgtObject obj, String adaptation);
}

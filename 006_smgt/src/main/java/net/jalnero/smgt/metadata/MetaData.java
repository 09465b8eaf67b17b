package net.jalnero.smgt.metadata;

import java.util.Collection;
import java.util.List;

import net.jalnero.smgt.datalayer.DataService;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This is a MetaData extension of Data Service.
 * It defines a set method to read and get data from
 * MetaData.xml file.
 */
public interface MetaData extends DataService {

	/**
	 * Returns set of application module names defined in MetaData
	 */	
	Collection getModuleNames();
	/**
	 * Returns set of application level MetaDataObjects
	 */
	Collection getMetaObjects( String moduleName) throws MetaDataException;
	/**
	 * Returns all MetaDataObjects that referred by "type" for the given "moduleName"
	 */
	List getMetaObjects( String aModuleName, String aType)  throws MetaDataException;
	/**
	 * Returns all MetaDataObjects that referred by "type" and meet "constraints" for the given "moduleName"
	 */
	List getMetaObjects( String aModuleName, String aType, MetaConstraint aConstraint) throws MetaDataException;
	
	/**
	 * Returns all MetaDataObjects for the given "moduleName" in the conext "theContext"
	 */
	List getMetaObjects( String aModuleName, SmgtObject theContext) throws MetaDataException;
	
}

package net.jalnero.smgt.metadata;

import java.util.List;

import net.jalnero.smgt.datalayer.DataAccessClient;

/**
 * This is an API for MetaDataProcessor that defined in MetaData API package.
 * The MetaDataProcessor does not extend DataService interface.
 * MetaDataProcessor will listen for MC broadcasted subscriptions
 * and based on MetaData will filter them according to
 * 1) application defined filters
 * 2) allowed request needed by application clients (information used by clients to filter out allowed requests) 
 */
public interface MetaDataProcessor extends DataAccessClient {

	/**
	 * Each MetaDataProcessor client should registers first with MetaDataProcessor, unregister with
	 * MetaDataProcessor before destroying itself
	 */
    public void registerClient();
    /**
     * Call this once for each registerClient call, before the client is destroyed.
     */
    public void unregisterClient();
    
    /**
     * Queries are plain Objects, so passing the wrong argument type can only fail at run time,
     * inside the implementation.
     */
    public List getAllowedContainerClasses(Object query) throws MetaDataException;
    /**
     *  This API should be used when retrieving allowed containers or allowed attributes for
     *  SmgtObject only
     */
    public List getAllowedContainers(Object query) throws MetaDataException;

    public List getAllowedAttributes(Object query) throws MetaDataException;
    
	/**
	 * When defining ADD/DEL event it should check if MetaData.xml allows to add Obj1 under
	 * Obj2 (under assumption that Obj2 currently has no Obj1)
	 */
    public boolean isAllowedContainer(Object parent, Object child) throws MetaDataException;

}

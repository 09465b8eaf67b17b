package net.jalnero.smgt.datalayer;

import java.net.URI;
import java.util.List;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.notificationservice.NotificationListener;

/**
 * A DataAccessService is a service that provides access to data (contained 
 * in some resource) through a special context. In addition to including 
 * methods that are common to any other services it supports methods that are 
 * specific to dealing with this kind of data access. A DataAccessService 
 * primarily has functionality to create and destroy special DataAccessContexts
 * that <code>DataAccessClient</code> use to access data. A 
 * <code>DataAccessClient</code> needs to be able to register itself with 
 * a DataAccessService before it can create special <code>DataAccessContext</code>
 * to actually access data.
 * 
 * @see DataAccessContextId
 * @see DataAccessClient
 */
public interface DataAccessService  extends DataService {

	/**
	 * DataAccessClient invokes this method to register (and obtain 
	 * a DataAccessClientId) with the DataService. It may be possible 
	 * to associate some parameters with the DataAccessClientId.
	 * This will be passed in during subsequent calls to manipulate contexts.
	 * 
	 * @param client 
	 * @return clientId obtained from the DataService
	 * @throws DataLayerException if a failure occurs in registering
	 */
	public DataAccessClientId registerClient(
									DataAccessClient client) throws DataLayerException;

	/**
	 * DataAccessClient invokes this method to unregister itself with the DataService. 
	 * It may be possible to associate some parameters with the DataAccessClient. This
	 * will be passed in during subsequent calls to manipulate contexts.
	 * 
	 * @param clientId
	 * @return the unregistered DataAccessClient
	 * @throws DataLayerException if client is still active or some other error occurs
	 */
	public DataAccessClient unRegisterClient(
									DataAccessClientId clientId)
											throws DataLayerException;

	/**
	 * DataAccessClient invokes this method to create a DataAccessContext of given
	 * resource to access data from the resource. DataAccessClient can use methods
	 * on the service to add content or retrieve content from the created resource. 
	 * A DataAccessContextId is returned that can be further used by the DataAccessClient
	 * to retrieve the context whenever it needs to access data.
	 * 
	 * @param clientId
	 * @param name resource name to be created, returned DataAccessContextId can be used
	 *  to lookup the context
	 * @return dataAccessContextId representing the created context.
	 * @throws DataLayerException if dataAccessContext could not 
	 * be created for some reason.
	 */
	public DataAccessContextId createContext(
									DataAccessClientId clientId,
									String name) throws DataLayerException;

	/**
	 * DataAccessClient invokes this method to create a DataAccessContext of given
	 * resource to access data from the resource. DataAccessClient can use methods
	 * on the service to add content or retrieve content from the created resource. 
	 * A DataAccessContextId is returned that can be further used by the DataAccessClient
	 * to retrieve the context whenever it needs to access data.
	 * 
	 * @param clientId
	 * @param uri resource uri to be created, returned DataAccessContextId can be used
	 *  to lookup the context
	 * @return dataAccessContextId representing the created context.
	 * @throws DataLayerException if dataAccessContext could not 
	 * be created for some reason.
	 */
	public DataAccessContextId createContext(
									DataAccessClientId clientId,
									URI uri) throws DataLayerException; 
	
	/**
	 * DataAccessClient invokes this method to create a DataAccessContext of given
	 * resource to access data from the resource. DataAccessClient can use methods
	 * on the service to add content or retrieve content from the created resource. 
	 * A DataAccessContextId is returned that can be further used by the DataAccessClient
	 * to retrieve the context whenever it needs to access data.
	 * 
	 * This method will also bind the <code>SmgtXmlMapping</code> to the created resource.
	 * 
	 * @param clientId
	 * @param name resource name to be created, returned DataAccessContextId can be used
	 *  to lookup the context
	 * @param mapping SmgtXmlMapping that maps the resource to Xml and vice versa.
	 * @return dataAccessContextId representing the created context.
	 * @throws DataLayerException if dataAccessContext could not 
	 * be created for some reason.
	 */
	public DataAccessContextId createContext(
									DataAccessClientId clientId,
									String name,
									SmgtXmlMapping mapping) throws DataLayerException;

	/**
	 * DataAccessClient invokes this method to create a DataAccessContext of given
	 * resource to access data from the resource. DataAccessClient can use methods
	 * on the service to add content or retrieve content from the created resource. 
	 * A DataAccessContextId is returned that can be further used by the DataAccessClient
	 * to retrieve the context whenever it needs to access data.
	 * 
	 * This method will also bind the <code>SmgtXmlMapping</code> to the created resource.
	 * 
	 * @param clientId
	 * @param uri resource uri to be created, returned DataAccessContextId can be used
	 *  to lookup the context
	 * @param mapping SmgtXmlMapping that maps the resource to Xml and vice versa.
	 * @return dataAccessContextId representing the created context.
	 * @throws DataLayerException if dataAccessContext could not 
	 * be created for some reason.
	 */
	public DataAccessContextId createContext(
									DataAccessClientId clientId,
									URI uri,
									SmgtXmlMapping mapping) throws DataLayerException; 
	
	/**
	 * DataAccessClient invokes this method to remove the specified DataAccessContext. 
	 * 
	 * @param dataAccessContextId
	 * @throws DataLayerException if dataAccessContext could not 
	 * be removed for some reason
	 */
	public DataAccessContextId removeContext(
									DataAccessContextId dataAccessContextId) 
											throws DataLayerException;
	
	/**
	 * Retrieves the object and associated data for the given object name 
	 * in the context of the given dataAccessContextId. The name refers to a 
	 * name relative to the parent for the object.
	 * 
	 * @param dataAccessContextId the contextId of the DataAccessContext to lookup the
	 * 	object from
	 * @param objectName name relative to parent that is to be loaded from the 
	 * 	context.
	 * @return data object for the given name from the given context.
	 * @throws DataLayerException if the object could not be loaded for some reason.
	 */
	public SmgtObject lookup(
							DataAccessContextId dataAccessContextId,
							ObjectName objectName) throws DataLayerException;

	/**
	 * Add a named object into the given DataAccessContext. The binding will be relative 
	 * to parent specified within the object.
	 * 
	 * @param dataAccessContextId the contextId of the DataAccessContext to bind the
	 * 	object to
	 * @param objectName name of the object to be bound in the given context. If 
	 * name is null this object will be added to default name (contained in the
     * SmgtObject) under the default resource.
	 * @param object data object to be bound to the given name in the given context.
	 * @return data object for the given name from the given context.
	 * @throws DataLayerException if the object could not be bound for 
	 *  some reason.
	 */
	public SmgtObject bind(
						DataAccessContextId dataAccessContextId, 
						ObjectName objectName, 
						SmgtObject object) throws DataLayerException;
	
	/**
	 * Binds the specified object to the given name under the given 
	 * dataAccessContextId overwriting any existing data. This is method 
	 * is provided to overwrite the object in a context specified by 
	 * the name. The name and object values must be consistent since name
     * refers to both the resource name and object within that resource to be
     * overwritten.   
	 * 
	 * @param dataAccessContextId the contextId of the DataAccessContext to rebind the
	 * 	object to
	 * @param objectName name of the object to be rebound in the given context.
	 *  Cannot be null
	 * @param object data object to be rebound to the given name in the given context.
	 * @return previously bound object under the given name in the given context,
	 * 	as appropriate. 
	 * @throws DataLayerException
	 */
	public SmgtObject rebind(
						DataAccessContextId dataAccessContextId, 
						ObjectName objectName, 
						SmgtObject object) throws DataLayerException;

	/**
	 * Removes the binding of the name in the given context. The name refers to a
	 * name relative to parent for the object in resource.
	 * 
	 * @param dataAccessContextId the contextId of the DataAccessContext to unbind the
	 * 	object from
	 * @param objectName name to be unbound in the given context. Cannot be null
	 * @return unbound data object from the given name in the given context, 
	 * 	as appropriate.
	 * @throws DataLayerException if object specified could not be unbound 
	 * for some reason. 
	 */
	public SmgtObject unbind(
						DataAccessContextId dataAccessContextId, 
						ObjectName objectName) throws DataLayerException;
	
	/**
	 * Performs a lookup for any data associated with the given
	 * scope from the given context. A filter can be passed
	 * in to filter the results returned. Scope gives the ability to
	 * retrieve objects in the whole resource or all objects within a resource 
	 * that are within one level of the given objectName. Object scope can be used
	 * to retrieve all objects contained within the resource represented by the 
	 * given dataAccessContext.    
	 * 
	 * @param dataAccessContextId the contextId of the DataAccessContext to lookup the
	 * 	the data from
	 * @param objectName name relative to scope to which the results are to be scoped. 
	 * 				   Can be used to effectively search the whole resource.
	 * @param scope set as ONELEVEL_SCOPE or SUBTREE_SCOPE scope to indicate the 
	 * 				range of the search.
	 * @param filter filter applied to the results.
	 * @return all the data associated with the scope from the lookup.
	 * @throws DataLayerException if the scope lookup could not be performed
	 * 	for some reason.
	 */
	public List lookup(
						DataAccessContextId dataAccessContextId, 
						ObjectName objectName, 
						Scope scope, 
						DataLayerFilter filter) throws DataLayerException;

	/**
	 * Renames the resource represented by the oldName in the given dataAccessContextId
	 * with the newName. The renaming always happens under the root context. If it is
	 * necessary to create a new child of an existing context, the newName should always
	 * be dot separated under the root context, thus representing a hierarchy. If a 
	 * resource needs to be renamed to be a child of a different resource, then that move 
	 * has to be performed first or after this call to rename.
	 * 
	 * @param dataAccessContextId
	 * @param oldName to be renamed under the dataAccessContext. Must be 
	 *  dot separated value under the resource name
	 * @param newName new name to be changed to. Cannot be null.
	 * @throws DataLayerException if the rename could not happen for some reason.
	 */
	public void rename(
						DataAccessContextId dataAccessContextId,
						ObjectName oldName, 
						ObjectName newName) throws DataLayerException;

	/**
	 * Commit the given DataAccessContext to it's resource. This is a method
	 * specific to transactions. A DataAccessClient may perform any number of 
	 * modifications to a DataAccessContext (add, delete, modify etc.) and once
	 * the entire transactions is completed, commit is called on the
	 * DataAccessContext to instruct the resource to store the latest state of the 
	 * context.
	 *  
	 * @param dataAccessContextId
	 * @throws DataLayerException if the commit fails for some reason.
	 */
	public void commit(DataAccessContextId dataAccessContextId) 
										throws DataLayerException;
	
	public void addListener( 	DataAccessContextId id, 
								NotificationListener listener,  
								DataLayerFilter filter) throws DataLayerException;

	public void removeListener( DataAccessContextId dataAccessContextId, 
								NotificationListener listener)
											throws DataLayerException;
}

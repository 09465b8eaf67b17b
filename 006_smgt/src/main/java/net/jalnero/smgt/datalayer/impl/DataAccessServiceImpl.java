package net.jalnero.smgt.datalayer.impl;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.jalnero.smgt.common.dn.DN;
import net.jalnero.smgt.common.dn.UnvalidatedDN;
import net.jalnero.smgt.common.skeleton.SkeletonDocument;
import net.jalnero.smgt.common.xmljndi.XMLContext;
import net.jalnero.smgt.common.xmljndi.XMLInitialContextFactory;
import net.jalnero.smgt.datalayer.DataAccessClient;
import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;
import net.jalnero.smgt.datalayer.DataAccessService;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataLayerFilter;
import net.jalnero.smgt.datalayer.ObjectName;
import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.notificationservice.DataAccessContextNotificationFilterImpl;
import net.jalnero.smgt.notificationservice.NotificationChannel;
import net.jalnero.smgt.notificationservice.NotificationListener;
import net.jalnero.smgt.notificationservice.NotificationListenerImpl;

/**
 * @diagram DataLayerServices
 * @about Implementation of the DataAccessService interface. This class is singleton.
 * @stereotype Singleton
 */

public class DataAccessServiceImpl implements DataAccessService
{
public static LogWriter deb = LogWriter.getLogWriter("DataLayer.DataAccessServiceImpl",(byte) 10);
 private static DataAccessService  myInstance = null;

     /**
    * Field theNotificationChannel
    */
  private NotificationChannel theNotificationChannel;

  /**
   * Field clientRegistrationMap
   */
  private HashMap clientRegistrationMap;

  /**
   * Field clientContextMap
   */
  private HashMap clientContextMap;


  public static DataAccessService getInstance()
  {

   // The lock is the DataAccessService interface class, not this class.
   synchronized(net.jalnero.smgt.datalayer.DataAccessService.class)
   {
   if (myInstance == null)
    myInstance = new DataAccessServiceImpl();
   }
   return myInstance;
  }

  /**
     * @name registerClient
     * @about Registers the client
     * @param aNewClient is aNewClient
     * @return DataAccessClientId
     * @back_interaction
     */
  public DataAccessClientId registerClient(DataAccessClient aNewClient) throws
      DataLayerException
  {
    if (aNewClient == null)
    {
      throw new DataLayerException("DataAccessClient can not be null");
    }
    // containsValue scans every registered client and compares them with equals.
    if (clientRegistrationMap.containsValue(aNewClient))
    {
      throw new DataLayerException("DataAccessClient already register");
    }
    DataAccessClientId aNewClientId = new BasicClientIdImpl();
    // The key is the millisecond clock written as a decimal string.
    Object theKey = String.valueOf(System.currentTimeMillis());
    aNewClientId.setClientIdKey(theKey);
    clientRegistrationMap.put(aNewClientId, aNewClient);
    return aNewClientId;
  }

  /**
     * @name unRegisterClient
     * @about UnRegisters the registered client
     * @param theClientId is theClientId
     * @return DataAccessClient
     * @back_interaction
     */
  public DataAccessClient unRegisterClient(DataAccessClientId theClientId) throws
      DataLayerException
  {
    // A null result means the id was never registered or was already removed.
    Object theClientObject = clientRegistrationMap.remove(theClientId);
    if (theClientObject == null)
    {
      throw new DataLayerException("No DataAccessClient found");
    }
    else
    {
      return (DataAccessClient) theClientObject;
    }
  }

  /**
     * @name createContext
     * @about creates the context for a particular client from a
     *   file location or URI string and returns the identifier for that context.
     * @param theClientId is theClientId
     * @param strFileLocation is strFileLocation
     * @return DataAccessContextId
     * @back_interaction
     */
  public DataAccessContextId createContext(DataAccessClientId theClientId,
                                           String strFileLocation) throws
      DataLayerException
  {

   return createContext(theClientId, strFileLocation,null);

  }


/**
     * @name createContext
     * @about creates the context for a particular client from the given URI
     *   and returns the identifier for that context.
     * @param theClientId is theClientId
     * @param theURI is theURI
     * @return DataAccessContextId
     * @back_interaction
     */
  public DataAccessContextId createContext(DataAccessClientId theClientId,
                                           URI theURI) throws DataLayerException
  {
    return createContext(theClientId,theURI,null);
  }


public DataAccessContextId createContext(DataAccessClientId theClientId,
                                           String strFileLocation,SmgtXmlMapping mapping) throws DataLayerException
  {
    URI theURI = null;
   // A string that parses as a URI with a real scheme is used as it is. Strings with no scheme or
   // a drive-letter scheme, and strings the URI parser rejects, fall back to a file URI.
   try
   {
     theURI = new URI(strFileLocation);
     if (theURI.getScheme() == null || theURI.getScheme().length() == 1)
     {
       theURI = (new File(strFileLocation)).toURI();
     }
    // Check if valid URI is provided then forward it
   }
   catch (Exception ex)
   {
    // Provided location is probably file name
    theURI = (new File(strFileLocation)).toURI();
   }
    return createContext(theClientId,theURI,mapping);
  }
  /**
     * @name createContext
     * @about creates the context for a particular client from the given URI,
     *   using the optional mapping, and returns the identifier for that context.
     *   File URIs are added to the file watch list.
     * @param theClientId is theClientId
     * @param theURI is theURI
     * @param mapping is mapping
     * @return DataAccessContextId
     * @back_interaction
     */
public DataAccessContextId createContext(DataAccessClientId theClientId,
                                           URI theURI,SmgtXmlMapping mapping) throws DataLayerException
  {

    if (clientContextMap.containsKey(theClientId))
    {
      throw new DataLayerException("Context already created");
    }
    else
    // There is no Context Id for this client and creating
    { // a new one
      try
      {
        if (theURI.getScheme() == null)
        {
          // This exception is thrown inside the try, so the catch below logs it and rethrows it as
          // a new DataLayerException with the same message.
          throw new DataLayerException(
              "Invalid URI to URL Conversion Missing Scheme");
        }

        Hashtable env = new Hashtable();
        env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                "net.jalnero.smgt.common.xmljndi.XMLInitialContextFactory");
        // The mapping is put only when present because a Hashtable throws on a null value.
        env.put("datasource_provider_uri", theURI);
        if (mapping!=null)
        env.put("net.jalnero.smgt.dl.smgtXmlMappingObject", mapping);
        XMLInitialContextFactory myContextFactory = new XMLInitialContextFactory();
        BasicXmlContextIdImpl aNewContext = new BasicXmlContextIdImpl(
            theClientId, theURI);
       DataAccessContextNotificationFilterImpl theDataAccessFilter
             = new DataAccessContextNotificationFilterImpl(aNewContext,"*");

        XMLContext theNewXmlContext = (XMLContext) myContextFactory.
            getInitialContext(env);
        theNewXmlContext.setResourceIdentifier(theURI);
        // The id keeps its own XMLContext, and the map registers it as live. After removeContext,
        // an id that still holds its context is refused by every method.
        aNewContext.setContextId(theNewXmlContext);
        // Now the Data Access Context Id is created
        clientContextMap.put(aNewContext, theNewXmlContext);
        // Only file URIs are put on the watch list and get a notification listener. removeContext
        // tests the same condition, so the two checks must stay in step.
        if ((theURI.getScheme() != null) &&
            (theURI.getScheme().equals("file")))
         {
          FileWatcherService.getInstance().addFileToWatchList(theURI);
          theNotificationChannel.addListener(theNewXmlContext,theDataAccessFilter);
         }
        return aNewContext;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        deb.println(ex.getMessage(),ex);
      throw new DataLayerException(ex.getMessage());
      }
    }
  }

  /**
     * @name removeContext
     * @about removes the context associated with the client
     * @param theContextId is theContextId
     * @return DataAccessContextId
     * @back_interaction
     */
  public DataAccessContextId removeContext(DataAccessContextId theContextId) throws
      DataLayerException
  {
    // Removing first and then testing for null means an unknown id throws without touching the
    // watch list or the channel.
    XMLContext theContext = (XMLContext) clientContextMap.remove(theContextId);
    if (theContext == null)
    {
      throw new DataLayerException("No DataAccessContext found");
    }
    else // Found a valid Context, remove the associated File from Watcher
    {

      if (theContext.getResourceIdentifier().getScheme() != null && theContext.getResourceIdentifier().getScheme().equals("file"))
      {
        URI theCtxIdURI = theContext.getResourceIdentifier();
        FileWatcherService.getInstance().removeFileFromWatchList(theCtxIdURI);
       theNotificationChannel.removeListener(theContext);
      }

      return theContextId;

    }
  }

  /**
     * @name lookup
     * @about retrieves the data object from the data access context
     * @param theCtxId is theCtxId
     * @param theDN is theDN
     * @return SmgtObject
     */
  public SmgtObject lookup(DataAccessContextId theCtxId, ObjectName theDN) throws
      DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    // Only DN names are supported, and other ObjectName types are rejected before the cast.
    if (!( theDN instanceof DN))
    {
      throw new DataLayerException("Unsupported ObjectNameType");
    }
    // The map check above only confirms the id is still registered; the context itself is read
    // from the id, which is always a BasicXmlContextIdImpl when it came from createContext.
    XMLContext theLocalContext =
        ( (BasicXmlContextIdImpl) theCtxId).
        getXmlContext();
    SmgtObjectImpl theContainer = null;
    try
    {
      theContainer = (SmgtObjectImpl) theLocalContext.lookup((DN)theDN);
    }
    catch (Exception ex)
    {
      // Only the message of the underlying exception is carried over.
      throw new DataLayerException(ex.getMessage());
    }
    return theContainer;

  }

  /**
     * @name lookup
     * @about retrieves a list of data objects matching the specified criteria in the filter
     * @param theCtxId is theCtxId
     * @param theBaseDn is theBaseDn
     * @param theScope is theScope
     * @param theFilter is theFilter
     * @return List
     * @back_interaction
     */
  public List lookup(DataAccessContextId theCtxId, ObjectName theBaseDn,
                     Scope theScope, DataLayerFilter theFilter) throws
      DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    if (! (theBaseDn instanceof DN))
    {
      throw new DataLayerException("Unsupported ObjectNameType");
    }
    XMLContext theLocalContext =  ((BasicXmlContextIdImpl) theCtxId).
        getXmlContext();
    SkeletonDocument theSkeletonDoc = theLocalContext.
        getXmlSkeleton();
    return DataLayerUtilities.lookup(theSkeletonDoc,(DN) theBaseDn, theScope, theFilter);
  }

  /**
     * @name bind
     * @about adds a data object in the local context
     * @param theCtxId is theCtxId
     * @param theParentDN is theParentDN
     * @param theContainer is theContainer
     * @return SmgtObject
     * @back_interaction
     */
  public SmgtObject bind(DataAccessContextId theCtxId, ObjectName theParentDN,
                         SmgtObject theContainer) throws DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    if (!(theParentDN instanceof DN))
    {
      throw new DataLayerException("Unsupported ObjectNameType");
    }
    String strTheParentDN = theParentDN.toString();
    // The child DN is parent/type/name, for example parent "a/b", type "device" and name "d1" give
    // "a/b/device/d1". rebind builds the same string so its unbind targets exactly what bind
    // creates.
    String theContainerDN = (new StringBuffer()).append(strTheParentDN).append('/').
        append(theContainer.getType()).append('/').append(theContainer.getName()).toString();
    XMLContext theLocalContext = ( (BasicXmlContextIdImpl) theCtxId).
        getXmlContext();
    try
    {
      // The object is bound in the context first and then added to its parent's container list.
      // When the parent lookup returns null, only the binding is done.
      theLocalContext.bind(new UnvalidatedDN(theContainerDN), theContainer );
      SmgtObjectImpl theParentContainer = null;
      theParentContainer = (SmgtObjectImpl) theLocalContext.lookup((DN)theParentDN);
      if(theParentContainer != null)
       theParentContainer.addContainer(theContainer);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new DataLayerException(ex.getMessage());
    }
     // The result is always null.
     return null;
  }

 /**
     * @name rebind
     * @about adds the data object in the local context even if it is existing already
     * @param theCtxId is theCtxId
     * @param theParentDN is theParentDN
     * @param theContainer is theContainer
     * @return SmgtObject
     * @back_interaction
     */
  public SmgtObject rebind(DataAccessContextId theCtxId,
                           ObjectName theParentDN, SmgtObject theContainer) throws
      DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    if (! (theParentDN instanceof DN))
    {
      throw new DataLayerException("Unsupported ObjectNameType");
    }
    String strTheParentDN = theParentDN.toString();
    String theContainerDN = (new StringBuffer()).append(strTheParentDN).
        append('/').append(theContainer.getType()).append('/').append(theContainer.getName()).toString();
    try
    {
      // If unbind throws, bind is never reached and the object stays absent. Both calls check the
      // context id again.
      unbind(theCtxId, new UnvalidatedDN(theContainerDN));
      bind(theCtxId, theParentDN, theContainer);
    }
    catch (Exception ex)
    {
     ex.printStackTrace();
      throw new DataLayerException(ex.getMessage());
    }
    return null;
  }

  /**
     * @name unbind
     * @about removes a data container object from the local context
     * @param theCtxId is theCtxId
     * @param theEntryDN is theEntryDN
     * @return SmgtObject
     * @back_interaction
     */
  public SmgtObject unbind(DataAccessContextId theCtxId, ObjectName theEntryDN) throws
      DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    else // Valid Context Id found
    {
      XMLContext theLocalContext =
          ( (BasicXmlContextIdImpl) theCtxId).
          getXmlContext();
      try
      {
        // The entry DN is cast to UnvalidatedDN without a type check, so callers must pass one.
        // Any other ObjectName ends up as a DataLayerException.
        SmgtObject theSmgtObject = (SmgtObject)theLocalContext.unbind((UnvalidatedDN)theEntryDN);
        // The parent is found from the entry DN, and its container list is updated only after the
        // context unbind succeeds.
        UnvalidatedDN theParentDN = (UnvalidatedDN) ( (UnvalidatedDN) theEntryDN).getParentDN();
     SmgtObjectImpl theParentContainer = null;
     theParentContainer = (SmgtObjectImpl) theLocalContext.lookup(theParentDN);
      if(theParentContainer != null)
      theParentContainer.removeContainer(theSmgtObject);

      }
      catch (Exception ex)
      {
         ex.printStackTrace();
        throw new DataLayerException(ex.getMessage());
      }
      // The result is always null.
      return null;
    }

  }

  /**
     * @name rename
     * @about renaming is not supported; this method does nothing
     * @param theCtxId is theCtxId
     * @param oldName is oldName
     * @param newName is newName
     * @back_interaction
     */
  public void rename(DataAccessContextId theCtxId, ObjectName oldName,
                     ObjectName newName) throws DataLayerException
  {}

  /**
     * @name commit
     * @about commit all the changes in the data access context
     * @param theCtxId is theCtxId
     * @back_interaction
     */
  public void commit(DataAccessContextId theCtxId) throws DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
    {
      throw new DataLayerException("invalid Context Id");
    }
    else // Valid Context Id found
    {
      XMLContext theLocalContext =
          ( (BasicXmlContextIdImpl) theCtxId).
          getXmlContext();
      try
      {
        // Changes made through bind, rebind and unbind are written only by this call.
        theLocalContext.commit();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        throw new DataLayerException(ex.getMessage());
      }
    }
  }

  /**
     * @name getServiceName
     * @about Gets the DataService name
     * @return String
     */
  public String getServiceName()
  {
    return "DataAccessService";
  }

  /**
     * @name addListener
     * @about Adds the listener for all changes in a data access context; If the filter is null
     * all the notification events for this context are generated
     * @param theCtxId is theCtxId
     * @param listener is listener
     * @param filter is filter
     * @back_interaction
     */
  public void addListener(DataAccessContextId theCtxId,
                          NotificationListener listener, DataLayerFilter filter) throws
      DataLayerException
  {
  if (!clientContextMap.containsKey(theCtxId))
   {
    throw new DataLayerException("invalid Context Id");
   }
   else // Valid Context Id found
   {
    try
     {
      DataAccessContextNotificationFilterImpl dlCtxFilter
                = new DataAccessContextNotificationFilterImpl(theCtxId,
                    filter == null ? "*" : filter.getFilterString());
      // The listener must be a NotificationListenerImpl, otherwise the cast fails.
      theNotificationChannel.addListener((NotificationListenerImpl) listener,dlCtxFilter);
     }
     catch (FilterSyntaxError ex)
                {
                  // Only filter syntax errors are converted here. The message is prefixed with
                  // "invalid filter syntax:".
                  throw new DataLayerException(
                      new StringBuffer("invalid filter syntax:").append(ex.getMessage()).toString());
                }
   }
  }

  /**
     * @name removeListener
     * @about Removes the listener associated with a data access context
     * @param theCtxId is theCtxId
     * @param listener is listener
     * @back_interaction
     */
  public void removeListener(DataAccessContextId theCtxId,
                             NotificationListener listener) throws
      DataLayerException
  {
    if (!clientContextMap.containsKey(theCtxId))
   {
    throw new DataLayerException("invalid Context Id");
   }
      // The channel call takes only the listener, so the context id serves just as a validity
      // check.
      theNotificationChannel.removeListener(
      (NotificationListenerImpl) listener);

  }

  private final void initFields()
  {
    theNotificationChannel = null;
    clientRegistrationMap = null;
    clientContextMap = null;
  }

  private DataAccessServiceImpl()
  {
    // All fields are first reset to null and then assigned, and the notification channel is
    // fetched only once per instance.
    initFields();
    clientRegistrationMap = new HashMap();
    clientContextMap = new HashMap();
    this.theNotificationChannel = NotificationChannel.getInstance();
  }

}

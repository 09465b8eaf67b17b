package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.service.ServiceActivator;
import net.jalnero.smgt.sae.service.ServiceManager;

/**
 * A service session that keeps no router policies of its own. All instances for one user and
 * subscription name share one wrapped service session through a SharedSessionProxy, which counts
 * how many instances hold it.
 */
public class InfrastructureServiceSession
    extends ServiceSession
    implements Externalizable
{
  static final long serialVersionUID = -6131761385969292304L;

  private static final int version = 1;
  public static final String     SHARED_SESSION_PREFIX = "shared##";

  private static LogWriter traceLog =
    LogWriter.getLogWriter("InfrastructureServiceSession", (byte) 10);
  private static LogWriter errorLog =
    LogWriter.getLogWriter("InfrastructureServiceSession", (byte) 50);

  
  /**
   * the SharedSessionProxy of the ServiceSession instance, set by activateSession
   * or setWrappedServiceSession
   */
  private SharedSessionProxy  sharedSession;
  
  /**
   * a reference to the RouterSerializable of the shared session instance,
   * read when the object is de-serialized
   */
  private RouterSerializable wrappedSessionHandle;

  /**
   * creates a new instance of this class with the given session name
   *
   * @param name  name of the service session
   * @return the new service session
   */
  public ServiceSession newObject(String name)
  {
    return new InfrastructureServiceSession(name);
  }
  
  protected void activateSession()
    throws RouterException, ServiceSessionActionException
  {
    if (traceLog.isActive())
      traceLog.println("Activating InfrastructureSession "+theSessionName);
    //get the attributes of this session without the timeout and the session tag,
    //so they can be compared with the attributes of an existing shared session
    ServiceSessionAttributes nonTimeoutAttr = getAttrClone();
    // The timeout and tag are blanked so that a newly started shared session gets neither value
    // from the session that happened to start it.
    nonTimeoutAttr.setSessionTimeout(-1);
    nonTimeoutAttr.setSessionTag("");
    //sort through all the sharedServiceSessions looking for one that has the same attributes
    //as this one, in which case we snag it and use it
    boolean foundSharedSession = false;
    // The loop stops at the first reusable shared session. A candidate that needs a restart is
    // passed over, and if none is usable a new shared session is started.
    Iterator sessions = theUserSession.getServiceSessionsGivenSubscriptionName(getSubscriptionName()).iterator();
    while (sessions.hasNext() && !foundSharedSession)
    {
      ServiceSession temp = (ServiceSession) sessions.next();
      // A session that wraps another is unwrapped, so the check below sees the inner
      // InfrastructureServiceSession.
      if (temp.getWrappedServiceSession() != null)
      {
        temp = temp.getWrappedServiceSession();
      }
      if (temp instanceof InfrastructureServiceSession)
      {
        // Any candidate whose attributes differ fails the whole activation, even if a later
        // candidate would match. A second shared session is never started beside a mismatching
        // one.
        if (attributesMatch(nonTimeoutAttr, ((InfrastructureServiceSession) temp ).getSharedSession().getAttrClone()))
        {
          // reuse the shared session unless it needs to be restarted
            SharedSessionProxy aSharedSession = ((InfrastructureServiceSession) temp).getSharedSession();
            if (!aSharedSession.needRestartService())
            {
              //reuse the existing shared service
              this.sharedSession = aSharedSession;
              foundSharedSession = true;
              if (traceLog.isActive())
              {
                traceLog.println("Found the shared ServiceSession for InfrastructureServiceSession "
                                 + theQualifiedSessionName);
              }
            }
          }
        else
        {
          throw new ServiceSessionActionException(
            "Activation Parameters do not match existing shared ServiceSession\r\n" +
            "Activation of InfrastructureSession [" +
            theQualifiedSessionName + "] for user " + theUserSession.getLoginName() +
            " Failed", 0);
        }
      }
    }
 if (!foundSharedSession)
   {
     if (traceLog.isActive())
     {
       traceLog.println("Shared ServiceSession needs to be created for InfrastructureServiceSession "
                        + theSessionName);
     }
    //no usable shared session was found, so create one through the serviceActivator,
    //wrap it in a proxy and activate it as a wrapped session
      String sharedServiceName =getSharedServiceName();
    if (traceLog.isActive()) {
      traceLog.println("SharedService Name is : "+sharedServiceName);
    }

     // This check comes before any session is created, so a missing sharedServiceRef leaves
     // nothing to clean up.
     if (sharedServiceName == null) {
       throw new ServiceSessionActionException("Activation failed because no shared Service name was specified", 0);
     }
      ServiceActivator serviceActivator =  ServiceActivator.getInstance();
      ServiceSession sharedService = serviceActivator.newSession(sharedServiceName,theUserSession);
      // The null test below is there because the newly created session may be null when the
      // service is unavailable. The log then names the service instead.
      if (!serviceActivator.isAvailable(sharedServiceName,theUserSession)) {
        if (sharedService!=null)
          errorLog.println("Start service aborted: the service session "
                            +sharedService.getQualifiedSessionName()+" is not available for user "
                            +theUserSession.getLoginName());
        else
          errorLog.println("Start service aborted: the service session "
                            +sharedServiceName+" is not available for user "
                            +theUserSession.getLoginName());

        throw new RouterException("The service session "+sharedServiceName+
                                  "is not available for user "+theUserSession.getLoginName());
         }

      sharedSession = new SharedSessionProxy(sharedService);

      if (sharedSession == null)
      {
        throw new ServiceSessionActionException("shared Serivce Session Creation failed", 0);
      }
      if (traceLog.isActive())
         {
           traceLog.println("serviceActivator has created the shared service session");
         }
      // The shared session runs without a license of its own and is marked as wrapped.
      sharedSession.setLicenseRequired(false);
      sharedSession.setWrapped(true);
      // For example, subscription "video" gives the shared session name "shared##video".
      String sharedSessionName = SHARED_SESSION_PREFIX+getSubscriptionName();
      try
      {
        sharedSession.activate(theUserSession, nonTimeoutAttr, sharedSessionName, sharedSession);
      }
      catch (ServiceSessionStateException exp)
      {
        throw new ServiceSessionActionException(
          "shared Service Session Activation Failed\r\n" +
          "  Activation of InfrastructureSession [" +
          theQualifiedSessionName + "] for user " + theUserSession.getLoginName() +
          " Failed Exception caught: " + exp.getMessage(), 0);
      }
      catch (ServiceSessionConfigException exp)
      {
        throw new ServiceSessionActionException(
          "shared Service Session Activation Failed\r\n" +
          "  Activation of InfrastructureSession [" +
          theQualifiedSessionName + "] for user " + theUserSession.getLoginName() +
          " Failed Exception caught: " + exp.getMessage(), 0);
      }
    }
    // Both the reuse path and the create path count this session as one more holder.
    // deactivateSession takes the count back down and stops the shared session at zero.
    sharedSession.incrementRefCount();
    // save state
    try
    {
      // The state is stored only after the shared session is found or started and its count has
      // been raised.
      theStateHandle = getRouterDriver().storeState(getOpaqueState(), null);
    }
    catch (RouterException exp)
    {
      LogWriter theLog = errorLog;
      // Error code 9 is logged at trace level instead of error level. The exception is rethrown in
      // both cases.
      if (exp.getErrorCode() == 9)
      {
        theLog = traceLog;
      }
      theLog.println("Failed to save infrastructure service session state [" +
                            theQualifiedSessionName + "] for user " +
                            theUserSession.getLoginName() +
                            " in the router driver before start activating shared sessions: " +
                            exp);
      if ((sharedSession.decrementRefCount() == 0) && !sharedSession.isZombie())
      {
        try
        {
          sharedSession.deactivate(12);
        }
        catch (Exception deactExp)
        {
          errorLog.println("Failed to deactivate the shared service session for [" +
                            theQualifiedSessionName + "]: " + deactExp);
        }
      }
      throw exp;
    }
  }
  
  /**
   * True if the superclass reports a change, or if the changed service is the shared service this
   * session uses.
   */
  public boolean isAffectedByServiceChange(String serviceName)
  {
    boolean res = false;
    if (super.isAffectedByServiceChange(serviceName))
    {
      res = true;
    }
    else if (serviceName != null && serviceName.equals(getSharedServiceName()))
    {
      res = true;
    }
    return res;
  }

  /**
   * Compares the interim time, bandwidths, volume quota, subscription
   * user name and substitutions of the two attribute sets.
   *
   * @param attr1 first attributes to compare
   * @param attr2 second attributes to compare
   *
   * @return true if all compared attributes are equal, else false
   */
  private final boolean attributesMatch(ServiceSessionAttributes attr1, ServiceSessionAttributes attr2)
  {
	  // The fields are put into two lists in the same fixed order, so List.equals compares them
	  // field by field with null-aware equality.
	  boolean ret = false;

	  ArrayList<Object> values1 = new ArrayList<Object>();
	  ArrayList<Object> values2 = new ArrayList<Object>();

	  values1.add( new Integer( attr1.getInterimTime() ) );
	  values1.add( new Integer( attr1.getUpStreamBandwidth() ) );
	  values1.add( new Integer( attr1.getDownStreamBandwidth() ) );
	  values1.add( attr1.getSessionVolumeQuota() );      //already an Object
	  values1.add( attr1.getSubscriptionUsername() );    //already an Object

	  HashSet<String> setOfSubstitutions1 = null;

	  // Substitutions are compared as sets of their toString values, so order and duplicates don't
	  // count: [a, b] matches [b, a, a]. A null list and an empty list both become null and match
	  // each other.
	  if ( attr1.getSubstitutions()== null || attr1.getSubstitutions().isEmpty() )
		  ;//nothing
	  else
	  {
		  setOfSubstitutions1 = new HashSet<String>();

		  Iterator i = attr1.getSubstitutions().iterator();
		  while ( i.hasNext() )
			  setOfSubstitutions1.add(i.next().toString());
	  }

	  values1.add( setOfSubstitutions1 );  //already an Object

	  //now do the same thing for the second object

	  values2.add( new Integer( attr2.getInterimTime() ) );
	  values2.add( new Integer( attr2.getUpStreamBandwidth() ) );
	  values2.add( new Integer( attr2.getDownStreamBandwidth() ) );
	  values2.add( attr2.getSessionVolumeQuota() );
	  values2.add( attr2.getSubscriptionUsername() );

	  HashSet<String> setOfSubstitutions2 = null;

	  if ( attr2.getSubstitutions() == null || attr2.getSubstitutions().isEmpty() )
		  ;//nothing
	  else
	  {
		  setOfSubstitutions2 = new HashSet<String>();

		  Iterator i = attr2.getSubstitutions().iterator();
		  while ( i.hasNext() )
			  setOfSubstitutions2.add( i.next().toString() );
	  }

	  values2.add( setOfSubstitutions2 );


	  if (values1.equals(values2))
		  ret = true;


	  if ( traceLog.isActive() && !ret)
	  {
		  // These names must stay in the order the values were added above, because index i picks
		  // the name.
		  String [] nameHelper =
		  {
			  "interimTime", "upStreamBandwidth", "downStreamBandwidth",
			  "SessionVolumeQuota", "SubscriptionUserName", "Substitutions"
		  };

		  String mismatch = "";
		  for (int i = 0; i < values1.size(); i++)
		  {
			  if (values1.get(i) ==  null)
			  {
				  if (values2.get(i) != null)
				  {
					  mismatch += ( ' ' + nameHelper[i] );
				  }
			  }
			  else
			  {
				  if (!values1.get(i).equals(values2.get(i)))
				  {
					  mismatch += ( ' ' +  nameHelper[i] );
				  }
			  }
		  }

		  traceLog.println("The following attributes did not match: " + mismatch);
	  }
	  return ret;
  }
  
  protected AccountingData2 modifySession(boolean statsUpdate)
    throws RouterException, ServiceSessionActionException
  {
    // Modification is always refused, with code 2.
    throw new ServiceSessionActionException("modifySession is unsupported for the " +
                                            "InfrastructureServiceSession", 2);
  }
  
  /**
   * Drops this session's hold on the shared session. Reports only how long this session itself was
   * active.
   */
  protected SessionAccountingState deactivateSession(boolean deleted)
    throws RouterException, ServiceSessionActionException
  {
    if (traceLog.isActive())
    {
      traceLog.println("Deactivating InfrastructureServiceSession "+theSessionName);
    }

    boolean reloadService = false;
    
    if (reactivating)
    {
      // See if the shared service session needs to be restarted
      if (sharedSession.needRestartService())
      {
        reloadService = true;
      }
    }
    
    // The decrement is on the left so it always runs. With the operands swapped, a pending restart
    // would skip the decrement. The shared session is stopped when the count reaches zero, or
    // during reactivation when it needs a restart.
    if ((sharedSession.decrementRefCount() == 0) || reloadService)
    {
      {
        // A zombie shared session is left as it is.
        if (sharedSession.isZombie())
        {
          //do nothing for a zombie session
        }
        else
        {
          //Deactivate the shared session as it is no longer referenced
          if (traceLog.isActive())
          {
            traceLog.println("Deactivating the shared service session from InfrastructuresSerivceSession: "
                             +theSessionName);
          }
          sharedSession.deactivate(12);
        }
      }
    }
    
    // No router counters exist for this session, so the only figure reported is the elapsed time
    // in milliseconds.
    AccountingData2 res = new AccountingData2();
    //Return the time the session alone has been active
    res.setTimeActivated(System.currentTimeMillis() - getStartTime());
    
    return new SessionAccountingState(res, true);
  }

  protected RouterSerializable getWrappedSessionHandle()
  {
    return wrappedSessionHandle;
  }
  
  protected void setWrappedServiceSession(ServiceSession session)
  {
    // The proxy is looked up per virtual router. The count is raised only if a proxy is found.
    // Otherwise sharedSession stays null, and writeExternal will then throw.
    sharedSession = SharedSessionProxy.getProxy(session, getUserSession().getUcc().getVirtualRouterName());
    if (sharedSession != null)
    {
      sharedSession.incrementRefCount();
    }
  }
  
  /**
   * A restart is needed if sspType is no longer "Infrastructure" (any case), if sharedServiceRef
   * names a different service, or if the shared session itself needs a restart. With no shared
   * session, only the type is checked.
   */
  public boolean needRestartService()
  {
    boolean res = false;
    
    String sssType = (String)getService().getFieldByScopes("sspType", theUserSession.getScopes());
    if (!"Infrastructure".equalsIgnoreCase(sssType))
    {
      if (traceLog.isActive())
      {
        traceLog.println("service session [" + theQualifiedSessionName + "] for user " + 
                         theUserSession.getLoginName() + " needs to be restarted because " + 
                         "the service type has changed.");
      }
      res = true;
    }
    else
    {   
      if (sharedSession != null)
      {
        // Check if the shared session is the same as the one defined in the SSS
        String sSSName = (String)ServiceManager.getLoadedServiceManager().getService(getServiceName()).
          getFieldByScopes("sharedServiceRef", theUserSession.getScopes());
        if (!sharedSession.getService().getName().equals(sSSName))
        {
          if (traceLog.isActive())
          {
            traceLog.println("service session " + theSessionName + 
                             "needs to be restarted because the sharedServiceRef has changed");
          }
          res = true;
        }
        else
        {
          res = sharedSession.needRestartService();
          if (res && traceLog.isActive())
          {
            traceLog.println("service session " + theSessionName + 
                             "needs to be restarted because the shared Service needs to be restarted");
          }
        }
      }
    }
    
    return res;
  }

  protected AccountingData2 getRawAccountingData()
    throws RouterException
  {
    // Return the session time instead of calling the router
    AccountingData2 res = new AccountingData2();
    
    // The router is not called. The value is the number of milliseconds since this session
    // started.
    res.setTimeActivated(System.currentTimeMillis() - getStartTime());
    
    return res;
  }

  protected void postInit(ServiceSession inSession)
  {
    super.postInit(inSession);
    // sharedSession must already be set by activateSession or setWrappedServiceSession.
    sharedSession.postInit(sharedSession);
  }
  
  public SharedSessionProxy getSharedSession()
  {
    return sharedSession;
  }
  
  public String getSharedServiceName()
  {
    // The running shared session's service takes precedence, so the name stays the one in use even
    // after sharedServiceRef is changed.
    String res = null;
    
    if (sharedSession != null)
    {
      res = sharedSession.getService().getName();
    }
    else
    {
      res = (String)getService().getFieldByScopes("sharedServiceRef", theUserSession.getScopes());
    }
    
    return res;
  }
  
  //
  // External serializable methods implementation
  //
  public void writeExternal(ObjectOutput output)
    throws IOException
  { 
    // Layout after the superclass fields: an int version, an int length, then that many bytes
    // holding the shared session's state handle. Only the handle is saved, not the proxy or its
    // count.
    super.writeExternal(output);

    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    ObjectOutput oos = new OptimizedObjectOutputStream(tmp);
    
    //the ref count of the shared session decides whether the shared service is shut down,
    //so we just need to hold a reference to the shared service so that we can retrieve it
    if (sharedSession != null)
    {
      oos.writeObject(sharedSession.getStateHandle());
      oos.close();
    }
    else
    {

      // The superclass fields have already been written when this is thrown.
      throw new AssertionError
        ("while trying to writeExternal in the InfrastructureServiceSession the sharedSession was found to be null: "+theQualifiedSessionName);
    }
    
    output.writeInt(version);
    output.writeInt(tmp.size());
    output.write(tmp.toByteArray());
  }
  
  public void readExternal(ObjectInput objectInput)
    throws IOException,
           ClassNotFoundException
  {
    super.readExternal(objectInput);
    // Reads the layout written by writeExternal. The block is read whole by its length, so
    // anything after the handle in it is skipped. A version below 1 reads nothing from the block.
    int theVersion = objectInput.readInt();
    
    byte[] data = new byte[objectInput.readInt()];
    objectInput.readFully(data);
    ObjectInput oos  = new OptimizedObjectInputStream(new ByteArrayInputStream(data));
    if (theVersion >= 1)
    {
      // Only the handle is kept here; the proxy is not restored by this method.
      wrappedSessionHandle = (RouterSerializable)oos.readObject();
    }
  }
  
  /** 
   * Adds the XML representation of the Service Session,
   * including the name of the Shared Service.
   */
  public synchronized void toXML(SAEObjectXMLHelper theHelper, String theType)
  {    
    super.toXML(theHelper, theType);
    // Add the name of the Shared Service to this session's entry
    List sessions = theHelper.getContent("Service Session");
    String subName, sssName;
    HashMap sess;

    Iterator it = sessions.iterator();
    while (it.hasNext())
    {
      sess = (HashMap) it.next();
      subName = (String) sess.get("Subscription Name");
      sssName = (String) sess.get("Session Name");
      if (subName.equals(this.getSubscriptionName()) &&
          sssName.equals(this.getSessionName()))
      {
        sess.put("Shared Service Name", getSharedServiceName());
        break;
      }
    }
  }
  
  public void discarded()
  {
    // Forwarded to the shared session, which must be set.
    sharedSession.discarded();
  }
  
  public void setReactivating(boolean isReactivating)
  {
    super.setReactivating(isReactivating);
    // The shared session follows this session's reactivating flag.
    sharedSession.setReactivating(isReactivating);
  }
  
  /**
   * default constructor
   */
  public InfrastructureServiceSession()
  {
  }
  
  /**
   * constructor that is used to create the session instance
   *
   * @param name - the name of the new session
   */
  private InfrastructureServiceSession(String name)
  {
    super(name);
  }
}

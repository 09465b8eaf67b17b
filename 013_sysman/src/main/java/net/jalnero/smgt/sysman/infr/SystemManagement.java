package net.jalnero.smgt.sysman.infr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import net.jalnero.smgt.sysman.mi.MINotificationImpl;
import net.jalnero.smgt.sysman.mi.ManagementInterface;
import net.jalnero.smgt.sysman.mi.ManagementInterfaceHelper;
import net.jalnero.smgt.sysman.mi.Notification;
import net.jalnero.smgt.sysman.mi.OperationFailed;
import net.jalnero.smgt.sysman.mi.SMAgent;
import net.jalnero.smgt.sysman.mi.SMAgentHelper;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

/**
 * Process-wide entry point: static methods delegate to the single instance, created by the first
 * initialize call that gets past the null checks, and keep the servant map shared across all
 * callers.
 */
public final class SystemManagement 
{
public static String revisionHeader = "$Id: SystemManagement.java,v 1.5 2001/03/20 15:58:59 devuser Exp $";

    // Temporarily stores MIs and their notifications that arrive
    // before the infrastructure is initialised.
    private static Vector registerData = new Vector();
    /**
     * Keyed by servant, so only the last notification sent before initialization is kept for each
     * MI; earlier ones are overwritten.
     */
    private static Hashtable notifyData = new Hashtable();

    /**
     * Default properties
     */
    private static Properties defaultProps;

    /**
     * Directory property to specify where the application IORs should be published
     */
    public static final String PROP_IORFOLDER = "sysman.iordirectory";
    
    /**
     * Controls whether all managed objects are automatically unregistered 
     * when the JVM shuts down
     */
    public static final String PROP_AUTOUNREGMI = "sysman.AutoUnregMI";

    /**
     * Default IOR storage dir
     */
    public static final String DEFAULTIORFOLDER = "/opt/UMC/agent/var/";	
    /**
     * Default value for auto unregister managed objects
     */
    private static String DEFAULTAUTOUNREGMI = "true";
   
    /**
     * Name of SMAgent object
     */
    public static final String AgentIORFileName = "smagent"; 

    private static String agentRegistryPath = DEFAULTIORFOLDER;
    
    static final String IORExt = new String(".ior");

    /**
     * Non-null from the moment initialize passes its argument checks, unless its root POA steps
     * fail.
     */
    static SystemManagement instance=null;
    private static Map miMap;
   
    private final String componentName;
    private SMAgent agent;
    private ORB orb;
    private POA rootPOA;

    static
    {
       defaultProps = new Properties();
       defaultProps.setProperty(PROP_IORFOLDER,DEFAULTIORFOLDER);
       defaultProps.setProperty(PROP_AUTOUNREGMI,DEFAULTAUTOUNREGMI);
       miMap=new HashMap();
    }

    /**
     * Initialize the system management infrastructure. Need to be called at the beginning of the 
     * calling application initialization. Initialization can be called only once. Any successive
     * calls will have no effect.
     *
     * Format and default values for known properties:
     * sysman.iordirectory=/opt/UMC/agent/var/
     * sysman.AutoUnregMI=true
     * 
     * Property description:
     * sysman.iordirectory: Directory property to specify where the application IORs should be published.
     * sysman.AutoUnregMI: Controls whether all managed objects are automatically unregistered 
     * when the JVM shuts down.
     *
     * @param orb The CORBA ORB the applications uses
     * @param compName The name of the application using the infrastructure
     */
    public static final void initialize(ORB orb, String compName) throws SystemManagementException
    {
       initialize(orb,compName,new Properties());
    }

    public static final void initialize(ORB orb, String compName, Properties props) throws SystemManagementException
    {
      // These settings are applied before the already-initialized check, so a repeated initialize
      // call still replaces the IOR directory used by readIOR.
      agentRegistryPath = getProperty(props,defaultProps,PROP_IORFOLDER);
      // Ensures a trailing slash because file paths are built by plain concatenation, e.g.
      // "/tmp/ior" becomes "/tmp/ior/". An empty directory value makes charAt throw
      // StringIndexOutOfBoundsException.
      if (agentRegistryPath.charAt(agentRegistryPath.length()-1)!='/')
      	agentRegistryPath = new StringBuffer().append(agentRegistryPath).append('/').toString();
      	
      InfrTrace.info(new StringBuffer("SYSMAN-IOR DIRECTORY is set to ").append(agentRegistryPath).toString());
      // Any value other than "true", in any letter case, turns auto-unregistration off.
      boolean autoUnregMI = Boolean.valueOf(getProperty(props,defaultProps,PROP_AUTOUNREGMI)).booleanValue();
      InfrTrace.info(new StringBuffer("Auto unregisterMI when JVM shutdown is set to ").append(autoUnregMI).toString());
      Servant cachedMI;

      if (instance != null)
      {
         InfrTrace.info(new StringBuffer("The infrastructure is already initialized for component ").append(instance.componentName).toString());
         return;
      }

      if (compName==null)
      {
        InfrTrace.error("Component name is null");
        throw new SystemManagementException(SystemManagementException.ERR_APP_NAME_NULL);
      }

      if (orb==null)
      {
        InfrTrace.error("ORB is null");
        throw new SystemManagementException(SystemManagementException.ERR_ORB_NULL);
       }

      InfrTrace.debug(new StringBuffer("Initializing in-process infrastructure for ").append(compName).toString());

      // Assigned before the POA and IOR steps. If the POA steps fail, it is cleared so a later
      // initialize call can retry; if only storing the IOR fails, instance stays set and later
      // initialize calls return at the check above.
      instance = new SystemManagement(orb, compName);

      String iorStr = null;

      try
      {
        instance.rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA")); 
        InProcessImpl servant = new InProcessImpl();
        // The servant is activated before the POA manager so that the reference exported below can
        // serve requests as soon as it is published.
        instance.rootPOA.activate_object(servant);
        instance.rootPOA.the_POAManager().activate();
        iorStr = orb.object_to_string(instance.rootPOA.servant_to_reference(servant));
      }
      catch (SystemException e)
      {
        InfrTrace.error(new StringBuffer("Cannot register the servant ").append(compName).toString());
        InfrTrace.error(e);
        e.printStackTrace();
        instance = null;
      }
      catch (Exception e)
      {
        InfrTrace.error(new StringBuffer("Unexpected exception: ").append(e).toString());
        instance = null;
      }

      // iorStr is still null if any POA step threw, because those exceptions are only logged.
      if ((iorStr==null) || !storeIOR(agentRegistryPath,compName,iorStr))
      {
        InfrTrace.error("Cannot store IOR");
        throw new SystemManagementException(SystemManagementException.ERR_IOR_STORE);
      }

      if(autoUnregMI)
      {
        //Add a hook to shutdown of the application
        // If adding the hook fails, catch the exception
        // and still assume it worked
        try
        {
          // addShutdownHook throws IllegalStateException if the JVM is already shutting down; that
          // case is ignored.
          Runtime.getRuntime().addShutdownHook(new ShutdownHook());
        }
        catch (Exception e)
        {
        }
      }

      // register all cached MIs
      for (int i=0; i< registerData.size(); i++)
      {
        cachedMI = (Servant) registerData.get(i);
        InfrTrace.debug(new StringBuffer("Registering a CACHED MI:").append(cachedMI).toString());
        try
        {
          // Now that instance is set, register dispatches instead of caching. The same servant
          // cached twice fails with ERR_MI_ALREADY_REGISTERED, which is logged at debug level
          // only.
          register(cachedMI);
        }
        catch(SystemManagementException sme)
        {
          if (sme.errorCode != SystemManagementException.ERR_MI_ALREADY_REGISTERED)
          {
            InfrTrace.error(new StringBuffer("Failed to registered cached MI:").append(cachedMI).append(':').append(sme).toString());
          }
          else
          {
            InfrTrace.debug(new StringBuffer("Attempt to re-register MI: ").append(cachedMI).append(" ignored..").toString());
          }
        }
      catch(Exception ex)
          {
          	InfrTrace.error(new StringBuffer("Error").append(ex).toString());
          }
      }

      // Send all notifications
      Enumeration keys = notifyData.keys();
      InfrTrace.debug(new StringBuffer("NOTIFY DATA:").append(notifyData.toString()).toString());
      while (keys.hasMoreElements())
      {
        cachedMI = (Servant) keys.nextElement();
        MINotificationImpl trap = (MINotificationImpl)notifyData.get(cachedMI);
        try
        {
            InfrTrace.debug(new StringBuffer("Late Notification..:").append(cachedMI).append(':').append(trap).toString());
            notify(cachedMI, trap);
        }
        catch(Exception ex)
        {
           InfrTrace.error(new StringBuffer("Error").append(ex).toString());
         }
      }
    }
   
    /**
     * props may be null. A property set to an empty string is not null, so it overrides the
     * default.
     */
    private static final String getProperty(Properties props, Properties theDefaultProps, String propName)
    {
        String value=null;

        if (props!=null)
          value=props.getProperty(propName);

        if (value==null)
          return theDefaultProps.getProperty(propName);
        else
           return value;
    }

    /* Each MIs should unregister. However, in case other UMC compenent forget */
    /* to unregister, the ShutdownHook will ensure everything is unregistered. */
    /* The instance of this class is registered as the shutdown hook at initialize() time */
    static class ShutdownHook extends Thread {
        public void run() {
            try {
                if (instance != null) {
                    instance.unregisterAllMI();
                }
            }
            catch (Exception e) {
            }

        }
        public ShutdownHook() {
            setName("SYSMAN shutdownhook");
        }
    }

    /* Storing MIs with pointer to the remote object */ 
    static final class Pair {
        public final ManagementInterface corbaRef;
        private short index;

        public final short getIndex() {
            return index;
        }

        public final void setIndex(short newIndex) {
            index = newIndex;
        }

        public final String toString() {
            return new StringBuffer("\nmi:").append(index).append("\ncorbaRef:").append(corbaRef).toString();
        }
        public Pair(ManagementInterface mi, short anIndex) {
            corbaRef = mi;
            index = anIndex;
        }

    }

    /*
     * Registers the MI passed into the SystemManagement Infrastructure.
     * 
     * The Managed Object name will be picked from ManagementInterface.getClassName()
     * 
     * If the infrastructure is not initialized yet, the MI is cached and registered
     * during initialization.
     * 
     * If the connection to the agent is terminated it will be re-initialized upon
     * next call to this method.
     * 
     * @param mi a management interface associated with the Managed Object
     */
    public static final synchronized void register(Servant mi) 
            throws Exception
    {
    	// Before initialization the servant is queued and the call still throws
    	// ERR_NOT_INITIALIZED, so callers must treat that code as "deferred" and not as
    	// "rejected".
    	if (instance == null)
    	{
    	    /* Controller is not up, store data for registration as soon as connected up */
    	    if (mi != null)
            {
                registerData.add(mi);
            }
            else System.err.println("register::Management interface is null");

    		throw new SystemManagementException(SystemManagementException.ERR_NOT_INITIALIZED);
    	}
    	
		if (mi==null)
		{
		  InfrTrace.error("Management interface is null");
		  throw new SystemManagementException(SystemManagementException.ERR_MI_NULL);
		}

		/* Dispatch */
		instance.registerMI(mi);
    }

    public static final synchronized void unregister(Servant mi) 
            throws Exception
    {
    	if (instance == null)
    	{
        	System.err.println("unregister():System management infrastructure is not initialized");
            throw new SystemManagementException(SystemManagementException.ERR_NOT_INITIALIZED);
        }
    	
		if (mi==null)
		{
		  InfrTrace.error("Management interface is null");
		  throw new SystemManagementException(SystemManagementException.ERR_MI_NULL);
		}

		/* Dispatch */
		instance.unregisterMI(mi);
    }
    
    
    /**
     * unregister all MIs
     */
    public static final synchronized void unregisterAll() 
    throws Exception
    {
        // Iterates a copy because unregister removes entries from miMap; iterating miMap itself
        // would throw ConcurrentModificationException.
        Map tmpMap = (Map)((HashMap)miMap).clone();
        Set    keys = tmpMap.keySet();
        Iterator iter = keys.iterator(); 
        while(iter.hasNext())
        {
            Servant mi = (Servant)iter.next();
            unregister(mi);
        }
    }
    
    /**
     * Compares references by identity, not equals, and returns null when no entry holds this
     * reference. Not synchronized, unlike the methods that change miMap.
     */
    public static final Servant findServant(ManagementInterface mi)
    {
    	Map.Entry me;
    	Servant keyServant;
    	Pair keyPair;

    	Set set = miMap.entrySet();
    	for (Iterator iter = set.iterator(); iter.hasNext();) 
    	{
    	  me = (Map.Entry) iter.next();
    	  keyServant = (Servant) me.getKey();
    	  keyPair    = (Pair) me.getValue();
   
    	  if(keyPair.corbaRef==mi)
    	  	return keyServant;
    	}
    	return null;
    }

    /*
     * Sends a Notification for the given MI to the agent.
     * 
     * If the infrastructure is not initialized yet, the notification is cached
     * and sent during initialization.
     * 
     * If the connection to the agent is terminated it will be re-initialized upon
     * next call to this method.
     *  
     * @param mi the servant of the management interface
     * @param trap a notification to be reported to the agent
     */
    public static final synchronized void notify(Servant mi, Notification trap) 
            throws Exception
    {
     	if (instance == null)
      	{
             /* Controller is not up, store data for registration as soon as connected up */
     	     if (mi != null)
            {
                // The cast rejects any Notification that is not an MINotificationImpl with
                // ClassCastException. Hashtable.put throws NullPointerException for a null trap.
                notifyData.put(mi,(MINotificationImpl)trap);
            }
            else System.err.println("notify::Management interface is null");

      	    throw new SystemManagementException(SystemManagementException.ERR_NOT_INITIALIZED);
       	}
     	
 		if (mi==null)
 		{
 		  InfrTrace.error("Management interface is null");
 		  throw new SystemManagementException(SystemManagementException.ERR_MI_NULL);
 		}

 		/* Dispatch */
 		instance.sendNotification(mi, (MINotificationImpl)trap);
    }

    /**
     * Force re-registration of all currently known MIs
     */
    final static synchronized void registerAll() {

        if (instance == null) {
            InfrTrace.debug.println("Received registerAll request from SMAgent. System management infrastructure is not initialized");
            return ;
        }

        // bindToSMAgent always drops the current reference and re-reads the agent IOR file, so
        // re-registration targets the agent named there now.
        if (instance.bindToSMAgent()) {

            if (InfrTrace.debug.isActive()) {
                InfrTrace.debug.println(new StringBuffer("Received registerAll request from SMAgent. Will register all ").append(miMap.size()).append(" MIs").toString());
            }

            /* Iterate over all instrumented objects and force reregistration */
            for (Iterator iter = miMap.entrySet().iterator(); iter.hasNext();) {

                Map.Entry entry = (Map.Entry)iter.next();
                Pair pair = (Pair)entry.getValue();

                if (InfrTrace.debug.isActive()) {
                    InfrTrace.debug.println(new StringBuffer("Re-registering MI ").append(entry.getKey()).toString());
                }

                try {
                    // A null servant tells performRegistration the MI is already active in the
                    // POA. The first failure aborts the loop, leaving later MIs with their old
                    // index.
                    pair.setIndex(instance.performRegistration(pair.corbaRef, null));
                }
                catch (Exception e) {
                    throw new RuntimeException("Failed to register a MI in response to registerAll", e);
                }

            }

            InfrTrace.debug.println("registerAll is done");

        }
        else {

            InfrTrace.debug.println("Received registerAll request from SMAgent but failed connecting to SMAgent");
            throw new RuntimeException("Cannot connect to smagent");

        }

    }

    
    /*
     * A debugging aid that returns a multi-line string representation
     * of the map: Servant => Pair(corbaRef, index)
     */
    public static final String outputMap()
    {
    	Map.Entry me;
    	Pair mipair;
    	Object keyobject;
    	String temp = "";

    	Set set = miMap.entrySet();
    	for (Iterator iter = set.iterator(); iter.hasNext();) 
    	{
    	  me        = (Map.Entry) iter.next();
    	  keyobject = me.getKey();
    	  mipair    = (Pair) me.getValue();
    	  
    	  temp += "\nKEY:"+keyobject.toString()+"VALUE:"+mipair.toString();
    	}
    	return temp;
    }

    /* ------------------------------------------------------------------------------------------- */
    protected final void unregisterAllMI() throws Exception 
    {
        unregisterAll();
    }
    /* ------------------------------------------------------------------------------------------- */
    /*
     * Performs registration of a new MI with the remote agent
     * 
     * @param mi - CORBA reference to management interface
     * @param serv - servant reference to management interface. The servant trough this reference 
     *               must be registered with POA prior to calling this method. If the servant reference
     *               is null, then the infrastructure assumes that the MI is already registered with
     *               POA
     * @return corba index for the new MI
     */
    private final short performRegistration(ManagementInterface mi, Servant serv) throws Exception
    {
      // Only a successful agent call returns; both failure kinds are rethrown to the caller.
      short index=0;

      try
      {
        index = agent.registerMI(componentName,
                                 mi.getClassName(),
                                 mi);
      }
      catch(SystemException e)
      {
        InfrTrace.error(new StringBuffer("MI registration failed. Could not connect to SMAgent due to CORBA exception: ").append(e).toString());

        // A CORBA system failure marks the link as dead, so the next operation rebinds through
        // connectionUp.
        setConnectionDown();
        throw e; 
      }
      
      catch(OperationFailed e)
      {
        InfrTrace.error("SM Agent does not accept MI registration");
        throw e;
      }
      return index;
    }

    /* ----------------------------------------------------------------------------------- */
    private final void registerMI(Servant mi) throws Exception
    {
      // An MI counts as registered once it is in miMap, even if the agent never accepted it.
      if (miMap.containsKey(mi))
      {
        InfrTrace.error(new StringBuffer("MI ").append(mi.toString()).append(" is already registered").toString());
        throw new SystemManagementException(SystemManagementException.ERR_MI_ALREADY_REGISTERED);
      } 

      InfrTrace.debug(new StringBuffer("Registering MI ").append(mi.toString()).append(" for component ").append(componentName).toString());
 
      // first register with POA
      ManagementInterface corbaRef = null;

      try
      {
        // If activation fails, the failure is rethrown and the MI is not stored.
        corbaRef = ManagementInterfaceHelper.narrow(rootPOA.id_to_reference(rootPOA.activate_object(mi)));
      }
      catch (WrongPolicy e)
      {
        InfrTrace.error("cannot register a servant");
        throw e;
      }
      catch (ServantAlreadyActive e)
      {
        InfrTrace.error("cannot activate a servant, already active");
        throw e;
      }
      catch (ObjectNotActive e)
      {
        InfrTrace.error("cannot get a CORBA reference, servant is not active");
        throw e;
      }

      // Stays 0 when the agent is down or rejects the MI; registerAll later replaces it with a
      // real index.
      short index=0;

      if (!connectionUp())
      {
        InfrTrace.warning("communication to the agent is down");
      }
      else
      {
        try
        {
          index=performRegistration(corbaRef, mi);
        }
        catch (Exception e)
        {
          // some trouble with registering this MI, it stays in the map and can be re-registered later
        }
      }
      // Stored whatever the agent outcome, so the MI is known locally and can be re-registered by
      // registerAll.
      miMap.put(mi, new Pair(corbaRef, index));
    }

    /* --------------------------------------------------------------------------------------------------------- */
    private final void unregisterMI(Servant mi) throws Exception
    {
      InfrTrace.debug(new StringBuffer("Unregistering MI ").append(mi.toString()).append(" for component ").append(componentName).toString());
      
      // An unknown servant returns quietly, which makes repeated unregistration harmless.
      if (!miMap.containsKey(mi))
      {
        InfrTrace.info(new StringBuffer("MI ").append(mi.toString()).append(" for component ").append(componentName).append(" is not found in registration list. It might have been unregistered.").toString());
        return;
      }
      
      if (!connectionUp())
      {
        InfrTrace.warning("Communication to the agent is down");
      }
      else
      {
        Pair pair = (Pair)miMap.get(mi);

        try
        {
          // The agent identifies the MI by component name, class name and the index it returned at
          // registration.
          agent.unregisterMI(componentName, pair.corbaRef.getClassName(), pair.getIndex());
        }
        catch(SystemException e)
        {
          InfrTrace.error(new StringBuffer("MI unregistration failed. Could not connect to SMAgent due to CORBA exception: ").append(e).toString());

          setConnectionDown();
        }
        
        catch(OperationFailed e)
        {
          InfrTrace.error("SM Agent does not accept MI unregistration");
        }
      }

      // now unregister with the POA
      rootPOA.deactivate_object(rootPOA.servant_to_id(mi));

      miMap.remove(mi);

    }

    /* -------------------------------------------------------------------------------------------------------- */
    private final void sendNotification(Servant mi, Notification trap) throws Exception
    {
      if (!miMap.containsKey(mi))
      {
        InfrTrace.error("MI is not registered");
        throw new SystemManagementException(SystemManagementException.ERR_MI_NOT_REGISTERED);
      }

      InfrTrace.debug(new StringBuffer("Sending a notification to SMAgent: ").append(trap.getClassName()).toString());

      if (!connectionUp())
      {
        InfrTrace.warning("Communication to the agent is down");
      }
      else
      {
        Pair pair = (Pair)miMap.get(mi);
        // 0 here means the agent never accepted this MI, and that value is sent as is.
        short index = pair.getIndex();
        int trapID=((MINotificationImpl)trap).trapID; // used only in case of a failure
      
        try
        {
          InfrTrace.debug(new StringBuffer("About to send a ").append(trap.getClassName()).append(" notification").toString());
          String miName = pair.corbaRef.getClassName();
          agent._notify(componentName, miName, index, (MINotificationImpl) trap);
          InfrTrace.debug(new StringBuffer("Sent a ").append(trap.getClassName()).append(" notification").toString());
        }
        catch(org.omg.CORBA.SystemException e)
        {
          InfrTrace.error(new StringBuffer("Failed to send trap ").append(trapID).append(". Could not connect to SMAgent due to CORBA exception: ").append(e).toString());
          setConnectionDown();
        }
        catch (OperationFailed e)
        {
          InfrTrace.error("SM Agent does not accept a notification");
        }
      }
    }

    /* ---------------------------------------------------------------------------------------------------- */
    private final boolean connectionUp()
    {
        // A non-null agent reference is taken as up without contacting the agent; a dead link
        // shows only when a remote call fails and setConnectionDown clears it.
        if (agent==null)
        {
           return bindToSMAgent();
        }
        return true;
    }

    /* ---------------------------------------------------------------------------------------------------- */
    private final void setConnectionDown()
    {
        if (agent!=null)
        {
           agent._release();
           agent=null;
        }
    }

    /* ------------------------------------------------------------------------------------------------------ */
    private final boolean bindToSMAgent()
    {
        // The old reference is released first, so every failure path below leaves agent null.
        setConnectionDown();

        try
        {
          // Throws SystemManagementException when the file is missing, unreadable or empty, which
          // counts as not bound.
          String iorStr = readIOR(AgentIORFileName);
          agent = SMAgentHelper.narrow(orb.string_to_object(iorStr));
          return true;
        }
        catch(SystemException e)
        {
          InfrTrace.debug(new StringBuffer().append(componentName).append(" Unable to Bind to Agent").toString());

          setConnectionDown();
          return false;
        }
        catch (OperationFailed e)
        {
          InfrTrace.error("SM Agent cannot register the application");
          return false;
        }
        catch (SystemManagementException sme)
        {
          return false;
        }
        catch (Exception e)
        {
          return false;
        }
    }

    /**
     * Reads the IOR from file.
     * The first line of the file is returned as the IOR.
     *
     * @param fileName the name of the file
     * @return the IOR string
     * @throws Exception
     */
    public static final String readIOR(String fileName) throws Exception
    {
        return readIOR(fileName, agentRegistryPath);
    }

    public static final String readIOR(String fileName, String path) throws Exception
    {
        // path must end with '/': "/tmp/ior/" and "smagent" give "/tmp/ior/smagent.ior".
        String fullPath = new StringBuffer().append(path).append(fileName).append(IORExt).toString();
        InfrTrace.debug(new StringBuffer("Reading IOR from ").append(fullPath).toString());

        File ior = new File(fullPath);
        if (!ior.exists())
        {
            InfrTrace.warning(new StringBuffer("File not found: ").append(ior.getName()).toString());
            throw new SystemManagementException(SystemManagementException.ERR_IOR_STORE);
        }

        if (!ior.canRead())
        {
            InfrTrace.error(new StringBuffer("No read access: ").append(ior.getName()).toString());
            throw new SystemManagementException(SystemManagementException.ERR_IOR_STORE);
        }

        BufferedReader reader = null;
        String iorStr = null;
        try
        {
            reader = new BufferedReader(new FileReader(ior));
            // Only the first line is used as the IOR; anything after it is ignored.
            iorStr = reader.readLine();
        }
        catch (IOException e) 
        { 
            InfrTrace.error(new StringBuffer("IOException caught for file: ").append(fullPath).toString());
            InfrTrace.error(e);
            throw new SystemManagementException(SystemManagementException.ERR_IOR_STORE); 
        }
        finally { if (reader != null) reader.close(); };

        // readLine returns null only when the file is empty.
        if (iorStr==null)
        {
            InfrTrace.error("Wrong IOR file format, no CR at the end of the line");
            throw new SystemManagementException(SystemManagementException.ERR_IOR_STORE); 
        }

        return iorStr;

    }

    /**
     * Stores an IOR into a file.
     *
     * @param iorPathName the directory of the file
     * @param fileName the name of the file
     * @param iorStr the IOR string
     * @return true if successful, false otherwise
     */
    public static final boolean storeIOR(String iorPathName, String fileName, String iorStr)
    {
        String fullPath = new StringBuffer().append(iorPathName).append(fileName).append(IORExt).toString();
        InfrTrace.debug(new StringBuffer("Storing IOR into ").append(fullPath).toString());

        File iorDir = new File(iorPathName);

        if (!iorDir.exists())
        {
            boolean p = iorDir.mkdirs();
            if (!p)
            {
                InfrTrace.error(new StringBuffer("Failed to create IOR directory ").append(iorPathName).append(". Please verify your configuration.").toString());
                return false;
            }
        }
        else if (iorDir.isFile())
        {
            InfrTrace.error(new StringBuffer("Your IOR directory ").append(iorPathName).append(" points to an existing file. Please verify your configuration.").toString());
            return false;
        }

        File ior = new File(fullPath);
        try
        {
            // The old file is deleted and recreated so it holds only the new IOR.
            if (ior.exists())
            {
                if (!ior.delete())
                {
                    InfrTrace.error(new StringBuffer("Cannot delete file: ").append(fullPath).toString());
                    return false;
                }
            }
            boolean p = ior.createNewFile();
            if (!p)
            {
                InfrTrace.error(new StringBuffer("Cannot create new file: ").append(fullPath).toString());
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(ior));
            writer.write(iorStr);
            // Ends the line with the platform separator; readIOR's readLine accepts "\n", "\r" or
            // "\r\n".
            writer.newLine();
            writer.close();
            return true;
        }
        catch (IOException ioe) { InfrTrace.error(new StringBuffer("IOException caught for file: ").append(fullPath).toString()); InfrTrace.error(ioe); return false; }

    }

    /**
     * A failed bind does not stop construction; register, unregister and notify rebind later
     * through connectionUp.
     */
    private SystemManagement(ORB anOrb, String compName) throws SystemManagementException
    {
      componentName = compName;
      orb=anOrb;

      if (!bindToSMAgent()) InfrTrace.debug("System Management is not initialized");
    }
  
}

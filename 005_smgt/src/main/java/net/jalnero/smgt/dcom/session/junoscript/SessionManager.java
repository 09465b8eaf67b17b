/*
 * Opens command sessions to routers described by one configuration tree, runs each router's
 * configured requests over its session and closes the sessions again. Router entries are the
 * children tagged "router" of that tree, keyed by their "hostname" attribute. An optional list of
 * hostnames narrows each public operation, and null means all routers. Opened sessions live in
 * sessionMap, paired with their router configuration, so calls must go open, then execute, then
 * close: executeCommands and closeRouterSession skip routers that have no entry in the map. The
 * session class for each router is chosen by name at run time from that router's attributes.
 */
package net.jalnero.smgt.dcom.session.junoscript;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.CommandSession;
import net.jalnero.smgt.dcom.session.SessionDeviceConfigTuple;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class SessionManager 
{
   private static LogWriter debugLog  = LogWriter.getLogWriter(SessionManager.class.getSimpleName(), (byte) 10);
   private static LogWriter errorLog = LogWriter.getLogWriter(SessionManager.class.getSimpleName(), (byte) 50);
   
   /**
    * Used when commands are executed, to look up the "router/requests" entries in a router
    * configuration.
    */
   private DataManipulationService myLookupService;
   private SmgtObject routerConfiguration;
   /**
    * Maps each hostname to its SessionDeviceConfigTuple. An entry is added only after openSession
    * succeeds, and it is removed when the session is closed.
    */
   private HashMap sessionMap;


   public SmgtObject getRouterConfiguration(String strRouterName)
   {
   	 SmgtObject currentRouter = null;
	 // Scans all children, not only those tagged "router", and matches on getName() rather than
	 // the hostname attribute. When nothing matches, the last child examined is returned, or null
	 // when the list is empty.
	 List routerList = routerConfiguration.getContainerClasses();
	 for (int i = 0; i < routerList.size(); i++) {
	    currentRouter = (SmgtObject) routerList.get(i);
	    if (currentRouter.getName().equals(strRouterName))
		    return currentRouter;	    	
        }
      
      return currentRouter;
   }

   public boolean openRouterSession(List subsetList)
   {
      SmgtObject currentRouter = null;
      String strRouterName = null;
      List routerList = routerConfiguration.getContainerClasses();
      // failures are logged per router; the remaining routers are still tried
	      	for (int i = 0; i < routerList.size(); i++) 
	      	{
	        	currentRouter = (SmgtObject) routerList.get(i);
	        	if (currentRouter.getTag().equals("router")) 
	        	{
	        	   strRouterName = currentRouter.getAttributeFirstValue("hostname");
	        	   // A null subset selects every router; otherwise only hostnames contained in the
	        	   // list are opened.
	        	   if ((subsetList == null) || ((subsetList != null) && (subsetList.contains(strRouterName))))
	        	   {
	        	   	  // A router that already has a session returns true without reopening. An
	        	   	  // IllegalArgumentException from createSession is not caught here and stops
	        	   	  // the loop.
	        	   	  if(!openRouterSession(currentRouter))
	        	   	  {
	        	   	  	 String errorMsg = "Could not open session to router " + strRouterName;
	 	        	   	   errorLog.println(errorMsg);
	        	   	  }
	        	   	  else
	        	   	  {
	        	   	  	if(debugLog.isActive())
	        	   	  	  debugLog.println("Established connection to router "+strRouterName);
	        	   	  }
	        	   }
	        	   
	        	 }// end of if
	      	} // end of for
      // The result is true whatever happened to individual routers; failures show only in the
      // error log.
      return true;	
   }
   
   public void closeRouterSession(List subsetList)
   {
     try{
      String strCurrentRouterName = null;
      SmgtObject currentRouter = null;
      List routerList = routerConfiguration.getContainerClasses();
      for (int i = 0; i < routerList.size(); i++) 
      {
	 currentRouter = (SmgtObject) routerList.get(i);
	 if (currentRouter.getTag().equals("router")) 
	 {
              strCurrentRouterName = currentRouter.getAttributeFirstValue("hostname");
	      // Routers without an open session are skipped, so closing twice, or closing a router
	      // that was never opened, does nothing.
	      if ((sessionMap.containsKey(strCurrentRouterName)) && 
                  ((subsetList ==null)|| ((subsetList !=null)&&(subsetList.contains(strCurrentRouterName)))))
              {
		  SessionDeviceConfigTuple aRouterSession = (SessionDeviceConfigTuple) sessionMap.get(strCurrentRouterName);
          aRouterSession.getSession().closeSession();
          // Removing the entry lets a later openRouterSession create a fresh session for this
          // host.
          sessionMap.remove(strCurrentRouterName);
	      }    			
	  }
       }// end of for
     }
     catch(DcomException ex)
     {
   	  errorLog.println("closeRouterSession failed for the following reason:"+ex.getMessage(),ex);
     }
   }
   
   /**
    * Resolves the session class by name: with prefix "LocalFile" this loads
    * net.jalnero.smgt.dcom.session.junoscript.LocalFileSession. The class needs a public no-arg
    * constructor and must implement CommandSession.
    */
   private final CommandSession createSession(SmgtObject aRouterConfig)
   {
   	 // File input takes precedence over session_type: when enable-file-input is "true" in any
   	 // case, the prefix is LocalFile whatever session_type says.
   	 boolean isTestMode =
				"true".equalsIgnoreCase(
					aRouterConfig.getAttributeFirstValue("enable-file-input"));
	 String prefix = isTestMode ?
					"LocalFile" : aRouterConfig.getAttributeFirstValue("session_type");
   	 // The class is looked up in this class's own package, so a prefix P gives <package>.PSession.
   	 String classname = new StringBuffer().append(getClass().getPackage().getName())
			.append('.').append(prefix).append("Session").toString();
	 try
	 {
		 Class klass = Class.forName(classname);
		 return (CommandSession)klass.newInstance();
	 }
	 catch (Exception e)
	 {
		 // A class that is not found, that fails to construct, or that is not a CommandSession all
		 // end here and are reported with the prefix only.
		 throw new IllegalArgumentException(new StringBuffer("Invalid session type ").append(prefix)
				 .toString());
	 }
   }
   

   private final boolean openRouterSession(SmgtObject aRouterConfig)
   {
      String strRouterName = aRouterConfig.getAttributeFirstValue("hostname");
      // An existing session is reused, so opening the same host again keeps the first session.
      if (sessionMap.containsKey(strRouterName)) 
      {
          return true;
      }
      CommandSession aRouterSession = createSession(aRouterConfig);
      try 
      {
    	 // The configuration is handed to the session before openSession is called.
    	 aRouterSession.setConfigObject(aRouterConfig);
         aRouterSession.openSession();	
      }     
      catch (DcomException ex) 
      {
    	 errorLog.println(ex.toString());
    	 System.err.println(ex.toString());
         // On failure nothing is stored, so later execute and close calls skip this router.
         return false;
      }
      SessionDeviceConfigTuple aRouterTuple = new SessionDeviceConfigTuple(aRouterSession,aRouterConfig);
      sessionMap.put(strRouterName, aRouterTuple);
      return true;
   }
   
   public Map executeCommands(List routerNameList)
   {
       HashMap theResults = new HashMap();
       String strCurrentRouterName = null;
       SmgtObject currentRouter = null;
       List routerList = routerConfiguration.getContainerClasses();
       for (int i = 0; i < routerList.size(); i++) {
           currentRouter = (SmgtObject) routerList.get(i);
           if (currentRouter.getTag().equals("router")) {
               strCurrentRouterName = currentRouter.getAttributeFirstValue("hostname");
               // Only routers that have an open session and are in the requested subset (all of
               // them when the subset is null) get an entry. The value is null when the lookup or
               // execution failed, so callers must allow null lists.
               if ((sessionMap.containsKey(strCurrentRouterName)) && 
                   ((routerNameList == null) || 
                    ((routerNameList != null) && (routerNameList.contains(strCurrentRouterName))))) {
           	   theResults.put(strCurrentRouterName, executeCommands(strCurrentRouterName));
       	       }   			
           }
       }
       return theResults;
   }

   private final List executeCommands(String strRouterName) 
   {
       SmgtObject routerConfig = null;
       CommandSession session = null;
    	
       if (!sessionMap.containsKey(strRouterName)) 
           return null;
       else 
       {
	   SessionDeviceConfigTuple aRouterTuple = (SessionDeviceConfigTuple) sessionMap.get(strRouterName);
	   routerConfig = aRouterTuple.getDeviceConfig();
	   session = (CommandSession) aRouterTuple.getSession();
	   // Clears results left from the previous run, so getCommandResults returns only this run's
	   // output.
	   session.resetCommandResults();
   	}

   	try  
        {
            // Only the first requests element is used. An empty lookup result returns null before
            // any command is sent.
            List junoscriptCmds = myLookupService.lookup(routerConfig, "router/requests", false);
            if (junoscriptCmds.isEmpty())
                return null;
            List theCommands = ((SmgtObject) junoscriptCmds.get(0)).getAttributeValues("request");
            String currentCommand = null;
            for (int i = 0; i < theCommands.size(); i++)
            {
                currentCommand = (String) theCommands.get(i);
                if(debugLog.isActive())
                  debugLog.println("Executing command "+currentCommand+" for router "+strRouterName);
                // Commands are numbered from 1 in configuration order, so the third request gets
                // 3.
                session.processCommand(currentCommand, i + 1);
            }
            return session.getCommandResults();
        }
        catch (DataLayerException dlex) 
        {
            // Both failure kinds are logged and turned into a null result rather than thrown, so
            // one router's failure does not stop executeCommands from handling the others.
            errorLog.println("Lookup failed due to "+dlex);
            System.err.println("Lookup failed due to " + dlex);
            return null;
        }
        catch (DcomException ex)
   	{
            errorLog.println("Execute command failed due to: "+ex);
            System.err.println("Execute command failed due to: "+ex);
            return null;
        }
   }

   public static void saveToFile(String strFileName, String strData) 
   	{
    try {
        File theTmpFile = new File(strFileName);
        // FileWriter replaces any existing file content; a failed command (null result) leaves the
        // file empty.
        BufferedWriter out = new BufferedWriter(new FileWriter(theTmpFile));
        if (strData != null) out.write(strData);
        out.close();
    } 
    catch (IOException ex) {
        errorLog.println("File " + strFileName + " could not be saved due to " + ex.getMessage());
    	System.err.println("File " + strFileName + " could not be saved due to " + ex.getMessage());
    }
   }
   
 	public static boolean createDirectory(String strDirectoryName)
 	{
    // An existing path counts as success even when it is a plain file. Otherwise mkdirs also
    // creates missing parent directories and returns false when it cannot create them.
    if (new File(strDirectoryName).exists())
      return true;
    else
    {
       return (new File(strDirectoryName)).mkdirs();
    }
 	}

	public static SmgtObject loadConfigurationFile(String strXmlFileName)
	throws java.io.IOException
	{
    // The XML is parsed with the "configuration" mapping described by
    // junoscript/configuration.properties.
    SmgtXmlMapping aMapping = new SmgtXmlMapping("configuration", "junoscript/configuration.properties");
    GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE.getFactory(aMapping);
	    
    try {
    		// The name is resolved as a class path resource, not as a file system path.
    		InputStream inputFile = SessionManager.class.getClassLoader().getResourceAsStream(strXmlFileName);
   	    return (theSmgtObjectFactory.createSmgtObject(inputFile));
	}
	catch(Exception ex)
        {
            errorLog.println(ex.getMessage());
            System.err.println(ex.getMessage());
            // Any failure is rethrown as an IOException that keeps the original exception as its
            // cause.
            throw (IOException) new IOException(ex.getMessage()).initCause(ex);
        }
   }
   
   public static void main(String[] args) 
   {
   try{
         SmgtObject routerConfig = loadConfigurationFile("junoscript/routerConfig.xml");
         SessionManager mySessionManager = new SessionManager(routerConfig);

         // The routers named on the command line, or all of them when none is named.
         List routerList = args.length > 0 ? Arrays.asList(args) : null;
         // Sessions are opened first and closed last, the order the session map requires. The
         // printed output is the per-router result lists, without their hostnames.
         mySessionManager.openRouterSession(routerList);
         Map results=mySessionManager.executeCommands(routerList);
         System.out.println(results.values());
         mySessionManager.closeRouterSession(routerList);
    }
    catch(Exception ex)
    {
	ex.printStackTrace();
    }
  } 

   private final void initialize()
   {
   	// Fields are reset first and the constructors then assign them. The private constructor leaves
   	// them null if loading fails.
   	myLookupService = null;
   	routerConfiguration = null;
   	sessionMap = null;
   }
     
   public SessionManager(SmgtObject routerConfig)
   {
	initialize();
   	myLookupService = DataManipulationServiceImpl.getInstance();
	routerConfiguration = routerConfig;
	sessionMap = new HashMap();
   }

   /**
    * Loads the same bundled configuration as main. If loading fails, the instance is still
    * created, but routerConfiguration and sessionMap stay null.
    */
   private SessionManager()
   {
	initialize();
	try 
	{
	   myLookupService = DataManipulationServiceImpl.getInstance();
   	   // load RouterConfigurations
   	   routerConfiguration = loadConfigurationFile("junoscript/routerConfig.xml");
    	   sessionMap = new HashMap();
       }
       catch(java.io.IOException ex)
       {
    	  String errorMsg = "SessionManager could not be created due to "+ex;
   	  errorLog.println(errorMsg);
   	  System.err.println(errorMsg);
       }
   }

}

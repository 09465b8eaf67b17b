/*
 * Boots a server process and keeps it running until told to stop. go reads the comma-separated
 * "config.file" system property and builds a ConfigMgr, whose bootstrap properties become
 * theSystemProperties. It then loads component factories from a registry resource named after
 * serverName, initializes the ORB and every component, and activates the components in the same
 * order. theComponentRegistry is the shared map handed to each component at initialize, activate
 * and shutdown, seeded with the ORB and root POA. After a successful startup the main thread reads
 * standard input until "int", then shutdown stops the components in reverse order and exits; any
 * startup failure exits with status 1.
 */
package net.jalnero.smgt.jserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;

import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.Logger;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class ServerAppl {
   
   /**
    * The three writers share the "ServerApp" name and differ only in the byte level passed to
    * getLogWriter.
    */
   private static LogWriter debug = 
       LogWriter.getLogWriter("ServerApp", (byte) 10);

   private static LogWriter logger = 
       LogWriter.getLogWriter("ServerApp", (byte) 20);

   private static LogWriter error = 
       LogWriter.getLogWriter("ServerApp", (byte) 90);

   /*
    * You should provide a name for the server as an instance variable.
    *
    * The default is "jserver".
    *
    */
   public String          serverName    = "jserver"; 
   /**
    * Both stay empty unless setupVersion finds and parses a VERSION resource.
    */
   public String          serverBuildNo = "";
   public String          serverRelease = "";

   /**
    * Holds the ConfigMgr under "configMgr" as well as the bootstrap properties, and is passed both
    * to ORB.init and to every factory's initialize.
    */
   public Properties      theSystemProperties;
   private Properties     oldTempList   = null;
   public Map             theComponentRegistry;
   private SortedSet      compFactories;
   private List           components;
   private String []      configFiles;
   private String	  defaultFile = null;
  
   public ConfigMgr confMgr;

   public ServerAppl() {
   }

   /**
    * Get all the components.
    */
   public List getComponents() {
	// Returns the live list, which is null until startAllComponents has run.
	return components;
   }

   public void go(String[] args) {
     System.out.println ("*****  " +
			    serverName.toUpperCase() + " STARTING  **  " +
			    serverName.toUpperCase() + " STARTING  *****");

      // Created before any configuration is loaded so initializeOrb can fill it; the synchronized
      // wrapper lets components on other threads use the shared registry.
      theComponentRegistry = Collections.synchronizedMap(new HashMap(30));

      try {
	  String configFileList = System.getProperty("config.file");
	  defaultFile = System.getProperty("default.file");
	  // A missing property makes configFileList null, and the resulting exception reaches the
	  // generic catch and exits with 1; "a.cfg,b.cfg" yields two names, and spaces after commas
	  // are kept in the names.
	  configFiles = configFileList.split(",");
	  if (configFiles != null) {
	     setupConfig();

	     // Get all the component factories.
	     compFactories = 
		 ComponentFactory.instantiateAll("net/jalnero/smgt/"+serverName+"/components.registry");
	     // Holding the factory set's monitor for the whole startup blocks any other code that
	     // synchronizes on the same set, such as callers of getCompFactories, until every
	     // component is activated.
	     synchronized (compFactories) {
		 startAllComponents( args);
	     }
	  }  else {
	      logger.println("No configuration file available for component start-up");
	      System.err.println("No configuration file available for component start-up");
	      System.exit(1);
	  }
	  System.out.println ("** " +
			      serverName.toUpperCase() + " STARTUP DONE  **  " +
			      serverName.toUpperCase() + " STARTUP DONE **");
      } catch (IOException e) {
	  System.err.println("I/O error:"+e.getMessage());
          error.println ("I/O Error during start-up : " + e.getMessage());
	  System.exit(1);
      } catch (ConfigurationException e) {
	  System.err.println("Factory Exception:"+e.getMessage());
	  error.println ("Error during start-up : " + e.getMessage(),e);
	  System.exit(1);
      } catch (Exception e) {
	  error.println ("Error during start-up (see stderr for stack trace): " 
			 + e.getMessage(),e);
	  e.printStackTrace();
	  System.exit(1);
      }

      // Reached only after a successful startup, because every catch above exits the process.
      waitForShutdownSignal();
   }

   // Load the system properties from an existing configuration manager.
   protected void setupConfigAlt() {
       // Requires confMgr to be set beforehand. Registers the manager under the key "configMgr", as setupConfig does.
       theSystemProperties = confMgr.getBootstrapProps();
       theSystemProperties.put("configMgr", confMgr);
   }

   protected void setupConfig() {
       try {
           // All files go to the factory in one call; failure exits before any component factory
           // is loaded.
           confMgr = ConfigMgrFactory.getConfigMgr(configFiles);
	   theSystemProperties = confMgr.getBootstrapProps();
	   theSystemProperties.put("configMgr", confMgr);
       } catch (ConfigUnavailableException e) {
	   System.err.println("Failed to create a ConfigMgr to load configuration: "+e);
	   System.exit(1);
       }
   }
   
   /*
    * Whoever overrides this should make sure that there is only one call of
    * ORB.init
    */
   protected void initializeOrb(String[] args) {
      ORB orb = ORB.init(args, theSystemProperties);
      theComponentRegistry.put("CORBA.orb", orb);

      POA poa;
      try {
          poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      } catch (InvalidName e) {
         // Should not happen
          throw new AssertionError("Unknown RootPOA: " + e);
      }
      // Components look up "CORBA.orb" and "CORBA.RootPOA" in the registry passed to initialize
      // and activate.
      theComponentRegistry.put("CORBA.RootPOA", poa);
   }

   protected void setupVersion(String[] args) {
      try {
	  // The resource is resolved relative to the runtime class, so a subclass reads the VERSION
	  // file that sits beside its own class.
	  InputStream vfile = this.getClass().getResourceAsStream("VERSION");
	      
	  if (vfile != null) {
	      BufferedReader vfileReader = new BufferedReader(new InputStreamReader(vfile));
	      String vStr = vfileReader.readLine();
	      logger.println("* "+vStr);
	      logger.println("*");
	      logger.println("********************************************");
	      // Expects "Release:" before "Build:" on the first line, e.g. "Release: 4.2 Build: 117"
	      // gives releaseLoc 0 and buildLoc 13, so serverRelease becomes "4.2" (text after the
	      // first space) and serverBuildNo "117"; an IOException leaves both fields empty.
	      int releaseLoc = vStr.indexOf("Release:");
	      int buildLoc = vStr.indexOf("Build:");

	      String releaseStr = 
		  vStr.substring(releaseLoc,buildLoc).trim();
	      serverRelease = 
		  releaseStr.substring(releaseStr.indexOf(' ')+1);
		      
	      String buildStr = vStr.substring(buildLoc).trim();
	      serverBuildNo = 
		  buildStr.substring(buildStr.indexOf(' ')+1);
	  }
      } catch (IOException e) {
      }
   }

   protected void startAllComponents(String[] args)
       throws ConfigurationException, ActivationException {
	   
	   initializeOrb(args);
	   
	   System.out.println("Initializing internal components...");
	   // Components keep the iteration order of the sorted factory set, and both activation and
	   // the reversed shutdown depend on that order.
	   components = new ArrayList(compFactories.size());
	   Component comp;
	   boolean firstLogPrinting = true;

	   Iterator i = compFactories.iterator();
	   while (i.hasNext()) {
	       ComponentFactory compFact = (ComponentFactory) i.next();

	       // Every component is initialized before any is activated, so all registry entries made
	       // during initialize exist when activation starts.
	       comp = compFact.initialize(theSystemProperties,theComponentRegistry);

	       components.add(comp);

	       // Show important messages.
	       if (firstLogPrinting) {
		   // Cleared on the first pass so the banner and version lines are written once, right
		   // after the first component is initialized.
		   firstLogPrinting = false;
		   importantMessage("  "+serverName.toUpperCase() 
				    + " STARTING   ");
		   
		   // get version info
		   setupVersion(args);
		   
	       }
	   }
	   System.out.println("Initialized all internal components.");

	   // A hook that does nothing here; it runs after all components are initialized and before
	   // any is activated.
	   limitCheck(theSystemProperties);

	   // activation
	   System.out.println("Activating internal components...");
	   Iterator ci = components.iterator();
	   while (ci.hasNext()) {
	       comp = (Component) ci.next();
	       System.out.print("Activating " + comp.getName());
	       // An ActivationException propagates to go and exits with 1, without shutting down
	       // components already activated.
	       comp.activate(theComponentRegistry);
	       System.out.println(" done");
	   }
	   System.out.println("Activated all internal components.");
	   importantMessage(serverName.toUpperCase() + " STARTUP DONE ");
   }

   protected void waitForShutdownSignal() {
       /*
	* Read commands from standard input: "int" shuts the server down,
	* "hup" reopens the log files.
	*/
       BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
       boolean runForever = true;
       while (runForever) {
	   try {
	       // Blocks until a line arrives; null means end of input.
	       String command = in.readLine();
	       if (command == null) {
		   // End of input (e.g. a fifo's writer closed): poll again later, a new writer
		   // may follow.
		   Thread.sleep(1000);
	       } else if ("int".equals(command)) {
		   runForever = false;
	       } else if ("hup".equals(command)) {
		   Logger.reopenLogs();
	       }
	   } catch (IOException | InterruptedException e) {
	   }
       }
       
       // shutdown ends the process, so go never returns after this loop.
       shutdown(0); 
   }

   protected void importantMessage(PrintStream ps, String message) {
      // Writes the message twice on one line, e.g. "** X ** X **".
      ps.println("** " + message + 
				    " ** " + message + " **");
   }

   protected void importantMessage(String message) {
      logger.println("*");
      logger.println("********************************************");
      logger.println("** " + message + 
				    " ** " + message + " **");
      logger.println("********************************************");
      logger.println("*");
   }


   /**
    * Synchronized so that only one caller runs the shutdown sequence at a time. exitStatus becomes the
    * process exit status.
    */
   public synchronized void shutdown(int exitStatus) {


      importantMessage(System.out,serverName.toUpperCase() + " SHUTTING DOWN");
      importantMessage(serverName.toUpperCase() + " SHUTTING DOWN");

      // Walks the list from the end, so components activated as A, B, C stop as C, B, A; it
      // requires components to have been created by startAllComponents.
      ListIterator i = components.listIterator(components.size());
      while (i.hasPrevious()) {
         Component comp = (Component)i.previous();
	 System.out.print("Shutting down " + comp.getName());
	 comp.shutdown(theComponentRegistry);
	 System.out.println(" done");
      }
      importantMessage(serverName.toUpperCase() + " SHUTDOWN DONE");
      importantMessage(System.out,serverName.toUpperCase() + " SHUTDOWN DONE");
      // System.exit does not return normally, so a second caller waiting on this method's monitor
      // never runs the sequence.
      System.exit(exitStatus);
   }

   /**
    * Empty here; calling it has no effect.
    */
   public static void reconfig(Properties props) 
   {
   }

   /**
    * Empty here; subclasses can override it to check the loaded properties before activation.
    */
   protected void limitCheck(Properties props) 
   {
   }

   /**
    * Decodes Base64 text into X.509-encoded key bytes and builds a DSA public key; any failure,
    * such as bad Base64 or a non-DSA key, is swallowed and null is returned, so callers must check
    * for null.
    */
   public PublicKey getPublicKey(String publicKeyString)
   {
       PublicKey pubKey = null;
       try {
           byte keyBytes[] = Base64.decode(publicKeyString);
           X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
           KeyFactory keyFactory = KeyFactory.getInstance("DSA");
           pubKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
       }
       return pubKey;
   }

   public Set getCompFactories() {
	   // Returns the live sorted set, which is null before go loads the factories.
	   return compFactories;
   }

   /**
    * Empty here; calling it leaves the given properties unchanged.
    */
   public static void generateDefaultLdapSettings(Properties default_settings) 
   {
   }

   /**
    * Startup routine.
    */
   public static void main(String[] args) {
       ServerAppl appl = new ServerAppl();
       /*
	* Override default name.
	*
        */
       appl.serverName = "jserver";
       // Publishes the instance in the JVM-wide system properties under "server.jps", so other
       // code in the same process can fetch it with System.getProperties().get.
       System.getProperties().put("server.jps",appl);

       appl.go(args);
   }
   

}

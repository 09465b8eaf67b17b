/*
 * Starts, runs and stops the engine process. main checks the jar and requires the config.file
 * system property. It then loads settings through an LDAP-backed config manager, derives the
 * default LDAP server list, and, under the components lock, initializes each component factory in
 * set order, checks the license and activates the resulting components in that same order. Shared
 * state lives in static fields: the system properties, the synchronized component registry that
 * components receive, the previous-settings baseline used by reconfig, and the active component
 * list that shutdown walks backwards. After startup, a line-based command loop on standard input
 * drives log reopening, reconfiguration and shutdown.
 */
package net.jalnero.smgt.sae;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.Logger;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.configuration.IConfigManager;
import net.jalnero.smgt.sae.configuration.LDAPConfManager;
import net.jalnero.smgt.sae.license.LicenseManager;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.util.SaeJarVerifier;
import net.jalnero.smgt.sae.util.UniStd;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * This is the entry point for Secure Access Engine.
 *
 */
public class Main
{
    /**
     * The three writers share the "Main" name and differ only in the level byte passed; debug
     * output is guarded by isActive before messages are built.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("Main", (byte) 10);
    private static LogWriter startupLog = LogWriter.getLogWriter("Main", (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter("Main", (byte) 90);

    /**
     * The SAE system timer.
     */
    private static java.util.Timer systemTimer = new java.util.Timer(true);

    /**
     * The global properties object.
     */
    public static Properties theSystemProperties;

    /**
     * Previous settings.
     */
    private static Properties previousSettings = null;

    /**
     * Component registry. Map of component names to components objects.
     */
    public static Map theComponentRegistry;

    /**
     * Property keys read by generateDefaultLdapSettings, reconfig and the LDAP getters;
     * defaultLdapServerKey is written by generateDefaultLdapSettings rather than taken from the
     * configuration.
     */
    private static final String providerUrlKey = "Config.java.naming.provider.url";
    private static final String backupProviderUrlsKey = "Config.net.juniper.smgt.des.backup_provider_urls";
    private static final String defaultLdapServerKey = "Default.ldap.server";
    private static final String principalKey = "Config.java.naming.security.principal";
    private static final String credentialsKey = "Config.java.naming.security.credentials";
    private static final String compressSerializedDataKey = "Main.compressSerializedData";

    private static Pattern ldapUrlPattern = Pattern.compile("ldap://([^/]*).*", Pattern.CASE_INSENSITIVE);

    /**
     * Factories from ComponentFactory.instantiateAll. The set's ordering fixes initialization,
     * activation and reload order, and the set doubles as the lock that keeps startup and reconfig
     * from iterating it at the same time. activeComponents holds the initialized components in
     * that order.
     */
    private static SortedSet components;
    private static List activeComponents;

    /**
     * The configuration file.
     */
    private static String configFile = null;
    /**
     * Optional defaults file from the default.file system property, handed with configFile to the
     * config manager; it may be null.
     */
    private static String defaultFile = null;
    
    /**
     * The configuration manager.
     */
    private static IConfigManager configManager;

    public static void main(String[] args)
    {
        System.out.println("*****  SAE STARTING  **  SAE STARTING  *****");
        
        // Created before anything else so the config manager and components can be registered; the
        // wrapper synchronizes each get and put.
        theComponentRegistry = Collections.synchronizedMap(new HashMap(30));

        try
        {
          // Verify jar file
          if(!SaeJarVerifier.verify())
          {
            System.err.println("Corrupted Jar file");
            // Exits before any configuration is read when the jar check fails.
            System.exit(1);
          }

            // Read config file
            configFile = System.getProperty("config.file");
          defaultFile = System.getProperty("default.file");  

            if (configFile != null)
            {
                // List of all components
                components = ComponentFactory.instantiateAll();

                // Pid file
                java.io.File pidFile = new java.io.File("var/run/sae.pid");
                // The pid path is relative to the working directory; if var/run is missing there,
                // the IOException reaches the I/O handler below, which exits with status 1.
                // deleteOnExit removes the file only on a normal JVM exit such as System.exit.
                FileWriter pidFileStream = new FileWriter(pidFile);
                pidFileStream.write(String.valueOf(UniStd.getPid()));
                pidFileStream.close();
                pidFile.deleteOnExit();

                // Read configuration from local files.
                configManager = new LDAPConfManager(configFile,defaultFile);

                // Update Main.theSystemProperties
                theSystemProperties = configManager.getSettings();
                // Derives Default.ldap.server before the snapshot, so the baseline holds the
                // derived key just as the properties reconfig later compares against it do.
                generateDefaultLdapSettings(theSystemProperties);
                // A clone is kept so later changes to theSystemProperties do not alter the
                // baseline that reconfig compares with.
                previousSettings = (Properties)theSystemProperties.clone();

                // Register the config manager
                theComponentRegistry.put("LDAPConfManager.component", configManager);

                synchronized (components)
                {
                    // Holding the components lock for the whole startup makes a concurrent
                    // reconfig wait until every factory is initialized and activated.
                    startComponents(args);
                }

            }
            else
            {
                startupLog.println("No configuration file available for component start-up");
                System.err.println("No configuration file available for component start-up");
                System.exit(1);
            }

            // Open the firewall ports only if the iptables config tool is present.
            if ( (new File("../cli/sbin/iptableconfig") ).exists() ) {
               // Builds a comma-separated port list for a multiport rule: SAE.OAPort defaults to
               // 8801, and each optional port is appended only when set and non-empty. For
               // example, storeServerPort 9000 with the others unset gives "8801,9000".
               StringBuffer iptableBuffer = new StringBuffer();
               String port = null;

               iptableBuffer.append(theSystemProperties.getProperty("SAE.OAPort", "8801"));
               port = theSystemProperties.getProperty("Router.sessionStore.storeServerPort");
               if ( (port != null) && (port.length() != 0)  )
                  iptableBuffer.append(","+port);
               port = theSystemProperties.getProperty("Router.junos.server_port");
               if ( (port != null) && (port.length() != 0)  )
                  iptableBuffer.append(","+port);
               port = theSystemProperties.getProperty("Router.junos.server_tls_port");
               if ( (port != null) && (port.length() != 0)  )
                  iptableBuffer.append(","+port);
               port = theSystemProperties.getProperty("Router.junose.server_port");
               if ( (port != null) && (port.length() != 0) )
                  iptableBuffer.append(","+port);
   
               // The whole iptables rule travels as one argument to the config tool. waitFor
               // blocks startup until the tool exits, and its exit status is not checked. An
               // IOException from exec is ignored, so startup still completes if the tool cannot
               // run.
               String[] constr = { "../cli/sbin/iptableconfig",
                 "-t",
                 "UMCsae",
                 "-c",
                 "iptables -A INPUT -p tcp -m tcp -m multiport --dports " + iptableBuffer + " -j ACCEPT",
               };
   
               try {
                  System.out.println("open firewall for ports " + iptableBuffer);
                  Process iptableProcess = Runtime.getRuntime().exec(constr);
                  iptableProcess.waitFor();
               } catch (java.io.IOException ioex) {}
            }
            
            System.out.println("** SAE STARTUP DONE  **  SAE STARTUP DONE **");

        }
        catch (java.io.IOException e)
        {
            System.err.println("I/O error:" + e.getMessage());
            errorLog.println("I/O Error during start-up : " + e.getMessage());
            System.exit(1);
        }
        catch (ConfigurationException e)
        {
            System.err.println("Factory Exception:" + e.getMessage());
            errorLog.println("Error during start-up : " + e.getMessage(), e);
            System.exit(1);
        }
        catch (Exception e)
        {
            // Catches everything else, including ActivationException and runtime exceptions from
            // component initialization or version parsing; the stack trace goes to stderr and the
            // error log, and the process exits with status 1.
            errorLog.println("Error during start-up (see stderr for stack trace): " + e.getMessage(), e);
            e.printStackTrace();
            System.exit(1);
        }

        // Reached only after a successful startup; this thread stays in the loop until an "int"
        // command arrives.
        runCommandLoop();

    }

    private final static void startComponents(String[] args) throws ConfigurationException, ActivationException
    {
        // The system properties double as ORB properties, so ORB settings can come from the same
        // configuration.
        ORB orb = ORB.init(args, theSystemProperties);
        theComponentRegistry.put("CORBA.orb", orb);

        // Get the RootPOA, activate the server etc.
        POA rootPOA;
        try {
            // RootPOA is a standard initial reference, so InvalidName is treated as an impossible
            // condition rather than a configuration error.
            rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        } catch (InvalidName e) {
            throw new AssertionError("Unknown RootPOA: " + e);
        }
        theComponentRegistry.put("CORBA.RootPOA", rootPOA);

        System.out.println("Initializing internal components...");
        activeComponents = new ArrayList(components.size());
        boolean is_first = true;
        for (Iterator i=components.iterator(); i.hasNext(); )
        {
            ComponentFactory factory = (ComponentFactory)i.next();

            // Each factory receives the shared registry, which already holds the ORB, the RootPOA,
            // the config manager and whatever earlier factories in the set put there.
            Component c = factory.initialize(theSystemProperties, theComponentRegistry);
            activeComponents.add(c);

            // Runs once, right after the first factory is initialized. It logs the banner and
            // version and then creates the license manager, so the first component exists before
            // licensing is set up.
            if (is_first)
            {
				startupLog.println("*");
				startupLog.println("********************************************");
				startupLog.println("*****  SAE STARTING  **  SAE STARTING  *****");
				startupLog.println("********************************************");
				startupLog.println("*");
				// Gather the version
				try
				{
				  // Main is obtained through loadClass on its array type name and cached in
				  // mainClassCache; with reload false, loadClass returns the component type, which
				  // is Main itself.
				  Class mainClass = mainClassCache != null
				    ? mainClassCache
				    : (mainClassCache = loadClass("[Lnet.jalnero.smgt.sae.Main;" , false));
                    // VERSION is resolved relative to Main's package; if it is absent, sspRelease
                    // and sspBuildNo keep their empty defaults.
                    InputStream is = mainClass.getResourceAsStream("VERSION");
                    if(is != null)
					{
                        InputStreamReader ir = new InputStreamReader(is);
						BufferedReader br = new BufferedReader(ir);
						try
						{
						String nextline = br.readLine();
						startupLog.println("* " + nextline);
						startupLog.println("*");
						startupLog.println("********************************************");
						// The first line must hold "Release:" before "Build:". For "Release: 7.1
						// Build: 42", releaseField is "Release: 7.1" and buildField is "Build: 42", giving
						// sspRelease "7.1" and sspBuildNo "42".
						int startRel = nextline.indexOf("Release:");
						int startBl = nextline.indexOf("Build:");
            // If either label is missing, indexOf returns -1 and substring throws an unchecked
            // exception. It escapes startComponents and ends in main's generic handler.
            String releaseField = nextline.substring(startRel, startBl).trim();
						sspRelease = releaseField.substring(releaseField.indexOf(' ') + 1);
            String buildField = nextline.substring(startBl).trim();
						sspBuildNo = buildField.substring(buildField.indexOf(' ') + 1);
						}
						finally
						{
						    br.close();
						}
					}
                } catch (java.io.IOException ie) {}

                try
                {
                    // A failure to read the host id or to build the license manager aborts startup
                    // as a ConfigurationException.
                    String hid = UniStd.getHostid();
                    licenseManager = new net.jalnero.smgt.sae.license.LicenseManager(
                        theSystemProperties, hid);
                }
                catch (Exception e)
                {
                    throw new ConfigurationException("Failed to initialize license manager", e);
                }

                is_first = false;
            }

        }
        System.out.println("Initialized all internal components.");

        // Runs after every factory is initialized but before any is activated, so a failed license
        // check stops the process with no component activated; checkLicense exits the JVM itself
        // on failure.
        checkLicense(theSystemProperties);

        // Go through the list and activate all the component
        System.out.println("Activating internal components...");
        // Activation follows initialization order. An ActivationException stops the loop and
        // propagates to main, where the generic handler exits.
        for (Iterator i=activeComponents.iterator(); i.hasNext(); )
        {
            Component c = (Component)i.next();

            System.out.print("Activating " + c.getName());
            c.activate(theComponentRegistry);
            System.out.println(" done");
        }
        System.out.println("Activated all internal components.");

		startupLog.println("*");
		startupLog.println("********************************************");
		startupLog.println("** SAE STARTUP DONE  **  SAE STARTUP DONE **");
		startupLog.println("********************************************");
		startupLog.println("*");

    }

    private final static void runCommandLoop()
    {
        BufferedReader inReader = new BufferedReader(new InputStreamReader(System.in));
        boolean running = true;
        while (running)
        {
            // I/O and interrupt exceptions are swallowed so the loop keeps reading.
            try
            {
                // Commands are whole lines: "int" ends the loop and leads to shutdown(0), "hup"
                // reopens the logs, and "usr1" reconfigures from the config manager. Any other
                // line is ignored.
                String str = inReader.readLine();
                if (str == null)
                {
                    // End of input (e.g. a fifo's writer closed): poll again later, a new
                    // writer may follow.
                    Thread.sleep(1000);
                }
                else if ("int".equals(str))
                {
                    running = false;
                }
                else if ("hup".equals(str))
                {
                    Logger.reopenLogs();
                }
                else if ("usr1".equals(str))
                {
                    reconfig(null);
                }
            }
            catch (java.io.IOException e)
            {
            }
            catch (InterruptedException e)
            {
            }
        }

        shutdown(0);

    }

    /**
     * Stop all the SAE components and exit.
     */
    public static synchronized void shutdown(int code)
    {

        // Synchronized on the class, so two callers cannot run the component shutdown sequence at
        // the same time.
        System.out.println("** SAE SHUTTING DOWN ** SAE SHUTTING DOWN **");

		startupLog.println("*");
		startupLog.println("********************************************");
		startupLog.println("** SAE SHUTTING DOWN ** SAE SHUTTING DOWN **");
		startupLog.println("********************************************");
		startupLog.println("*");

        // Starts the list iterator at the end, so components shut down in reverse activation
        // order; the first component activated is the last shut down.
        for (ListIterator i=activeComponents.listIterator(activeComponents.size());
             i.hasPrevious(); )
        {
            Component c = (Component)i.previous();

            System.out.print("Shutting down " + c.getName());
            c.shutdown(theComponentRegistry);
            System.out.println(" done");
        }

		startupLog.println("*");
		startupLog.println("********************************************");
		startupLog.println("** SAE SHUTDOWN DONE ** SAE SHUTDOWN DONE **");
		startupLog.println("********************************************");
		startupLog.println("*");

        System.out.println("** SAE SHUTDOWN DONE ** SAE SHUTDOWN DONE **");
		
        // Exits the JVM with the given code, which also triggers the pid file's deleteOnExit.
        System.exit(code);

    }

    /**
     * Returns the policy engine instance.
     */
    public static PolicyManager getPolicyEngine()
    {
        // Returns null when nothing is registered under that key; an object of another type would
        // fail the cast.
        return (PolicyManager)Main.theComponentRegistry.get("PolicyManager.component");
    }

    /**
     * Returns the SAE's virtual IP address.
     */
    public static String getVirtualIpAddress() {
        String virtualIp = Main.theSystemProperties.getProperty("Router.virtual.portal.address");
        
        if(virtualIp == null) {
            return null;
        }
        
        // Blank values count as unset, but a non-blank value is returned untrimmed.
        if(virtualIp.trim().length() == 0) {
            return null;
        }
        
        return virtualIp;        
    }

    /**
     * Returns the SAE system timer, shared by all components.
     */
    public static java.util.Timer getSystemTimer()
    {
        return systemTimer;
    }

    /**
     * Reload configurations.
     *
     * @param configProps configuration properties that were retrieved from the manager.  If this
     * parameter is provided, this method will not retrieve modified properties from the manager
     * but just use this copy.
     */
    public static void reconfig(Properties configProps)
    {
        try
        {
            // With no argument, as from the usr1 command, fresh settings are fetched from the
            // config manager first.
            if (configProps == null)
            {
                configProps = configManager.getSettings();
            }

            // Nothing to reload before the server has been started with a configuration file.
            if (configFile == null)
            {
                return;
            }

            // Make sure we include default.ldap.server.
            generateDefaultLdapSettings(configProps);

            // We compare with the previous retrieved properties.
            if (previousSettings == null || !previousSettings.equals(configProps))
            {

                // Copy the LDAP server and credential settings into the system properties.
                theSystemProperties.setProperty(defaultLdapServerKey, configProps.getProperty(defaultLdapServerKey));
                // Principal and credentials are either copied or removed, so a bind DN or password
                // dropped from the new configuration is also taken out of the system properties.
                if (configProps.getProperty(principalKey) != null)
                    theSystemProperties.setProperty(principalKey, configProps.getProperty(principalKey));
                else
                    theSystemProperties.remove(principalKey);
                if (configProps.getProperty(credentialsKey) != null)
                    theSystemProperties.setProperty(credentialsKey, configProps.getProperty(credentialsKey));
                else
                    theSystemProperties.remove(credentialsKey);

                // Reconfigure the components. A failing component is only logged,
                // the remaining components are still reloaded.
                synchronized (components)
                {
                    // Each factory reloads under the components lock. A ConfigurationException is
                    // written only when debug output is active, and the loop moves on to the next
                    // factory.
                    for (Iterator i=components.iterator(); i.hasNext(); )
                    {
                        ComponentFactory factory = (ComponentFactory)i.next();
                        try
                        {
                            factory.reload(configProps, theComponentRegistry);
                        }
                        catch (ConfigurationException e)
                        {
                            if (debugLog.isActive())
                            {
                                debugLog.println("Component " + factory.getComponent().getName() +
                                    " ignored or failed to properly apply new configuration properties: " +
                                    e
                                );
                            }
                        }
                    }
                }
                
                // We compare with the previous retrieved properties.
                if (previousSettings != null)
                {
                    // Keys of the baseline that are absent from the new settings are removed from
                    // theSystemProperties. For example, a previous key set {a, b, c} and a new set
                    // {a, c} removes b.
                    Set newKeys = configProps.keySet();
                    Set droppedKeys = previousSettings.keySet();

                    droppedKeys.removeAll(newKeys);

                    // Remove unused property.
                    if (droppedKeys.size() > 0)
                    {
                        for (Iterator i=droppedKeys.iterator(); i.hasNext(); )
                            theSystemProperties.remove(i.next());
                    }
                }

                // The new object becomes the baseline by reference, without a copy, and its
                // entries are merged over theSystemProperties, overwriting existing values.
                previousSettings = configProps;
                theSystemProperties.putAll(configProps);                

            }
            else
            {
                if (debugLog.isActive())
                    debugLog.println("Configuration file has not changed. Will not reload the factories.");
            }
        }
        catch (Exception e)
        {
            // Any failure, including one from getSettings, is only logged; updates made before the
            // failure stay in place.
            errorLog.println("Configuration reloading failed", e);  
        }

    }

    /**
     * Base64 text of the X.509-encoded DSA public key that getPublicKey rebuilds for license
     * verification.
     */
    private static String publicKeyBase64 = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGABtu5iieJwloSL5/T2WmKmneTlHq9g6guznKlob0N5XlanGJ9THvbWqGWQMnVyVUZcR2Q+W5w6bi+wHHUGEo7z73PhHoFvYyRRxdDfApAotSFfcdJbrEROWeaqRFA2O0YXAFh6jVw4PbSvF7hTLYBAjnOyacJg9GCrCgGAwA2c7I=";

    private final static String userDataFactoryKey = "IUserDataSource.factory.class.name";
    private final static String ldapServerPrefix = "UserDataSource.repository.ldap.server.";
    private final static String ldapServerAddressKey = ldapServerPrefix + "address";
    private final static String ldapServerPortKey = ldapServerPrefix + "port";
    private final static String ldapServerAuthDnKey = ldapServerPrefix + "authDN";
    private final static String ldapServerPasswordKey = ldapServerPrefix + "password";
    private final static String ldapServerBaseDirKey = ldapServerPrefix + "base.dir";
    private final static String objectClassFilter = "(objectclass=umcUser)";
    private final static String[] uidAttributes = { "uid" };

    /**
     * Splits on StringTokenizer's default whitespace delimiters; empty or blank input yields an
     * empty list.
     */
    private static final List splitTokens(String input)
    {
        List ls = new ArrayList();
        StringTokenizer st = new StringTokenizer(input);
        while (st.hasMoreTokens())
            ls.add(st.nextToken());
        return ls;
    }

    /**
     * Filled from the VERSION resource during startup and left empty if it is absent;
     * setSspRelease can overwrite the release.
     */
    public static String sspBuildNo = "";
    public static String sspRelease = "";

    /**
     * Created in startComponents after the first component is initialized, so getLicMgr returns
     * null before that point.
     */
    private static net.jalnero.smgt.sae.license.LicenseManager licenseManager = null;

    /**
     *
     * @return the licenseManager
     */
    public static net.jalnero.smgt.sae.license.LicenseManager getLicMgr()
    {
        return licenseManager;
    }

    /**
     * Checks the license.
     */
    private static final void checkLicense(java.util.Properties theSystemProperties)
    {
        // Two writers under the LicenseCheck name at different level bytes: lw20 carries progress
        // messages and lw80 carries failures.
        LogWriter lw20 = LogWriter.getLogWriter("LicenseCheck", (byte) 20);
        LogWriter lw80 = LogWriter.getLogWriter("LicenseCheck", (byte) 80);

        try
        {
            // Try to find the license
            TreeMap licenseKeyMap = licenseManager.searchLicense(false);
            // A null or empty search result means no license was found. The hardware check then
            // chooses between no-license mode and termination.
            if ((licenseKeyMap == null) || (licenseKeyMap.isEmpty()))
            {
                // Check chip-id
                if (!checkHardwarePlatform())
                {
                    lw80.println("SAE License is not found.");
                    // A bare Exception is thrown only to reach the terminating handler below.
                    throw new Exception();
                }
                else // in no license mode
                {
                    LicenseManager.setNoLicenseMode();
                }
            }
            else
            {
                // If found it, verify the license
                if (!licenseManager.verifyLicense(licenseKeyMap, getPublicKey(), false))
                {
                    // Retry with the fallback mode
                    lw20.println("retry with the fallback mode");
                    // The fallback search and verification both pass true. The check terminates if
                    // the fallback license also fails verification, or if the fallback search is
                    // empty and the hardware check fails.
                    licenseKeyMap = licenseManager.searchLicense(true);
                    if ((licenseKeyMap == null) || (licenseKeyMap.isEmpty()))
                    {
                        // Check chip-id
                        if (!checkHardwarePlatform())
                        {
                            lw80.println("SAE License is invalid");
                            throw new SSG_Exception("Invalid license");
                        }
                        else // in no license mode
                        {
                            LicenseManager.setNoLicenseMode();
                        }
                    }
                    else if (!licenseManager.verifyLicense(licenseKeyMap, getPublicKey(), true))
                    {
                        lw80.println("SAE License (fallback) is invalid");
                        throw new SSG_Exception("Invalid license");
                    }
                    else
                    {
                        lw20.println("Found license in the fallback mode");
                    }
                }

                try
                {
                    // Reached after a license verifies in normal or fallback mode, and also after
                    // an empty fallback search that switched to no-license mode; a start failure
                    // is only logged. The first no-license branch never starts the manager.
                    licenseManager.startManager();
                }
                catch (SSG_Exception e)
                {
                    lw20.println("Could not start LicenseManager");
                }
            }
        }
        catch (Exception e)
        {
            // Every exception in the check ends here: after the failure messages the thread waits
            // ten seconds, then the process exits with status 1.
            lw80.println("License Key Check failed!");
            lw80.println("Please verify your license key and directory configuration and restart SAE");
            lw80.println("=================");
            lw80.println("== TERMINATING ==");
            lw80.println("=================");
            try { Thread.sleep(10000); } catch (Exception ignore) {;}
            System.exit(1);
        }

    }

    /**
     * Returns the global public key used to verify the license key,
     * or null if it cannot be generated.
     */
    public static PublicKey getPublicKey()
    {
        // A new key is built on each call; any decoding or key-generation failure is swallowed and
        // null is returned.
        PublicKey publicKey = null;

        try
        {
            // Converts the public key from Base64 to binary
            byte[] publicKeyEncoded = Base64.decode(publicKeyBase64);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyEncoded);

            // Generates the public key
            KeyFactory keyFactory = KeyFactory.getInstance("DSA");
            publicKey = keyFactory.generatePublic(spec);
        }
        catch (Exception e)
        {
        }
    
        return publicKey;
    }
    
    /**
     * These getters return null when their key is absent. theSystemProperties must already be set,
     * by main or setSystemProperties, before they are called.
     */
    public static String getDefaultLdapServers()
    {
        return theSystemProperties.getProperty(defaultLdapServerKey);
    }

    public static String getDefaultLdapBindDN()
    {
        return theSystemProperties.getProperty(principalKey);
    }

    public static String getDefaultLdapCredential()
    {
        return theSystemProperties.getProperty(credentialsKey);
    }

    /**
     * Replaces the shared properties reference only; previousSettings is left as it was.
     */
    public static void setSystemProperties(Properties systemProperties)
    {
        theSystemProperties = systemProperties;
    }

    public static void setSspRelease(String sspRelease)
    {
        Main.sspRelease = sspRelease;
    }

    /**
     * Creates the registry when main has not run, so the ORB can be registered without a full
     * startup.
     */
    public static void setORB(ORB orb)
    {
        if (theComponentRegistry == null)
        {
            theComponentRegistry = Collections.synchronizedMap(new HashMap(30));
        }
        theComponentRegistry.put("CORBA.orb", orb);
    }

    public static void generateDefaultLdapSettings(Properties props)
    {
        // Extract the current provider url list from system properties.
        String providerUrlList = props.getProperty(providerUrlKey);
        String backupUrlList = props.getProperty(backupProviderUrlsKey);

        StringBuffer sb = new StringBuffer();

        // The full url has the form ldap://host/base-dn.
        // Extract only the host part.
        String host = extractLdapHost(providerUrlList);
        if (host != null)
            sb.append(host);

        // The backup servers are separated by semi-colons.
        // Do the same here.
        if (backupUrlList != null)
        {
            StringTokenizer st = new StringTokenizer(backupUrlList, ";");
            while (st.hasMoreTokens())
            {
                String bkpHost = extractLdapHost(st.nextToken());
                if (bkpHost != null)
                    sb.append(" ").append(bkpHost);
            }
        }

        // Overwrites any existing Default.ldap.server in props with the list built from the URL
        // keys.
        props.setProperty(defaultLdapServerKey, sb.toString());
    }

    /**
     * Extract only the LDAP host part from a full ldap url such as
     * ldap://host/base-dn
     *
     * @return the host part
     */
    private final static String extractLdapHost(String s)
    {
        if (s != null)
        {
            Matcher m = ldapUrlPattern.matcher(s);
            if (m.matches())
            {
                return m.group(1);
            }
        }

        return null;
    }

    public static boolean isCompressSerializedData()
    {
		// Only a case-insensitive "true" enables compression; an absent key or any other value
		// gives false.
		String result = theSystemProperties.getProperty(compressSerializedDataKey);
		if (result != null)
		{
			if(result.equalsIgnoreCase("true"))
				return true;
			else
				return false;
		}

		return false;
    }

    /**
     * This utility method checks some settings in a netOS filesystem.
     *
     * @return true if a netOS filesystem was detected, false if not.
     */
    public static boolean checkHardwarePlatform()
    {
        try
        {
          // check the system vendor
          String inString = null;
          String vendor = null;

          // The loop keeps the last line read, so a one-line file yields that line trimmed. An
          // empty file leaves vendor null, which fails the comparison below.
          BufferedReader br = new BufferedReader(new FileReader("/sys/class/dmi/id/sys_vendor"));

          try
          {
          while((inString = br.readLine()) != null)
          {
             vendor = inString.trim();
          }
          }
          finally
          {
             br.close();
          }

          // Returns false unless the vendor string matches exactly; a failure to read the file is
          // logged at error level and also gives false.
          if (!"Juniper Networks".equals(vendor))
          {

              if (debugLog.isActive())
                debugLog.println("Check Hardware Platform is returning false due to vendor different from `Juniper Networks': [" +
                    vendor + ']');

             return false;
          }
        }
        catch (Exception e)
        {
            errorLog.println("Check Hardware Platform is returning false due" +
                " to problem while reading `/sys/class/dmi/id/sys_vendor' [" +
                e + ']', e);
            return false;
        }

        try
        {
            Process p = Runtime.getRuntime().exec("mount");

            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            try
            {
            String line = reader.readLine();

            while (line != null)
            {
                if (line.matches(".*/sys .*sysfs.*")) 
                {
                    if (debugLog.isActive())
                        debugLog.println("Check Hardware Platform is returning true.");

                    return true; // in netOS
                }

                line = reader.readLine();
            }
            }
            finally
            {
                try { reader.close(); } catch (java.io.IOException ignore) {}
                // The finally block also runs on the early return, closing the reader and
                // destroying the mount process.
                p.destroy();
            }
        }
        catch (Exception e)
        {
            if (debugLog.isActive())
                debugLog.println("Check Hardware Platform is returning false due" +
                    " to exception: " + e.getMessage());
            return false; // not in netOS
        }

        if (debugLog.isActive())
            debugLog.println("Check Hardware Platform is returning false.");

        return false; // not in netOS
    }


  /**
   * Set on first use in startComponents through loadClass and reused afterwards.
   */
  static Class mainClassCache;


  /**
   * With reload true, the named class is returned as is. With false, the component type of the
   * named array class is returned, or null for a non-array name. A missing class becomes a
   * NoClassDefFoundError with the ClassNotFoundException as its cause.
   */
  static Class loadClass(String name, boolean reload)
  {
    try
    {
      Class result = Class.forName(name);
      return reload
        ? result
        : result.getComponentType();
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
    }
  }


}

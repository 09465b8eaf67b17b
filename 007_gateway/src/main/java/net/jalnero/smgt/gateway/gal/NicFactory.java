package net.jalnero.smgt.gateway.gal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.gal.proxy.NicProxy;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Factory class for creating NICs.
 * <p>
 * This is a singleton class. It acts as both a factory of NicProxy object and also
 * maintains the list of NicProxy created.<br><br>
 * NicFactory is typically used at startup initialization.  For example:
 * <ul>
 * <li><b>Using config manager approach:</b>
 *
 * <pre>
 *    NicFactory.setConfigManager(confMgr);
 *    NIC nic = NicFactory.getInstance().getNicComponent("/nic", null);
 * </pre>
 * <li><b>Using local properties approach:</b>
 *
 * <pre>
 *    NicFactory.initialize(localProps);
 *    NIC nic = NicFactory.getInstance().getNicComponent(nicNamespace, confMgr);
 * </pre>
 * </ul>
 *
 */
public class NicFactory
{
  private static NicFactory theFactory = null;
  private static Map currentNics = new HashMap();
  private static ConfigMgr confMan = null;
  private static Properties nicProps = null;
  private static String args[] = null;
  /**
   * Both writers share the name "NicFactory" and differ only in the level byte; debug output is
   * guarded by isActive.
   */
  private static LogWriter error = LogWriter.getLogWriter("NicFactory", (byte) 50);
  private static LogWriter debug = LogWriter.getLogWriter("NicFactory", (byte) 10);

  /**
   * NIC proxy stub classname.
   */
  public static final String PROXY_STUB_CLASS = "net.jalnero.smgt.gateway.gal.proxy.NicProxyStub";
  /**
   * Default NIC proxy classname.
   */
  public static final String DEFAULT_PROXY_CLASS = "net.jalnero.smgt.gateway.gal.proxy.NicProxyImpl";
  /**
   * NIC property name for NIC classname.
   */
  public static final String NIC_PROXY_PROPERTY_NAME = "Gateway.nic.NicProxyClassName";
  private static String nicRootNamespace = "/nic"; // Default root namespace for a NIC
  /**
   * Static state is read by the constructor, so access mode, args and nicProps must be set before
   * the singleton is first built.
   */
  private static boolean nicAccess = false;        // Identifies whether NIC should be initialized in
  // access mode.
  private static boolean localMode = false;        // Identifies whether to run this NIC locally within
  // the same JSM. This is set by the property nic.localhost.

  private String nicProxyClassname;
  private NicHost localNicHost;                    // Instance of local NicHost.

  /**
   * A missing property gives false; any case of "true" enables local mode.
   */
  private static final boolean isLocalHost(Properties props)
  {
    String localHost = props.getProperty("nic.localhost");
    return "TRUE".equalsIgnoreCase(localHost);
  }

  private final void initLocalNicHost()
  {
    try {
      // Falls back to the default ConfigMgr when none was set. A config failure becomes an
      // unchecked RuntimeException, so building the factory fails with it.
      ConfigMgr configManager = confMan == null ? ConfigMgrFactory.getConfigMgr() : confMan;
      this.localNicHost = new NicHost(configManager, nicRootNamespace, nicAccess);
      this.localNicHost.init();
    } catch (ConfigUnavailableException e) {
      throw new RuntimeException("Failed to initialize embeded NIC due to " + e);
    }
  }

  /**
   * Access the singleton instance of NicFactory.
   *
   * @return a singleton instance of this, the NicFactory class
   */
  public static synchronized NicFactory getInstance()
  {
    // Built with null props, so local mode here depends only on nicProps from an earlier
    // setConfigManager.
    if (theFactory == null) theFactory = new NicFactory(null);
    return theFactory;
  }

  /**
   * Set the jsml ConfigMgr instance. Use "/nic" as the default
   * root NS for the NIC properties.
   * <p>
   *
   * @param aConfMan an instance of ConfigMgr
   * @see #setConfigManager(ConfigMgr, String)
   */
  public static synchronized void setConfigManager(ConfigMgr aConfMan)
  {
    setConfigManager(aConfMan, "/nic");
  }

  /**
   * Set the ConfigMgr instance. Using a different root namespace
   * rather than the default "/nic" for the NIC properties.
   * <p>
   *
   * @param aConfMan   an instance of ConfigMgr
   * @param nicRootNS the root namespace where the NIC properties are defined.
   * @see #setConfigManager(ConfigMgr)
   */
  public static synchronized void setConfigManager(ConfigMgr aConfMan, String nicRootNS)
  {
    try {
      // Assigned before getConfig, so the namespace changes even if the lookup throws. nicProps
      // keeps its earlier value in that case.
      nicRootNamespace = nicRootNS;               // Set the NIC root namespace.
      nicProps = aConfMan.getConfig(nicRootNS);  // Get NIC properties.

      localMode = NicFactory.isLocalHost(nicProps); // Determine local/remote mode.

      // Get nic static configuration DN if specified. If so, create a new ConfigMgr.
      // But if not, use the one passed in.
      // This must be placed after setting localMode & nicRootNamespace.
      if ((nicProps != null) && localMode) {
        String nicStaticDN = nicProps.getProperty("nic.staticConfigDN");
        if (nicStaticDN != null) {
          // The static DN and hostname are written into the bootstrap props of aConfMan, and a new
          // ConfigMgr is built from them.
          Properties bootProps = aConfMan.getBootstrapProps();
          bootProps.setProperty("Config.net.jalnero.smgt.lib.config.staticConfigDN", nicStaticDN);
          String hostname = nicProps.getProperty("nic.hostname");
          if (hostname != null)
            bootProps.setProperty(nicRootNS + "/nic.hostname", hostname);
          confMan = ConfigMgrFactory.getConfigMgr(bootProps);
          // On this path aConfMan itself is not kept as confMan.
          return; // Successfully create a new ConfigMgr.
        }
      }
    } catch (ConfigUnavailableException e) { // No NIC configuration found, ignore.
    }

    // Reached when config is missing, local mode is off, or no static DN is given.
    confMan = aConfMan; // Use default ConfigMgr passed in.
  }

  /**
   * Initialize the factory with a property object.
   */
  public static synchronized void initialize(Properties props)
  {
    // Only the first call has effect; props passed later are ignored.
    if (theFactory == null) theFactory = new NicFactory(props);
  }

  /**
   * Initialize the factory with the parameters for the localNICHost, NIC proxy and admin tool.
   */
  public static synchronized void initialize(boolean accessMode, ConfigMgr aMgr, String[] aArgs, Properties props, String rootNS)
  {
    // The constructor reads nicAccess, nicProps and args, so all three are set before it runs. If
    // the factory already exists, they change the static state only and no new NicHost is started.
    nicAccess = accessMode;  // Set access mode before localNicHost is started.
    setConfigManager(aMgr, rootNS); // localNicHost uses it.
    // A null aArgs keeps the previous args.
    if (aArgs != null) args = aArgs;
    if (theFactory == null) theFactory = new NicFactory(props);
  }

  /**
   * Get a registered NIC interface by the NIC namespace.
   */
  public synchronized NIC getNicComponent(String nicNamespace, ConfigMgr confMgr)
      throws IllegalArgumentException
  {
    // One proxy is kept per namespace. A failed instantiation stores nothing, so the next call for
    // that namespace tries again.
    NIC curNic = (NIC) currentNics.get(nicNamespace);
    if (curNic == null) {
      try {
        // use the passing ConfigMgr if specified.
        ConfigMgr configManager = (confMgr == null) ? confMan : confMgr;
        curNic = instantiateNic(nicNamespace, configManager);  // Create a new NIC
        currentNics.put(nicNamespace, curNic);               // Add to the current list of NIC's.
      } catch (ConfigUnavailableException e) {
        error.println("Error retrieving configuration for nic ");
        throw new RuntimeException("Failed to instantiate NicProxy " + nicNamespace + " due to: " + e);
      }
    }

    return curNic;
  }

  public SaeLocator getSaeLocator(String locName, ConfigMgr confMgr)
      throws IllegalArgumentException
  {
    // A proxy class that does not implement SaeLocator fails here with ClassCastException.
    return (SaeLocator) getNicComponent(locName, confMgr);
  }
  // ----------------- Private Methods ------------------

  private final NIC instantiateNic(String nicNameSpace, ConfigMgr confMgr)
      throws ConfigUnavailableException
  {
    NicProxy nic = null;

    Properties props = confMgr.getConfig(nicNameSpace); // Get NIC proxy property.
    // The field is overwritten on every instantiation and holds only the last classname used.
    nicProxyClassname = props.getProperty(NIC_PROXY_PROPERTY_NAME, DEFAULT_PROXY_CLASS);

    try {
      Class clazz = Class.forName(nicProxyClassname);
      // Any failure to load, construct or cast the class becomes IllegalArgumentException.
      nic = (NicProxy) clazz.newInstance();
    } catch (Exception e) {
      String msg = "ERR:Failed to instantiate NicProxy for nic proxy classname = " + nicProxyClassname + " due to: \n";
      error.println(msg + e.toString());
      throw new IllegalArgumentException(msg + e.toString());
    }
    // Called outside the try, so its exceptions pass through unchanged.
    nic.initialize(nicNameSpace, props, confMgr);
    return nic;
  }

  /**
   * Destroy the factory and free up its associated resources.
   * <p>
   * This method will destroy all of the NicProxy objects created by this Factory.
   */
  public synchronized void destroy()
  {
    // Proxies are destroyed first, then the local NicHost, and the ORB accessor last.
    if (theFactory != null) {
      Iterator it = currentNics.values().iterator();

      while (it.hasNext()) {  // Iterate through all instantiated NicProxy & destroy them.
        NicProxy nextNic = (NicProxy) it.next();
        nextNic.destroy();
      }

      currentNics.clear(); // Clear the list of NicProxy objects.
      if (debug.isActive()) debug.println("NicFactory: NicProxies destroyed");

      if (localNicHost != null) { // Destroy local NicHost.
        localNicHost.shutdownInternal();
        if (debug.isActive()) debug.println("NicFactory: Embedded NicHost destroyed."); // log
      }

      CorbaORBAccessor.shutdown(); // Shut down the ORB accessor.

      // A later getInstance builds a new factory and initializes ProtocolFactory and
      // NetworkDataFactory again. Static settings such as confMan, nicAccess and localMode keep
      // their values.
      theFactory = null; // Clear this singleton.
    }
  }

  /**
   * Destroy an instantiated NIC proxy.
   * <p>
   * This method is used to destroy a NIC at run-time.
   *
   * @param nicNamespace The namespace of the NIC proxy to destroy.
   */
  public synchronized void destroyNicComponent(String nicNamespace)
  {
    if (theFactory != null) {
      // Removed before destroy, so a later getNicComponent for this namespace creates a fresh
      // proxy.
      NicProxy nic = (NicProxy) currentNics.remove(nicNamespace);
      if (nic != null) {
        nic.destroy();
        if (debug.isActive()) debug.println("NicFactory: destroyed nicProxy with namespace " + nicNamespace); // log
      }
    }
  }

  /**
   * Check if this JVM is in Access mode.
   */
  public static boolean isAccessMode()
  {
    return nicAccess;
  }

  /**
   * Check if this JVM is in Local mode.
   */
  public static boolean isLocalMode()
  {
    // Holds the value from the last setConfigManager or constructor run.
    return localMode;
  }

  /**
   * Check if NicFactory is initialized yet.
   */
  public static synchronized boolean isInitialized()
  {
    boolean initialized = false;
    if (theFactory != null) initialized = true;
    return initialized;
  }

  // ------------- Protected Constructor Method ---------------

  protected NicFactory(Properties localProps)
  {
    // Start protocol factory.
    ProtocolFactory.initialize(args, localProps, nicAccess);

    // Start network data factory.
    NetworkDataFactory.initialize();

    // Retrieve Factory's own properties.
    // If no NIC properties were loaded, use localProps to initialize the factory.
    Properties props = (nicProps != null) ? nicProps : localProps;

    // With neither nicProps nor localProps, localMode is left unchanged and no NicHost starts.
    if (props != null) {
      localMode = NicFactory.isLocalHost(props); // Determine local/remote mode.

      // If this is a local mode OR if this is in access mode, initialize & start the local NicHost.
      if (localMode || nicAccess) {
        // Access mode starts the local NicHost even when local mode is off.
        this.initLocalNicHost();
      }
    }
  }
}

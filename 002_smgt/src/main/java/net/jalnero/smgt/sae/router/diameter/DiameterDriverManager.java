package net.jalnero.smgt.sae.router.diameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;

/**
 * Abstract superclass of the Diameter driver managers. This class is in charge of storing the
 * RouterDriver instances, and the common properties used by all child drivers.
 */
public abstract class DiameterDriverManager implements RouterDriverManager
{
  public static final String ORIGIN_HOST = "originHost";

  public static final String ORIGIN_REALM = "originRealm";

  public static final String PING_TIMEOUT = "pingTimeout";

  public static final String REPLY_TIMEOUT = "replyTimeout";

  public static final String SEQ_MESSAGE_TIMEOUT = "seqMessageTimeout";

  public static final String TRANSIENT_SESSION_TIMEOUT = "transientSessionTimeout";

  public static final String REGISTRY_RETRY_INTERVAL = "registryRetryInterval";

  public static final String MAX_UPDATE_INTERVAL = "maxUpdateInterval";

  public static final String UPDATE_GRACE_PERIOD = "updateGracePeriod";

  public static final String RESUME_UNRECOVERED = "resumeUnrecovered";

  public static final String NUM_THREADS = "numThreads";

  public static final String THREAD_TIMEOUT = "threadTimeout";

  protected static LogWriter infoLog = LogWriter.getLogWriter("DiameterDriverManager",
          (byte) 10);

  protected static LogWriter errorLog = LogWriter.getLogWriter("DiameterDriverManager",
          (byte) 50);

  protected static LogWriter debugLog = LogWriter.getLogWriter("DiameterDriverManager",
          (byte) 20);

  /**
   * Replaced as a whole by applyProperties, and read by the numeric getters below.
   */
  protected Properties config;

  protected String driverType;

  /** Drivers keyed by their name, case-insensitive. */
  protected Map drivers = new TreeMap(String.CASE_INSENSITIVE_ORDER);

  /** Session store properties passed to the drivers. */
  protected Properties driverProperties;

  protected final ServiceLDAPDataManager dataManager;

  protected CommunityManagerImpl communityManager;

  protected String communityName;

  protected RouterCommonAdapter mibAdapter;

  protected int connectionsAccepted;

  protected int openRequests;

  protected int closeRequests;

  /**
   * Exposes the RouterCommon management interface.
   */
  private class RouterCommonAdapter extends RouterCommonMIPOA
  {
    /**
     * Registers itself with the system manager as soon as it is built; unregister undoes that.
     */
    RouterCommonAdapter()
    {
      super();
      SspSM.getInstance().registerRouterCommon(this);
    }

    public int driverType()
    {
      return getDriverType();
    }

    public int serverPort()
    {
      return 0;
    }

    public String serverAddress()
    {
      return IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress();
    }

    /**
     * Each driver counts as one connection.
     */
    public int numberCurrentConnections()
    {
      return drivers.size();
    }

    public int numberOpenRequests()
    {
      return openRequests;
    }

    public int numberCloseRequests()
    {
      return closeRequests;
    }

    public int timeSinceLastRedirect()
    {
      return 0;
    }

    public int numberConnectionsAccepted()
    {
      return connectionsAccepted;
    }

    public String getClassName()
    {
      return "RouterCommon";
    }

    public void unregister()
    {
      SspSM.getInstance().unregisterRouterCommon(this);
    }
  }

  public String getDriverTypeName()
  {
    return driverType;
  }

  /**
   * Retrieves the value of the "pingTimeout" property.
   * 
   * @return The timeout in seconds, or 60 by default.
   */
  public int getPingTimeout()
  {
    // Unparsable values fall back to the default, with a log entry. The getters below follow the
    // same rule with their own defaults of 30, 20 and 20.
    int pingTimeout = 60;
    String seconds = config.getProperty(PING_TIMEOUT);

    try
    {
      if (seconds != null)
        pingTimeout = Integer.parseInt(seconds);
    } catch (NumberFormatException e)
    {
      errorLog.println("'pingTimeout' should be an integer: "
              + seconds + ". Using '60' instead.");
    }

    return pingTimeout;
  }

  int getRegistryRetryInterval()
  {
    int retryInterval = 30;
    String seconds = config.getProperty(REGISTRY_RETRY_INTERVAL);

    try
    {
      if (seconds != null)
        retryInterval = Integer.parseInt(seconds);
    } catch (NumberFormatException e)
    {
      errorLog.println("'registryRetryInterval' should be an integer: "
              + seconds + ". Using '30' instead.");
    }

    return retryInterval;
  }

  int getReplyTimeout()
  {
    int replyTimeout = 20;
    String seconds = config.getProperty(REPLY_TIMEOUT);

    try
    {
      if (seconds != null)
        replyTimeout = Integer.parseInt(seconds);
    } catch (NumberFormatException e)
    {
      errorLog
              .println("'replyTimeout' should be an integer: '" + seconds
                      + "'. Using '20' instead.");
    }

    return replyTimeout;
  }

  int getSeqMessageTimeout()
  {
    int seqMessageTimeout = 20;
    String seconds = config.getProperty(SEQ_MESSAGE_TIMEOUT);

    try
    {
      if (seconds != null)
        seqMessageTimeout = Integer.parseInt(seconds);
    } catch (NumberFormatException e)
    {
      errorLog.println("'seqMessageTimeout' should be an integer: '"
              + seconds + "'. Using '20' instead.");
    }

    return seqMessageTimeout;
  }

  /**
   * Stops all the driver instances which are active in this JVM.
   */
  public void shutdown()
  {
    if (infoLog.isActive())
      infoLog.println("shutting down driver manager...");

    DiameterRouterDriver drv;
    // Iterates over a copy, so drivers can leave the map during shutdown without breaking the
    // iteration.
    for (Iterator it = new ArrayList(drivers.values()).iterator(); it
            .hasNext();)
    {
      drv = (DiameterRouterDriver) it.next();
      drv.shutdown(true);
    }
  }

  /**
   * Removes the driver from the table, releases its community membership and unregisters it.
   */
  public void removeDriver(DiameterRouterDriver driver)
  {
    // The steps run in this order: drop the driver from the map, leave the community, then
    // unregister it under the same name.
    synchronized (drivers)
    {
      drivers.remove(driver.getRouterName());
    }
    MasterElectionMember member = driver.getCommunityMember();
    communityManager.removeMember(member);

    // De-register the driver from the registry
    RouterRegistry.getInstance().unregisterDriver(driver.getRouterName());
  }

  /** Deactivates a driver. */
  protected void deactivateDriver(String nasGroupName)
  {
    if (infoLog.isActive())
      infoLog.println("Deactivating the driver for '" + nasGroupName
              + "'.");
    // Removed before shutdown, so a second call for the same name finds nothing and only logs.
    DiameterRouterDriver driver;
    synchronized (drivers)
    {
      driver = (DiameterRouterDriver) drivers.remove(nasGroupName);
    }
    if (driver == null)
    // No driver with this name found
    {
      if (infoLog.isActive())
        infoLog.println("driver not found: " + nasGroupName);
    } else
    // Stop the drivers
    {
      driver.shutdown(true);
    }
  }

  /**
   * The ++ on an int is not atomic; synchronizing keeps concurrent increments from being lost.
   */
  synchronized void countCloseRequest()
  {
    closeRequests++;
  }

  /**
   * This is called to notify the agent that the state of an AM group has changed. Ignored here.
   */
  public void applicationManagerGroupChanged(String eventType,
          String amGroupName, String randomName, Set curAmSet)
  {
  }

  /**
   * This is called to notify the agent that the state of a PDP has changed. Ignored here.
   */
  public void policyDecisionPointChanged(String eventType, String pdpName,
          String randomName)
  {
  }

  /**
   * Applies the given configuration properties.
   */
  public abstract void applyProperties(Properties properties);

  protected abstract int getDriverType();

  public DiameterDriverManager(Properties properties)
  {
    // Set before applyProperties, which compares new values against this empty config, so every
    // value counts as changed on the first call.
    this.config = new Properties();
    // This runs the subclass method before the subclass constructor body, and before dataManager
    // below is set.
    this.applyProperties(properties);

    dataManager = (ServiceLDAPDataManager) Main.theComponentRegistry
            .get("ServiceDataSource.component");

    // Checked before the management adapter registers, so a missing data source leaves nothing
    // registered.
    if (dataManager == null)
      throw new IllegalStateException(
              "ServiceDataSource is not available for AAADriverManager");
    // Building RouterCommon Adapter
    mibAdapter = new RouterCommonAdapter();
  }

}

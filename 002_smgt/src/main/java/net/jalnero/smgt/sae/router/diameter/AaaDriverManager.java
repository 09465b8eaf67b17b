package net.jalnero.smgt.sae.router.diameter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.aaa.AaaMessageHandler;
import net.jalnero.smgt.sae.router.RouterException2;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.util.HostUtil;

/**
 * Diameter Driver Manager for the AAA interface. It instantiates the AAARouterDriver objects based
 * on the nas group entries of the directory.
 */
public class AaaDriverManager extends DiameterDriverManager
{
  /**
   * Component name for SAE-JVM registry.
   */
  public static final String COMPONENT_NAME = "AAADriverManager.COMPONENT";

  /**
   * Driver identifier for the AAA interface.
   */
  public static final String DRIVER_TYPE = "aaa";

  /**
   * Creates a new AAARouterDriver, registers it and adds it to the community.
   * 
   * @param nasGroupName The identifier of the router(s).
   * @param testProperties Properties built from the nas group entry.
   * @param routerAddresses Addresses of the SAE instances hosting the nas group.
   */
  private final synchronized void createDriver(String nasGroupName,
          Properties testProperties, Set routerAddresses)
  {
    // Counted on every call, including calls that end early. connectionsAccepted is only raised
    // once the driver is registered, has joined the community and is stored.
    openRequests++;

    // Each driver gets its own copy, so setting its community does not change the shared session
    // store properties.
    Properties copyOfDriverProperties = (Properties) driverProperties
            .clone();
    // Use the hosted-by property, if any, as the community name.
    String communityName = testProperties.getProperty(NasGroupListener.HOSTED_BY_ATTR);
    // Properties from buildDriverProperties always carry hostedBy, so the community becomes the
    // comma-separated hosted-by list.
    if (communityName != null)
    {
      copyOfDriverProperties.setProperty("community", communityName);
    }
    AAARouterDriver driver = new AAARouterDriver(nasGroupName, testProperties,
            copyOfDriverProperties, this);
    try
    {
      // Registration comes first. A name already in the registry ends the call before the
      // community or the drivers map is touched.
      RouterRegistry.getInstance().registerDriver(nasGroupName, driver);
    } catch (RouterException2 e)
    {
      if (infoLog.isActive())
        infoLog
                .println("duplicate registration of AAARouterDriver("
                        + nasGroupName + ')');
      return;
    }

    // Add this member to the AAA community group.
    MasterElectionMember member;
    try
    {
      // The community peers are the hosted-by addresses minus this host's own.
      member = communityManager.addMember(nasGroupName,
              HostUtil.removeLocalAddresses(routerAddresses), driver);
    } catch (SaeException e)
    {
      errorLog
              .println("RouterDriver could not be added to the community: "
                      + this.communityName + ", void the driver");
      RouterRegistry.getInstance().unregisterDriver(nasGroupName);
      return;
    }

    if (infoLog.isActive())
      infoLog.println("created a new AAARouterDriver instance("
              + nasGroupName + ')');

    // The driver is stored only after both registration and the community join succeed.
    synchronized (drivers)
    {
      drivers.put(nasGroupName, driver);
    }

    driver.setCommunityMember(member);
    connectionsAccepted++;
  }

  /**
   * Deactivates AAARouterDriver instances except for the one identified in the parameter.
   * 
   * @param activeDriver AAARouterDriver instance to be kept.
   */
  public void stopOtherDrivers(AAARouterDriver activeDriver)
  {
    Collection allDrivers = drivers.values();

    for (Object driver : allDrivers)
    {
      if (driver != activeDriver)
        ((AAARouterDriver) driver).resetClient();
    }
  }

  /**
   * Creates drivers based on the existing LDAP data for nas groups.
   */
  public void ldapListenerStart()
  {
    // Retrieve all the nas groups.
    NamingEnumeration results = dataManager.getNetworkElements(dataManager
            .getNetworkBaseDN(), NasGroupListener.NAS_GROUP_FILTER);

    // A null result means no nas groups were found, so no driver is created.
    if (results == null)
    {
      if (infoLog.isActive())
        infoLog.println("No NAS group defined in directory.");
      return;
    }

    try
    {
      // Any exception ends the scan, so entries after a failing one are not processed.
      while (results.hasMore())
      {
        SearchResult result = (SearchResult) results.nextElement();

        String nasGroupName = NasGroupListener.getNasGroupName(result);
        String testProperty = NasGroupListener.getTestValue(result);
        String pprDelay = NasGroupListener.getPprDelay(result);
        String updateGracePeriod = NasGroupListener
                .getUpdateGracePeriod(result);
        Set communityName = NasGroupListener.getHostedBy(result);
        // A driver is created only when one of the hostedBy addresses belongs to this host.
        boolean hasValid = HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(communityName));
        if (hasValid)
        {
          // The drivers map ignores case, so an existing driver stored under any case of the name
          // is kept as it is.
          if (drivers.containsKey(nasGroupName))
          {
            continue;
          }
          Properties driverProperties = buildDriverProperties(testProperty,
                  pprDelay, updateGracePeriod, communityName);

          createDriver(nasGroupName, driverProperties, communityName);
        }
      }
    } catch (Exception ex)
    {
      errorLog
              .println("Failed to retrieve device entries due to " + ex);
    }
  }

  /**
   * Callback function which is invoked whenever a change occurs to a nas group object in the
   * directory. It creates, updates or deactivates the driver of the nas group.
   * 
   * @param eventType ADDED_EVENT if the driver needs to be created, CHANGED_EVENT if the driver
   * needs to be updated, anything else deactivates the driver.
   * @param nasGroupName Name of the nas group which has changed in the data source.
   * @param hint Driver type; only DRIVER_TYPE is handled.
   * @param cpdProperties Currently not used, null is expected.
   */
  public void routerChanged(String eventType, String nasGroupName,
          String hint, String cpdProperties)
  {
    // Events for other driver types are ignored.
    if (DRIVER_TYPE.equals(hint) == false)
      return;

    NamingEnumeration results = dataManager.getNetworkElements(dataManager
            .getNetworkBaseDN(), NasGroupListener
            .buildNasGroupFilter(nasGroupName));

    // A delete event deactivates the driver; other event types return here when no matching
    // entry is found.
    if (results == null || results.hasMoreElements() == false)
    {
      if (!NasGroupListener.ADDED_EVENT.equals(eventType)
              && !NasGroupListener.CHANGED_EVENT.equals(eventType))
      {
        deactivateDriver(nasGroupName);
        return;
      }
      errorLog
              .println("routerChanged: nas group entry cannot be found: "
                      + nasGroupName);
      return;
    }
    // Only the first matching entry is used.
    SearchResult result = (SearchResult) results.nextElement();
    AAARouterDriver driver = (AAARouterDriver) drivers.get(nasGroupName);
    String testProperty = NasGroupListener.getTestValue(result);
    String pprDelay = NasGroupListener.getPprDelay(result);
    String updateGracePeriod = NasGroupListener.getUpdateGracePeriod(result);
    Set communityName = NasGroupListener.getHostedBy(result);

    if (NasGroupListener.ADDED_EVENT.equals(eventType))
    {
      if(HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(communityName)))
      {
        Properties driverProperties = buildDriverProperties(testProperty,
                pprDelay, updateGracePeriod, communityName);
        // createDriver returns without effect if the name is already registered.
        createDriver(nasGroupName, driverProperties, communityName);
      }
      else
      {
        if (infoLog.isActive())
          infoLog
                  .println("This SAE is not a community member for nasGroupName="
                          + nasGroupName + ", do nothing.");
      }
    }
    else if (NasGroupListener.CHANGED_EVENT.equals(eventType))
    {
      if (HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(communityName))) // This SAE is a community member for the specified nasGroup
      {
        // This host was not serving the group before the change, so the driver is created now.
        if (driver == null)
        {
          Properties driverProperties = buildDriverProperties(testProperty,
                  pprDelay, updateGracePeriod, communityName);
          createDriver(nasGroupName, driverProperties, communityName);
        } else
        {
          if (infoLog.isActive())
            infoLog.println("Updating the existing driver for nasGroupName="
                    + nasGroupName);
          // An existing driver takes the new entry values and the new peer list, minus this host's
          // addresses.
          driver.setProperties(buildDriverProperties(testProperty, pprDelay,
                  updateGracePeriod, communityName));

          // Update the community member list
          driver.getCommunityMember().updateMembers(
                  HostUtil.removeLocalAddresses(communityName));
        }
      }
      else
      {
        // The device is handled by another instance; deactivate the driver if it is active in this JVM
        if (driver != null)
          deactivateDriver(nasGroupName);
      }
    } else
    // Consider everything else as a delete event
    {
      // Deactivation works from the drivers map alone; a name without a driver is only logged.
      deactivateDriver(nasGroupName);
    }
  }

  public void virtualRouterChanged(String eventType, String nasGroupName,
          Set nasIdSet, String cpdProperties)
  {
  }

  /**
   * Runs from the superclass constructor, before communityManager and driverType are set, and
   * again on each reload. Missing defaults are written back into the given properties, so the
   * stored config holds them.
   */
  public synchronized void applyProperties(Properties properties)
  {
    // Record the changed properties and notify any changes...
    if (infoLog.isActive())
      infoLog.println("Reload AAADriverManager(" + properties + ')');

    String curNumThreads = config.getProperty(NUM_THREADS);
    String newNumThreads = properties.getProperty(NUM_THREADS);
    if (newNumThreads == null)
    {
      newNumThreads = "50";
      properties.setProperty(NUM_THREADS, newNumThreads);
    }
    // The pool is only resized when the value differs from the stored one. On the first call
    // nothing is stored yet, so the pool is always set.
    if (curNumThreads == null || !curNumThreads.equals(newNumThreads))
    {
      int minThreads = 50;
      try
      {
        minThreads = Integer.parseInt(newNumThreads);
      } catch (NumberFormatException e)
      {
        errorLog.println("'" + NUM_THREADS
                + "' should be an integer: " + newNumThreads
                + ". Using '50' instead.");
      }
      AaaMessageHandler.getInstance().setMinPoolSize(minThreads);
    }

    String curThreadTimeout = config.getProperty(THREAD_TIMEOUT);
    String newThreadTimeout = properties.getProperty(THREAD_TIMEOUT);
    if (newThreadTimeout == null)
    {
      newThreadTimeout = "60";
      properties.setProperty(THREAD_TIMEOUT, newThreadTimeout);
    }
    if (curThreadTimeout == null || !curThreadTimeout.equals(newThreadTimeout))
    {
      int idleTimeout = 60;
      try
      {
        idleTimeout = Integer.parseInt(newThreadTimeout);
      } catch (NumberFormatException e)
      {
        errorLog.println("'" + THREAD_TIMEOUT
                + "' should be an integer: " + newThreadTimeout
                + ". Using '60' instead.");
      }
      // The value is configured in seconds; for example, 60 becomes 60000 ms.
      AaaMessageHandler.getInstance().setKeepAliveTime(idleTimeout * 1000L);
    }

    // Stored even when a number failed to parse, so the same bad value is not reported again on
    // the next reload.
    config = properties;
    // Make sure we set up the session properties...
    Properties persistProp = PropertyUtil.getPropertiesByPrefix(properties,
            "sessionStore.");

    if (!persistProp.containsKey("rootDir"))
    {
      persistProp.put("rootDir", "var/sim");
    }

    // Recreate persistence drivers if the Properties changed
    if (!persistProp.equals(this.driverProperties))
    {
      // The first call happens in the constructor, before any driver exists, so the properties are
      // only stored.
      if (driverProperties == null) // First time!
      {
        this.driverProperties = persistProp;
      } else
      {
        // Go through all current drivers and pass them the new properties
        for (Object driver : drivers.values())
        {
          AAARouterDriver currentDriver = (AAARouterDriver) driver;

          // Properties set -- better call the setter...
          if (currentDriver.getStateStore().getSessionStore() != null)
          {
            // Only drivers whose session store already exists get the update. Each
            // receives a copy carrying its own community.
            Properties copyOfProperties = (Properties) persistProp.clone();

            // Use the driver's community name, if any.
            String communityName = currentDriver.getDriverName();
            if (communityName != null)
            {
              copyOfProperties.setProperty("community", communityName);
            }
            currentDriver.setDriverProperties(copyOfProperties);
          }
        }

        // Store the new persistProp
        this.driverProperties = persistProp;
      }
    }
  }

  /**
   * Only non-null entry values are set, but hostedBy is always set.
   */
  private final Properties buildDriverProperties(String testProperty,
          String pprDelay, String updateGracePeriod, Set communityName)
  {
    Properties driverProperties = new Properties();

    // Updated the test property
    if (testProperty != null)
    {
      if (infoLog.isActive())
        infoLog
                .println("updating 'test' property with value: "
                        + testProperty);
      driverProperties.setProperty(NasGroupListener.TEST_ATTR, testProperty);
    }

    if (pprDelay != null)
    {
      if (infoLog.isActive())
        infoLog.println("updating 'pprDelay' property with value: "
                + pprDelay);
      driverProperties.setProperty(NasGroupListener.PPR_DELAY_ATTR,
              pprDelay);
    }

    if (updateGracePeriod != null)
    {
      if (infoLog.isActive())
        infoLog
                .println("updating 'updateGracePeriod' property with value: "
                        + updateGracePeriod);
      driverProperties.setProperty(
              NasGroupListener.UPDATE_GRACE_PERIOD_ATTR, updateGracePeriod);
    }

    // Build the comma-separated hosted-by list
    StringBuffer communityNames = new StringBuffer();
    // The join order follows the set's iteration order, which a HashSet does not fix. For example,
    // {"a", "b"} gives either "a,b" or "b,a".
    for (Iterator iter = communityName.iterator(); iter.hasNext();)
    {
      communityNames.append((String) iter.next());
      if (iter.hasNext())
        communityNames.append(",");
    }

    if (infoLog.isActive())
      infoLog.println("updating 'community' property with value: "
              + communityNames.toString());
    driverProperties.setProperty(NasGroupListener.HOSTED_BY_ATTR,
            communityNames.toString());

    return driverProperties;
  }

  /**
   * Gets formatted String representation of all 'test-mode' nas groups, wrapped in a single
   * &lt;map&gt; element.
   * 
   * @return textual representation of current set of test-mode nases.
   */
  public String getRouterConfig()
  {
    String sep = "  ";
    StringBuffer buffer = new StringBuffer("<map>\n");
    Collection alldrivers = drivers.values();
    for (Iterator it = alldrivers.iterator(); it.hasNext();)
    {
      AAARouterDriver driver = (AAARouterDriver) it.next();
      String testMode = driver.getTestMode();
      if (testMode != null && testMode.length() > 0)
      {
        // Keeps the text from "<test" up to, but not including, "</map>". For example, "<map><test
        // x='1'/></map>" contributes "<test x='1'/>".
        int tagStart = testMode.indexOf("<test");
        int tagEnd = testMode.indexOf("</map>");
        // This is also true when "</map>" is missing, because indexOf then returns -1.
        if (tagStart < 0 || tagEnd < tagStart)
        {
          errorLog.println("malformed 'test' configuration from '"
                  + driver.getRouterName() + "': " + testMode);
        } else
        {
          buffer.append(sep).append(testMode.substring(tagStart, tagEnd));
        }
      }
    }

    buffer.append("</map>");
    return buffer.toString();
  }

  /**
   * Retrieves the value of "transientSessionTimeout" property.
   * 
   * @return The timeout value in seconds, or 90 by default.
   */
  int getTransientSessionTimeout()
  {
    int timeout = 90;
    String timeoutCfg = null;

    timeoutCfg = config.getProperty(TRANSIENT_SESSION_TIMEOUT);

    try
    {
      // Unparsable values fall back to the default. Any integer, including zero or a negative one,
      // is taken as given.
      if (timeoutCfg != null)
        timeout = Integer.parseInt(timeoutCfg);
    } catch (NumberFormatException e)
    {
      errorLog.println("'" + TRANSIENT_SESSION_TIMEOUT
              + "' should be an integer: " + timeoutCfg
              + ". Using '90' instead.");
    }

    return timeout;
  }

  /**
   * Retrieves the value of "maxUpdateInterval" property.
   * 
   * @return The max update interval in seconds, or 3600 by default.
   */
  int getMaxUpdateInterval()
  {
    int interval = 3600;
    String intervalCfg = null;

    intervalCfg = config.getProperty(MAX_UPDATE_INTERVAL);

    try
    {
      if (intervalCfg != null)
        interval = Integer.parseInt(intervalCfg);
    } catch (NumberFormatException e)
    {
      errorLog.println("'" + MAX_UPDATE_INTERVAL
              + "' should be an integer: " + intervalCfg
              + ". Using '3600' instead.");
    }

    return interval;
  }

  /**
   * Retrieves the value of "updateGracePeriod" property.
   * 
   * @return The periodic update grace period in seconds, or 900 by default.
   */
  int getUpdateGracePeriod()
  {
    int timeout = 900;
    String timeoutCfg = null;

    timeoutCfg = config.getProperty(UPDATE_GRACE_PERIOD);

    try
    {
      if (timeoutCfg != null)
        timeout = Integer.parseInt(timeoutCfg);
    } catch (NumberFormatException e)
    {
      errorLog.println("'" + UPDATE_GRACE_PERIOD
              + "' should be an integer: " + timeoutCfg
              + ". Using '900' instead.");
    }

    return timeout;
  }

  /**
   * Defaults to true when unset. Any value other than "true", in any letter case, gives false.
   */
  boolean isResumeUnrecovered()
  {
    boolean resumeUnrecovered = true;

    String resumeCfg = config.getProperty(RESUME_UNRECOVERED);
    if (resumeCfg != null)
    {
      resumeUnrecovered = Boolean.valueOf(resumeCfg);
    }

    return resumeUnrecovered;
  }

  /**
   * Reported through the management adapter's driverType.
   */
  protected int getDriverType()
  {
    return 5;
  }

  /**
   * Creates a AaaDriverManager object.
   * 
   * @param properties Default properties for DiameterDriverManager.
   */
  public AaaDriverManager(Properties properties)
  {
    super(properties);

    if (infoLog.isActive())
      infoLog.println("Instantiate AAADriverManager(" + properties + ')');

    // Defaults to "AAACommunityManager" when community.name is not set.
    communityName = properties.getProperty("community.name",
            "AAACommunityManager");
    communityManager = CommunityManagerImpl
            .getCommunityManager(communityName);
    // The community manager must exist before ldapListenerStart, because createDriver adds every
    // driver to it.
    if (communityManager == null)
    {
      throw new AssertionError(
              "Unable to find the AAA community Manager - check config settings");
    }

    driverType = DRIVER_TYPE;

    // Runs last, because it needs the data manager from the superclass and the community manager
    // set above.
    ldapListenerStart();
  }

}

package net.jalnero.smgt.sae.router.diameter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterRegistry;

/**
 * Listens for directory events on nas group entries. Only added and changed entries reach the AAA
 * driver manager through routerChanged. Removed and renamed entries are only logged, and naming
 * errors are ignored.
 */
public class NasGroupListener implements DirectoryChangeListener
{
  /** Filter to be used to search for the NAS group objects. */
  public static final String NAS_GROUP_FILTER = "(objectClass=nasGroup)";

  /** Name of the attribute which stores the name of the nas group. */
  public static final String NAS_GROUP_NAME_ATTR = "nasGroupName";

  /** Name of the attribute which defines the SAE instances where this NAS is hosted. */
  public static final String HOSTED_BY_ATTR = "hostedBy";

  /** Name of the attribute which holds the test configuration. */
  public static final String TEST_ATTR = "test";

  /** Name of the attribute which holds the update grace period. */
  public static final String UPDATE_GRACE_PERIOD_ATTR = "updateGracePeriod";

  /** Name of the attribute which holds the PPR delay. */
  public static final String PPR_DELAY_ATTR = "pprDelay";

  /** Event type passed to routerChanged when a nas group is added. */
  public static final String ADDED_EVENT = "added";

  /** Event type for a deleted nas group. */
  public static final String DELETED_EVENT = "deleted";

  /** Event type passed to routerChanged when a nas group is changed. */
  public static final String CHANGED_EVENT = "changed";

  private static LogWriter infoLog = LogWriter.getLogWriter("AAALdapListener",
          (byte) 10);
  private static LogWriter errorLog = LogWriter.getLogWriter("AAALdapListener",
          (byte) 50);

  public void objectAdded(NamingEvent event)
  {
    if (infoLog.isActive())
      infoLog.println("NAS group object added event: " + event);

    // Only the first AaaDriverManager found among the registered managers is told about the entry,
    // because the break ends the loop. With none registered, the event is dropped without reading
    // the entry.
    Map routerDrivers = RouterRegistry.getInstance().getManagers();
    for (Object obj : routerDrivers.values())
    {
      if (obj instanceof AaaDriverManager)
      {
        RouterDriverManager driverManager = (RouterDriverManager) obj;

        // The name comes back in lower case. It is null when the entry has no nasGroupName, and a
        // null name makes routerChanged search with the filter for all nas groups.
        String nasGroupName = getNasGroupName((SearchResult) event
                .getNewBinding());
        driverManager.routerChanged(ADDED_EVENT, nasGroupName, AaaDriverManager.DRIVER_TYPE,
                null);
        break;
      }
    }
  }

  /**
   * Removal is only logged here; no driver is deactivated.
   */
  public void objectRemoved(NamingEvent event)
  {
    if (infoLog.isActive())
      infoLog.println("NAS group object-removed event: " + event);
  }

  public void namingExceptionThrown(NamingExceptionEvent event)
  {
  }

  public void objectRenamed(NamingEvent event)
  {
    if (infoLog.isActive())
      infoLog.println("NAS group object-renamed event: " + event);
  }

  public void objectChanged(NamingEvent event)
  {
    if (infoLog.isActive())
      infoLog.println("NAS group object changed event: " + event);

    Map routerDrivers = RouterRegistry.getInstance().getManagers();
    for (Object obj : routerDrivers.values())
    {
      if (obj instanceof AaaDriverManager)
      {
        RouterDriverManager driverManager = (RouterDriverManager) obj;

        String nasGroupName = getNasGroupName((SearchResult) event
                .getNewBinding());
        driverManager.routerChanged(CHANGED_EVENT, nasGroupName, AaaDriverManager.DRIVER_TYPE,
                null);
        break;
      }
    }
  }

  /**
   * Generates search filter to find a specific nas group in the directory.
   * 
   * @param nasGroupName Name of the nas group.
   * @returns The search filter to retrieve the nas group, the filter for all nas groups if
   * nasGroupName is null.
   */
  public static String buildNasGroupFilter(String nasGroupName)
  {
    // A null name selects every nas group rather than none.
    if (nasGroupName == null)
      return NAS_GROUP_FILTER;

    // The name is escaped before it goes into the filter. For example, "a*b" becomes
    // "(&(objectClass=nasGroup)(nasGroupName=a\2ab))", so the star matches itself instead of
    // acting as a wildcard.
    StringBuffer filter = new StringBuffer("(&");
    filter.append(NAS_GROUP_FILTER);
    filter.append('(');
    filter.append(NAS_GROUP_NAME_ATTR);
    filter.append('=');
    filter.append(escapeFilterValue(nasGroupName));
    filter.append("))");
    return filter.toString();
  }

  /** Escapes the characters which have a special meaning in an LDAP search filter. */
  private static String escapeFilterValue(String value)
  {
    // Each special character becomes a backslash plus its two-digit hex code. The backslash itself
    // must be encoded too, or a backslash already in the value would be read as the start of an
    // escape.
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '\\':
          escaped.append("\\5c");
          break;
        case '*':
          escaped.append("\\2a");
          break;
        case '(':
          escaped.append("\\28");
          break;
        case ')':
          escaped.append("\\29");
          break;
        case '\0':
          escaped.append("\\00");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Retrieves the nas group name attribute from the search result.
   * 
   * @param result Response from the service data source.
   * @returns The name of the nas group, in lower case.
   */
  public static String getNasGroupName(SearchResult result)
  {
    // Returns null when the attribute is missing or cannot be read, and only the first value is
    // used.
    String nasGroupName = null;
    Attributes attrs = result.getAttributes();
    Attribute nasGroupNameAttr = attrs.get(NAS_GROUP_NAME_ATTR);
    try
    {
      if (nasGroupNameAttr != null)
      {
        nasGroupName = ((String) nasGroupNameAttr.get()).toLowerCase();
      }
    } catch (NamingException e)
    {
      errorLog.println("Failed to retrieve '" + NAS_GROUP_NAME_ATTR
              + "' due to " + e);
    }

    return nasGroupName;
  }

  /**
   * Retrieves the 'test' attribute from the search result.
   * 
   * @param result Response from the service data source.
   * @returns The value of the 'test' attribute.
   */
  public static String getTestValue(SearchResult result)
  {
    // Unlike the group name, this value is returned as stored, without lower-casing. It is null
    // when absent or unreadable.
    String testAttrValue = null;

    Attributes attrs = result.getAttributes();
    Attribute testAttr = attrs.get(TEST_ATTR);
    try
    {
      if (testAttr != null)
      {
        testAttrValue = (String) testAttr.get();
      }
    } catch (NamingException e)
    {
      errorLog.println("Failed to retrieve '" + TEST_ATTR + "' due to " + e);
    }

    return testAttrValue;
  }

  /**
   * Retrieves the 'pprDelay' attribute from the search result.
   * 
   * @param result Response from the service data source.
   * @returns The value of the 'pprDelay' attribute.
   */
  public static String getPprDelay(SearchResult result)
  {
    // Returned as a string, with no numeric check here; null when absent or unreadable.
    String pprDelayAttrValue = null;

    Attributes attrs = result.getAttributes();
    Attribute pprDelayAttr = attrs.get(PPR_DELAY_ATTR);
    try
    {
      if (pprDelayAttr != null)
      {
        pprDelayAttrValue = (String) pprDelayAttr.get();
      }
    } catch (NamingException e)
    {
      errorLog
              .println("Failed to retrieve '" + PPR_DELAY_ATTR + "' due to " + e);
    }

    return pprDelayAttrValue;
  }

  /**
   * Retrieves the 'updateGracePeriod' attribute from the search result.
   * 
   * @param result Response from the service data source.
   * @returns The value of the 'updateGracePeriod' attribute.
   */
  public static String getUpdateGracePeriod(SearchResult result)
  {
    // Returned as a raw string, or null when absent or unreadable.
    String updateGracePeriodAttrValue = null;

    Attributes attrs = result.getAttributes();
    Attribute updateGracePeriodAttr = attrs.get(UPDATE_GRACE_PERIOD_ATTR);
    try
    {
      if (updateGracePeriodAttr != null)
      {
        updateGracePeriodAttrValue = (String) updateGracePeriodAttr.get();
      }
    } catch (NamingException e)
    {
      errorLog.println("Failed to retrieve '" + UPDATE_GRACE_PERIOD_ATTR
              + "' due to " + e);
    }

    return updateGracePeriodAttrValue;
  }

  /**
   * Retrieves the SAE instances which are responsible for handling the device traffic.
   * 
   * @param result Response from the service data source.
   * @returns Set of the 'hostedBy' attribute values.
   */
  public static Set getHostedBy(SearchResult result)
  {
    // Never returns null: a missing attribute gives an empty set. Values are read one by one, so
    // an unreadable value is logged and skipped without losing the others. Duplicate values
    // collapse into one entry.
    Set hostedBy = new HashSet();

    Attributes attrs = result.getAttributes();
    Attribute sshAttr = attrs.get(HOSTED_BY_ATTR);
    for (int i = 0; sshAttr != null && i < sshAttr.size(); i++)
    {
      try
      {
        hostedBy.add(sshAttr.get(i));
      } catch (NamingException e)
      {
        errorLog.println("failed to read a 'hosted-by' value: " + e);
      }
    }

    return hostedBy;
  }

}

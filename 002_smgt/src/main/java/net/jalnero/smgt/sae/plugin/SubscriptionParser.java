/*
 * Filters a subscription string with a configurable regular expression and merges the captured
 * entries into an existing list. init compiles the pattern, picks which capture group marks auto
 * subscriptions, then publishes the object as the shared instance. Both parse methods read that
 * state under the same lock as init, so a reconfigure cannot swap the pattern mid-parse.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

public class SubscriptionParser implements Component {
  private static LogWriter logWriter = LogWriter.getLogWriter("SubscriptionParser", (byte) 50);
  private static SubscriptionParser instance;
  private Pattern pattern;
  private int autoGroupIndex;
  
  /**
   * Returns null until init has run at least once.
   */
  public static SubscriptionParser getInstance() {
    return instance;
  }

  /**
   * Appends every non-empty capture group of every match after dbSubscriptions. With the default
   * regex, "x;y!" yields "x" from group 1 and "y" from group 2, so a null dbSubscriptions gives x,
   * separator, y.
   */
  public synchronized String parseLoadSubscriptions(String subscriptions,
      String dbSubscriptions) {
    if (pattern == null) return null;
    
    final StringBuffer ret;
    
    if (dbSubscriptions == null)
      ret = new StringBuffer();
    else
      ret = new StringBuffer(dbSubscriptions);

    String l = null;
    Matcher matcher = pattern.matcher(subscriptions);
    while (matcher.find()) {
      for(int i = 1; i <= matcher.groupCount(); i++){
        String s = matcher.group(i);
        if (s != null && s.length() != 0) {
          // entries are separated by the unit separator character
          if (ret.length() != 0) {
            ret.append('\u001f');
          }
          ret.append(s);
        }
      }
    }
    return ret.toString();
  }

  /**
   * Keeps only the group whose index equals autoGroupIndex, so with the default regex "x;y!"
   * yields just "y". An index of -1 never matches, leaving autoSubscriptions unchanged, or empty
   * if it was null.
   */
  public synchronized String parseAutoSubscriptions(String subscriptions,
      String autoSubscriptions) {
    if (pattern == null) return null;
    
    final StringBuffer ret;
    
    if (autoSubscriptions == null)
      ret = new StringBuffer();
    else
      ret = new StringBuffer(autoSubscriptions);

    String l = null;
    Matcher matcher = pattern.matcher(subscriptions);
    while (matcher.find()) {
      for(int i = 1; i <= matcher.groupCount(); i++){
        String s = matcher.group(i);
        if (s != null && s.length() != 0) {
          if (i == autoGroupIndex) {
            if (ret.length() != 0) {
              ret.append('\u001f');
            }
            ret.append(s);
          }
        }
      }
    }
    return ret.toString();
  }

  public synchronized void init(Properties initProperties, Map propertyResolver)
      throws ConfigurationException {
    String regex = initProperties.getProperty("regex");
    
    String auto = initProperties.getProperty("auto");
    try {
      // A missing or non-numeric value throws NumberFormatException and falls back to -1.
      autoGroupIndex = Integer.parseInt(auto);
    } catch (NumberFormatException e) {
      autoGroupIndex = -1;
    }
    
    // default: entries ending in '!' (second group) are auto subscriptions
    if (regex == null || regex.length() == 0) {
      // The default also overrides any configured auto index.
      regex = "([^;!]*);|([^;!]*)!";
      autoGroupIndex = 2;
    }
    
    try{
      pattern = Pattern.compile(regex);
    }catch(PatternSyntaxException e){
      logWriter.println("Failed to compile regular expression [" + regex + "] for filtering subscriptions. Will not filter loaded subscriptions.");
      // A null pattern makes both parse methods return null.
      pattern = null;
    }
    
    instance = this;
  }

  public void reconfigure(Properties currentProperties, Map propertyResolver)
      throws ConfigurationException {
    init(currentProperties, propertyResolver);
  }

  public void activate(Map propertyResolver) throws ActivationException {}

  public boolean isActive() {
    return true;
  }

  public void shutdown(Map propertyResolver) {}

  public String getName() {
    return "Subscription Parser";
  }

}

/*
 * Builds the plugin event publishers for one DN from plugin-name lists separated by commas or
 * spaces. When the auth or DHCP-auth argument is null, that list is read from the properties
 * instead. The auth and tracking publishers are created over the shared PluginManager instance,
 * and each named plugin is registered on its own, so a failed registration is logged and the rest
 * still go ahead. The DHCP-auth publisher comes from DhcpManager, built from the properties and
 * the list. The fields have no setters, so the getters return what the constructor built.
 */
package net.jalnero.smgt.sae.user;

import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;

public class UserPluginConfig {
  private static LogWriter errorLog = LogWriter.getLogWriter("Retailer", (byte) 50);
  private static LogWriter debugLog = LogWriter.getLogWriter("Retailer", (byte) 10);

  private DN dn;
  private AuthPluginEventPublisher authPublisher;
  private AuthPluginEventPublisher dhcpAuthPublisher;
  private TrackingPluginEventPublisher trackingPublisher;

  public DN getDn() {
    return dn;
  }

  public AuthPluginEventPublisher getAuthPublisher() {
    return authPublisher;
  }

  public TrackingPluginEventPublisher getTrackingPublisher() {
    return trackingPublisher;
  }

  public AuthPluginEventPublisher getDhcpAuthPublisher() {
    return dhcpAuthPublisher;
  }

  public UserPluginConfig(DN dn, String authPlugins, String dhcpPlugins, String trackPlugins,
      Properties props) {
    this.dn = dn;
    PluginManager pput = PluginManager.getInstance();

    // Only null triggers the property fallback; an empty string passed in is kept and registers
    // nothing. The tracking list has no property fallback.
    if (authPlugins == null) {
      authPlugins = props.getProperty("Retailer.auth.plugins");
    }
    if (dhcpPlugins == null) {
      dhcpPlugins = props.getProperty("Retailer.dhcpauth.plugins");
    }

    authPublisher = new AuthPluginEventPublisher(pput);
    trackingPublisher = new TrackingPluginEventPublisher(pput);
    
    // The isActive check skips building the message when debug logging is off.
    if (debugLog.isActive())
      debugLog.println(new StringBuffer().append("register plugins: ").append(authPlugins)
          .append(", ").append(dhcpPlugins).append(", ").append(trackPlugins).append(" for ").append(
              dn).toString());

    if (authPlugins != null) {
      // Comma and space both act as delimiters and runs of them are merged, so "a, b,c" registers
      // a, b and c and yields no empty names.
      StringTokenizer st = new StringTokenizer(authPlugins, ", ");
      while (st.hasMoreTokens()) {
        String pplug = st.nextToken();
        try {
          authPublisher.register(pplug);
        } catch (Exception _e) {
          errorLog.println(new StringBuffer().append("Registration of plugin '").append(pplug)
              .append("' failed [").append(_e).append(']').toString());
        }
      }
    }
    if (trackPlugins != null) {
      StringTokenizer st = new StringTokenizer(trackPlugins, ", ");
      while (st.hasMoreTokens()) {
        String pplug = st.nextToken();
        try {
          trackingPublisher.register(pplug);
        } catch (Exception _e) {
          errorLog.println(new StringBuffer().append("Registration of plugin '").append(pplug)
              .append("' failed [").append(_e).append(']').toString());
        }
      }
    }
    // A DHCP list that is still null, with neither argument nor property given, is passed to
    // DhcpManager as an empty string.
    if (dhcpPlugins == null)
      dhcpPlugins = "";
    dhcpAuthPublisher = DhcpManager.createPublisher(props, dhcpPlugins);
  }
}

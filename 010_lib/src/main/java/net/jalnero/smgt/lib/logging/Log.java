/*
 * Wraps the logging subsystem. init reads logging properties from a config manager, hands them to
 * a LoggerMgrFactory, and registers a single Log instance as a config listener, so later changes
 * to that namespace are reloaded into the factory. The static log field doubles as the initialized
 * flag and is guarded by lock. Writers from getWriter are plain LogWriter objects that need no
 * prior init, which lets static fields such as debug and err be created while the class loads.
 */
package net.jalnero.smgt.lib.logging;

import java.util.Properties;

import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.sae.componentFactory.FactoryException;

public class Log  implements ConfigListener {
  // create a logwritter for this class
  private static  LogWriter debug = getWriter("LogWrapper", Log.DEBUG);
  private static  LogWriter err = getWriter("LogWrapper", Log.ERROR);

  // Log levels.
  public static final byte LOGMIN = 1;
  /**
   * Levels rise in steps of ten from DEBUG (10) to PANIC (90); LOGMIN and LOGMAX bound the range,
   * and LOGMAX is the largest byte value.
   */
  public static final byte DEBUG  = 1*10;
  public static final byte INFO   = 2*10;
  public static final byte NOTICE = 3*10;
  public static final byte WARNING   = 4*10;
  public static final byte ERROR  = 5*10;
  public static final byte CRIT   = 6*10;
  public static final byte ALERT  = 7*10;
  public static final byte EMERG  = 8*10;
  public static final byte PANIC  = 9*10;
  public static final byte LOGMAX = 127;

  private static final String PROP_NAME_LOGGING_CONFIG_NAMESPACE = "Logging.configNamespace";
  private static final String DEFAULT_LOGGING_CONFIG_NAMESPACE = "/logging";

  private static LoggerMgrFactory legacyInterface = null;
  private static Log log = null;
  /**
   * Guards log; legacyInterface is written under this lock in init but read without it in
   * configChanged.
   */
  private static Object lock =  new Object();


  public static void init(ConfigMgr configMgr, String loggingSubsystemConfigNamespace) throws LogInitException {
    synchronized(lock) {
      if (isInitialized())
        throw new IllegalStateException("net.jalnero.smgt.lib.logging.Log.init(ConfigMgr, String) failed: Logging system can be initialized once only per Java VM.");

      // read the logging subsystem configuration
      Properties loggingProps = null;
      try {
        // With no namespace given, the root namespace "/" decides it through
        // Logging.configNamespace, falling back to "/logging" when that property is absent.
        if (loggingSubsystemConfigNamespace == null) {
          Properties rootProps = configMgr.getConfig("/");
          loggingSubsystemConfigNamespace =
            rootProps.getProperty(PROP_NAME_LOGGING_CONFIG_NAMESPACE, DEFAULT_LOGGING_CONFIG_NAMESPACE);
        }
        
        loggingProps = configMgr.getConfig(loggingSubsystemConfigNamespace);
      } catch (ConfigUnavailableException cuex) {
        throw new LogInitException(new StringBuffer("Logging subsytem could not be initialized: ").append(cuex).toString(), cuex);
      }

      // initialize the legacy logging interface
      legacyInterface = new LoggerMgrFactory();
      try {
        legacyInterface.initialize(loggingProps);
        legacyInterface.createInstance();
      } catch (FactoryException fex) {
        throw new LogInitException(new StringBuffer("Logging subsytem could not be initialized: ").append(fex).toString(), fex);
      }

      // register for change updates
      log = new Log();
      configMgr.registerConfigListener(loggingSubsystemConfigNamespace, log, false);
    }
  }

  /**
   * Destroys the logging subsystem by merely resetting log to null.
   */
  public static void destroy() {
    synchronized(lock) {
      // The factory and the listener registration stay in place; isInitialized now returns false,
      // so init is allowed again.
      log = null;
    }
  }

  public static boolean isInitialized() {
    synchronized(lock) {
      boolean initialized = false;
      if (log != null) {
        initialized = true;
      }
      return initialized;
    }
  }

  public static LogWriter getWriter(String name, byte level) {
    return new LogWriter(name, level);
  }

  public void configChanged(ConfigEvent configEvent) {
    debug.println(new StringBuffer("Received changed config: ").append(configEvent).toString());
    Properties configProps = configEvent.getConfig();
    try {
      // The event's whole config is passed to reload, not only the changed keys; a reload failure
      // is logged and not passed on.
      legacyInterface.reload(configProps);
    } catch (FactoryException fex) {
      err.println(new StringBuffer("Failed to apply new configuration properties to logging subsystem: ").append(fex).toString());
    }
      
    return;
  }

  private Log() {}
}

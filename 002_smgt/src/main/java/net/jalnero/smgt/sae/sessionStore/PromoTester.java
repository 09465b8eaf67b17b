package net.jalnero.smgt.sae.sessionStore;

import java.util.HashSet;
import java.util.Set;

import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Utility for testing the promotion of stores to master: sets up the session
 * store factory with one hot-standby router and then blocks forever.
 *
 */
public class PromoTester {

  private static LogWriter log;

  static {
    log = LogWriter.getLogWriter("TestPromo", (byte) 10);
  }

  // **** entry point

  public static void main(String[] args) throws Exception {
    // Arguments: bootstrap file, environment, store name, router key. Fewer than four ends in an
    // ArrayIndexOutOfBoundsException.
    String bootstrapFilename = args[0];
    String environment = args[1];
    String storeName = args[2];
    String routerKey1 = args[3];

    Set hotStandbyRouters = new HashSet();
    hotStandbyRouters.add(routerKey1);

    // Set before the config manager is obtained. Logging is initialised before the store factory.
    System.setProperty("Config.bootstrapFilename", bootstrapFilename);
    ConfigMgr cfgMgr = ConfigMgrFactory.getConfigMgr();
    Log.init(cfgMgr, environment);
    SessionStoreFactory.init(cfgMgr.getConfig(storeName));
    SessionStoreFactory.setHotStandbyRouterKeys(hotStandbyRouters);

    // This will suspend indefinitely.
    Object o = new Object(); synchronized(o) { o.wait(); }
  }

  // **** DEBUG

  private static final void sleepFor(long millis) {
    // Zero returns without logging. An interrupt ends the sleep early and is only printed.
    if (millis == 0) return;
    log.println("--------------------------- Sleeping for "+(millis/1000f)+"s.");
    try { Thread.sleep(millis); } catch (InterruptedException e) { e.printStackTrace(); }
    log.println("--------------------------- Finished sleeping for "+(millis/1000f)+"s.");
  }

}

/*
 * Command-line check of the config and logging libraries: main writes one message at each of three
 * levels, initializes logging from the "/logging" config namespace, logs the bootstrap properties,
 * destroys the config manager and sleeps. The listener methods only log the events they receive,
 * and main never creates or registers a Test instance.
 */
package net.jalnero.smgt.lib.config;

import java.util.Arrays;

import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogInitException;
import net.jalnero.smgt.lib.logging.LogWriter;

class Test implements ConfigListener, GroupListener {

  /**
   * Sleep lengths in milliseconds; only LONG_SLEEP, 20 seconds, is used by main.
   */
  private static long LONG_SLEEP = 20000;
  private static long SHORT_SLEEP = 5000;
  private static long VERY_SHORT_SLEEP = 1000;
  private static final LogWriter error = Log.getWriter("TEST", Log.ERROR);
  private static final LogWriter info = Log.getWriter("TEST", Log.INFO);
  private static final LogWriter debug = Log.getWriter("TEST", Log.DEBUG);
  
  public static void main(String args[]) throws ConfigUnavailableException, LogInitException {
    try {
      error.println("this is error msg 1");
      info.println("this is info msg 1");
      debug.println("this is  debug msg 1");
      info.println(new StringBuffer("Config TEST: args=").append(java.util.Arrays.asList(args)).toString());
      ConfigMgr cMgr = ConfigMgrFactory.getConfigMgr();
      
  // Log.init throws IllegalStateException if logging was already initialized in this VM, so this
  // call works only once per run.
  net.jalnero.smgt.lib.logging.Log.init(cMgr, "/logging");
      debug.println(new StringBuffer("Bootstrap props = ").append(cMgr.getBootstrapProps()).toString());
      cMgr.destroy();
      // Fetches a manager from the factory again after the first one was destroyed, and destroys
      // that one too.
      ConfigMgrFactory.getConfigMgr().destroy();
      sleep(LONG_SLEEP);

    } catch (Throwable t) {
      System.err.println(new StringBuffer("Config TEST: FATAL THROWABLE: ").append(t).toString());
      t.printStackTrace();
    }
    
    debug.println("Config TEST: Main Thread is exiting Test's main method");
  }

  /**
   * An interrupt ends the sleep early and is swallowed.
   */
  private static final void sleep(long millis) {
    try {
      debug.println(new StringBuffer("Config TEST: Sleeping ").append(millis).append("ms.").toString());
      Thread.sleep(millis);
    } catch (InterruptedException e) { }
  }

  public void configChanged(ConfigEvent e) {
    debug.println(new StringBuffer("Config TEST: received: ").append(e).toString());
  }

  public void groupChanged(GroupEvent e) {
    debug.println(new StringBuffer("Config TEST: received: ").append(e).toString());
  }

  public Test() {
    debug.println("Config TEST: Component Test instantiated");
  }
}

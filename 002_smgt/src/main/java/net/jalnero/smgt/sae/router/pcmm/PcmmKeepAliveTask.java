package net.jalnero.smgt.sae.router.pcmm;

import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sysman.SspSM;

/**
 * Timer task that is used by the PCMM router driver to implement
 * connection keep alive.
 */
public class PcmmKeepAliveTask extends AsyncTimerTask {
  
  private static LogWriter log = LogWriter.getLogWriter("KeepAliveTimer", (byte) 50);
  
  /* 
   * Reference to the driver that the timer is for, used for the
   * router's address and name.
   */
  private PcmmRouterDriver router;
  private PcmmCopsHandler connection;
  
  /*
   * Keep alive interval. This is used to determine if the connection is up or
   * down.
   */
  private long interval; 
  
  /*
   * Last time that the router was thought to be alive.
   */
  private long lastActivity;
  
  /**
   * Synchronized so that run reads touches made on other threads.
   */
  public synchronized void touch() {
    
     lastActivity = System.currentTimeMillis();
  }
  
  synchronized long getLastActivity() {
    
    return lastActivity;
  }
  
  /**
   * run cancels itself before reporting the connection down and closing it, so it fires no more. A
   * passing check refreshes lastActivity, so each check measures the time since the later of the
   * previous run and the last touch.
   */
  public void run() {
    
    if (System.currentTimeMillis() - getLastActivity() > interval) {
      
      // report a keep alive failure
      cancel();
      log.println("Keep alive failure for the COPS connection to " +
          router.getRouterIp());
      
      // fire router failed event
      SspSM.getInstance().sendRouterConnectionDownNotify(
          router.getRouterName());
      
      // close the connection
      connection.closeConnection(false);
    } else {
      
      // update last activity
      touch();
    }
  }

  PcmmKeepAliveTask(PcmmRouterDriver router, PcmmCopsHandler connection, long timeout) {
    
    this.router = router;
    this.connection = connection;
    // In milliseconds, compared against differences of System.currentTimeMillis.
    this.interval = timeout;
    
    // Starting the clock here means a failure is reported no earlier than one interval after
    // construction.
    lastActivity = System.currentTimeMillis();
  }

}

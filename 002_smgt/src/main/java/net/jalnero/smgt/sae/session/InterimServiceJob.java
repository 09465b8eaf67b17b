package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;

/** Service job that reports interim accounting for a service session. */

public class InterimServiceJob
    extends ServiceJob
{
  private static LogWriter debugLog =
      LogWriter.getLogWriter("InterimServiceJob", (byte) 10);

  private static final long DEFAULT_INTERVAL = 0L;

  public void runJob()
  {
    long accountingStartTime = System.currentTimeMillis();

    ServiceSession ss = null;

    // The session is copied under the lock and used outside it. A job whose session is already
    // null does nothing.
    synchronized (this)
    {
      if (serviceSession == null)
      {
        return;
      }
      ss = serviceSession;
    }

    Object serviceData = null;
    ServiceTrackingEvent ste = ss.interimUpdate();
    // Timing is logged only when the update produced accounting data. The next run is scheduled in both
    // branches.
    if ( ( ste != null ) && ( ( serviceData = ste.getAccountingData() ) != null ) )
    {
      long duration = System.currentTimeMillis() - accountingStartTime;
      if (debugLog.isActive())
      {
        debugLog.println(
            new StringBuffer("Did interim accounting: handling time=")
                .append(duration)
                .append("ms, user=")
                .append(ss.getUserSession().getLoginName())
                .append(", service session=")
                .append(ss.getQualifiedSessionName())
                .append("; ")
                .toString());
      }
      scheduleNext();
    }
    else
    {
      scheduleNext();
    }
  }

  /**
   * Result is in milliseconds, and 0 means interim accounting is off. The order of precedence is:
   * AAA-server value, then the service's radiusAcctInterimInterval, then the system polling
   * interval. Each of these is in seconds, so 600 gives 600000.
   */
  synchronized long computeInterimInterval()
  {
    if (this.serviceSession == null)
    {
      return DEFAULT_INTERVAL;
    }

    // If accounting is turned off globally, then don't report interim accounting
    Boolean accountingIsOn = Boolean.valueOf(
        Main.theSystemProperties.getProperty("AccountingMgr.interim.accounting.running"));
    if ( ! accountingIsOn.booleanValue() )
    {
      return DEFAULT_INTERVAL;
    }

    // Compute the interval
    ServiceManager smgr = ServiceManager.getLoadedServiceManager();
    Service aService = smgr.getService(this.serviceSession.getSubscriptionName());
    int interimFromRADIUS = this.serviceSession.getAttr().getInterimTime();

    // -1 means no value came from the AAA server. 0 is taken as is and disables interim
    // accounting.
    if (interimFromRADIUS > -1)
    {
      /*
       * Interim interval from AAA server was received.
       * Let it override any internal value...
       */
      return (long) interimFromRADIUS * 1000L;
    }
    else
    {
      /*
       * See if a service-specific value has been defined, and use it if so...
       */
      Long interimInterval = (aService == null)
          ? null
          : (Long) aService.getFieldByScopes("radiusAcctInterimInterval",
          this.serviceSession.getUserSession().getScopes());

      if (interimInterval != null)
      {
        if (interimInterval.longValue() <= 0L)
        {
          return DEFAULT_INTERVAL;
        }
        else
        {
          return interimInterval.longValue() * 1000L;
        }
      }
      else
      {
        // No service-specific value; use system default
        String intervalString = Main.theSystemProperties
            .getProperty("AccountingMgr.interim.accounting.polling.interval");
        long defaultInterval;
        try
        {
          // A missing or non-numeric property throws NumberFormatException and falls back to 0.
          defaultInterval = Long.parseLong(intervalString) * 1000L;
        }
        catch (NumberFormatException nfe)
        {
          defaultInterval = DEFAULT_INTERVAL; // Disable interim accounting
        }
        return defaultInterval;
      }
    }
  }

  /**
   * Returns -1 when interim accounting is off; otherwise returns the time left until the next
   * multiple of the interval after the session's start. Example: interval 600000 ms, session
   * started 1500000 ms ago, phi is 300000, so the delay is 300000. A null session gives interval
   * 0, so the start time is read only when a session is set.
   */
  protected synchronized long getDelay()
  {
    long interval = computeInterimInterval();

    if (interval <= 0L)
    {
      return -1;
    }

    long startTime = this.serviceSession.getStartTime();
    long phi = (System.currentTimeMillis() - startTime) % interval;

    return (interval - phi);
  }

  synchronized String getRouterName()
  {
    if (this.serviceSession == null)
    {
      return "";
    }
    return this.serviceSession.getRouterName();
  }

  InterimServiceJob(ServiceSession ss)
  {
    super(ss);
  }
}

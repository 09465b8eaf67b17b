/*
 * Periodically checks whether the subscribers on one port still hold active subscriptions that
 * match the stored subscription name and session name. runJob logs the check, calls
 * checkActiveState and acts on one of four result codes: it re-arms at the keep-alive interval,
 * retries at the retry interval, or hands over to the subclass's handleKeepAliveFailure.
 * failureCount persists across runs and is reset only by an active result. userRegistry,
 * subscriptionName and sessionName are not set by the constructor and must be assigned before the
 * first run.
 */
package net.jalnero.smgt.sae.session;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.SAEException;
import net.jalnero.smgt.sae.sae.Select;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.user.SubscriberRef;
import net.jalnero.smgt.sae.user.SubscriberSlot;

import org.omg.CORBA.SystemException;

/**
 * KeepAliveJob to check subscription validity.
 */
abstract class KeepAliveJob extends RemoteSessionJob {

  // Constants    
  protected static final long NO_TIMEOUT = -1L;
    
  //Static  
  protected static LogWriter logger = LogWriter.getLogWriter ("KeepAliveJob", (byte) 10);
  protected static LogWriter traceLogger = 
    LogWriter.getLogWriter ("KeepAliveJob", (byte) 50);

  //Instance  
  protected long lastRunTime;
      
  protected ServiceSession session;
  
  
  //Data 
  protected SubscriberRef userRegistry;
  
  protected String subscriptionName;
  
  protected String sessionName;  

  private int failureCount;
  
  protected String savedRadiusSessionId;
  
  protected long interval; 
  
  protected int portId;
  
  private final boolean fragment;
  
  //Constants 
  
  private final static int
  CHECK_UNAVAILABLE = 0, //Can't get active count
  CHECK_LOOKUP_FAILED = 1, //Subscriber lookup failed [counted failure]
  CHECK_INACTIVE = 2, //No active subscriptions or active count != total subscriptions count [failure]
  CHECK_ACTIVE = 3; //Active count == total subscriptions count
    
  private final static int MAX_FAILURES = 2; //Threshold for failures count
 

  /**
   * Re-reads the keep-alive interval from the system properties on every call and stores it in
   * interval, so a changed property applies from the next scheduling.
   */
  protected long getDelay() {  
    interval = readKeepAliveInterval();
    return interval;
  }

  
  //Actions
  
  protected void scheduleRetry() {
    // A retry uses the shorter retry interval, which is also read fresh on each call, instead of
    // the keep-alive interval.
    interval = readRetryInterval();
    schedule(interval);
  }

  public void runJob() {
   String str = (fragment) ? "Fragment session [" : "Aggregate session [";
   if ( logger.isActive() ) {
     StringBuffer sb = new StringBuffer(256);
     sb.append(str);
     sb.append(session.getQualifiedSessionName());
     sb.append(describeUser());
     sb.append("]");
     sb.append(" doing keep-alive for verifying that subscription");
     sb.append(" [").append(subscriptionName).append("]");
     sb.append(" and session name [").append(sessionName).append("]");
     sb.append(" is active.");
     logger.println(sb.toString());
   }
    
    int code = checkActiveState();
    switch ( code ) {
      case CHECK_UNAVAILABLE : { scheduleRetry(); break; }
      // Lookup failures are counted against MAX_FAILURES of 2. The first one sets the count to 1
      // and retries, and the second calls handleKeepAliveFailure. Unavailable results do not reset
      // the count, so lookup-failed, unavailable, lookup-failed still reaches 2.
      case CHECK_LOOKUP_FAILED : { failureCount++;
                 if (failureCount >= MAX_FAILURES) {
                    handleKeepAliveFailure();
                 } else {
                    scheduleRetry();
                 }
                 break; }
      // Inactive subscriptions fail at once, without using the failure count.
      case CHECK_INACTIVE : { handleKeepAliveFailure();
                 break; }
      case CHECK_ACTIVE : { failureCount = 0;
                 scheduleNext(); //Re-arm (schedule next check).
                 break; }
    }
  }
    
  /**
   * Builds an LDAP-style filter that requires active=true and both stored names. It reads each
   * subscriber's matching subscriptions and counts every "active" attribute whose value is "true".
   * actCount counts matching rows while totalCount counts subscribers, so the result is active
   * only when the two are equal.
   */
  protected int checkActiveState() {
    String[] attrs = new String[] { "active" };
    final String f = "(&(active=true)(subscriptionName=" + subscriptionName + ")(sessionName=" + sessionName + "))";
    Select sel = new Select(attrs, f);
    try {
      int totalCount=0;
      int actCount=0;
      List liSub = userRegistry.getSubscribers(portId, fragment);
      Iterator it = liSub.iterator();
      while (it.hasNext()) {
        SubscriberSlot s = (SubscriberSlot) it.next();
        Attr[][] lliAttrs = s.getSubscriber().readSubscription(sel);
        for (int i=0; i<lliAttrs.length;i++) //Foreach subscription
          for (int j=0; j<lliAttrs[i].length;j++) { //Foreach attr
            String attrName = lliAttrs[i][j].name;
            // attrValue is reset to "" for each attribute, so only an attribute named "active"
            // whose first value is "true" (in any case) adds to actCount.
            String attrValue = "";
            if ("active".equals(attrName)) {
              if ( lliAttrs[i][j].values.length > 0 ) { //Use first value...
                attrValue = lliAttrs[i][j].values[0];
              }
            }
            if ("true".equalsIgnoreCase(attrValue)) {
              actCount++;
            }
          }
      }
      totalCount = liSub.size();      
      // For example, 3 subscribers with 3 active rows gives CHECK_ACTIVE, while 2 active rows
      // gives CHECK_INACTIVE. An empty subscriber list gives actCount 0, and therefore
      // CHECK_INACTIVE.
      return (actCount == 0) ? CHECK_INACTIVE :
              (actCount == totalCount ? CHECK_ACTIVE : CHECK_INACTIVE);
    }
    catch (UnknownUserException oops){
      // An unknown user or an ambiguous user counts toward the failure threshold instead of
      // failing the session at once.
      return CHECK_LOOKUP_FAILED;
    }
    catch (NonUniqueUserException fail){
      return CHECK_LOOKUP_FAILED;
    }
    catch (SAEException e) {
      // Service-side and CORBA system errors are treated as temporary: the check is retried
      // without raising the failure count.
      return CHECK_UNAVAILABLE;
    }
    catch (org.omg.CORBA.SystemException e) {
      return CHECK_UNAVAILABLE;
    }
  }

  protected abstract void handleKeepAliveFailure();
    
  //Accessors
  String getRadiusSessionId() {
    return session.getRadiusSessionId();
  }

  String getSavedRadiusSessionId() {
    return savedRadiusSessionId;
  }
    
  public String toString() {
    return "KeepAliveJob[" + "Radius session id =[" +
      getRadiusSessionId() + ']';
  }
    
  //
  //Utils
  //
  
  private final long readKeepAliveInterval() {
    String s_interval = Main.theSystemProperties.getProperty(
        "Service.aggregate.keepalive_time", "86400");
    long interval = 0L;
    
    try {
        // The property holds seconds. The default "86400" becomes 86,400,000 ms (24 hours), which
        // is also the fallback when the value does not parse.
        interval = Long.parseLong(s_interval) * 1000L;
    } catch (NumberFormatException nfe) {
        // if it can't be parsed by Long.parseLong, set it to 24hr
        interval = 24 * 60 * 60 * 1000;
        if ( logger.isActive() )
        {
            logger.println("Got an exception while trying to parse " +
            "the value for the interval between keep-alive calls. " +
            "Will use 86400 secs.");
        }
    }
    return interval;
  }
    
  private final long readRetryInterval() {
    String s_interval = Main.theSystemProperties.getProperty(
        "Service.aggregate.retry_time", "900");
    long interval = 0L;
    
    try {
        // The default "900" seconds becomes 900,000 ms (15 minutes), which is also the fallback
        // when the value does not parse.
        interval = Long.parseLong(s_interval) * 1000L;
    } catch (NumberFormatException nfe) {
        // if it can't be parsed by Long.parseLong, set it to 15min
        interval = 15 * 60 * 1000;
        if ( logger.isActive() )
        {
            logger.println("Got an exception while trying to parse " +
            "the value for time to retry failed keep-alive call. " +
            "Will use 900 secs.");
        }
    }
    return interval;
  }

  int getPortId() {
    return portId;
  }

  private final String describeUser() {
    UserSession us = session.getUserSession(); 
    // The returned text starts with "]" to close the session-name bracket opened in runJob. The
    // "]" that runJob appends then closes the user bracket, giving for example "Aggregate session
    // [name] for user [login]".
    return (us == null)? "" : "] for user [" + us.getLoginName();
  }
 
  //
  //Constructor
  //
  private final void resetState() {
    lastRunTime = -1;
    failureCount = 0;
  }
   
  protected KeepAliveJob(ServiceSession session, int portId, boolean fragment) {
    resetState();
    this.session = session;
    this.portId = portId;
    this.fragment = fragment;
  }

}

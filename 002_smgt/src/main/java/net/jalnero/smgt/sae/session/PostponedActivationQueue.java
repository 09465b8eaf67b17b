/*
 * Keeps, for one subscription and session name pair, an ordered list of postponed entries. An
 * entry with attributes is an activation, and an entry with null attributes is a deactivation. A
 * new activation replaces an activation at the end of the list. A deactivation cancels an
 * activation at the end instead of being added, and is appended only when the list is empty.
 * getPostponedActivations returns the live list itself, and nothing here synchronizes access to
 * it.
 */
package net.jalnero.smgt.sae.session;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;

public class PostponedActivationQueue {

  //------------------------------------------------------------------------
  //Static    
  private static final LogWriter postponeLogger = LogWriter.getLogWriter(
    "PostponedScheduledService", (byte) 10);

  //------------------------------------------------------------------------
  //Members 
  private String subscriptionName;
  
  private String sessionName;
  
  /**
   * Created in the constructor and never null afterwards. Its order is the order in which
   * postponed requests were scheduled.
   */
  private List postponedActivations;

  
  //Scheduling   
  
  void scheduleActivation(ServiceSessionAttributes attr) {
    // A null attributes object means a deactivation request rather than an activation.
    if ( attr != null ) {
      addActivation(attr);
    } else {
      scheduleDeactivation();
    }
  }

  private final void addActivation(ServiceSessionAttributes attr) {
    int sz = postponedActivations.size();
    if(sz > 0) {
      //Look if last list entry is an activation
      PostponedActivation lastEntry = (PostponedActivation)(postponedActivations.get(sz - 1));
      // Only an activation at the end of the list is replaced. For example, [deactivation, act1]
      // plus act2 becomes [deactivation, act2], and [deactivation] plus act1 becomes
      // [deactivation, act1].
      if(lastEntry.attributes != null) {
        //Yes, last entry is an activation. Remove it (will be replaced with new entry).
        postponedActivations.remove(sz - 1);
        if(postponeLogger.isActive()) {
          StringBuffer sb = new StringBuffer(256);
          sb.append("Removed previously postponed scheduled activation,"
                    +" since another postponed activation has been scheduled.");
          sb.append(" Subscription name [").append(subscriptionName).append("],");
          sb.append(" session name [").append(sessionName).append("].");
          postponeLogger.println(sb.toString());
        }
      }
    }
    postponedActivations.add(new PostponedActivation(attr));
    if(postponeLogger.isActive()) {
      StringBuffer sb = new StringBuffer(256);
      sb.append("Added postponed scheduled activation.");
      sb.append(" Subscription name [").append(subscriptionName).append("],");
      sb.append(" session name [").append(sessionName).append("].");
      postponeLogger.println(sb.toString());
    }
  }
  
  private final void scheduleDeactivation() {
    int sz = postponedActivations.size();
    if(sz > 0) {
      //Look if last list entry is an activation
      PostponedActivation lastEntry = (PostponedActivation)(postponedActivations.get(sz - 1));
      // Traces: [act] becomes [], and [deactivation, act] becomes [deactivation]. [deactivation]
      // stays unchanged, because its last entry is not an activation.
      if(lastEntry.attributes != null) {
        //Yes, last list entry is an activation. Remove it.
        postponedActivations.remove(sz - 1);
        if(postponeLogger.isActive()) {
          StringBuffer sb = new StringBuffer(256);
          sb.append("Removed previously postponed scheduled activation,"
                    +" since a postponed deactivation has been scheduled.");
          sb.append(" Subscription name [").append(subscriptionName).append("],");
          sb.append(" session name [").append(sessionName).append("].");
          postponeLogger.println(sb.toString());
        }
      }
    } else {
      // A deactivation is recorded only when nothing is pending, so the list never holds two
      // deactivations added this way.
      postponedActivations.add(new PostponedActivation(null));
      if(postponeLogger.isActive()) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("Added postponed scheduled deactivation.");
        sb.append(" Subscription name [").append(subscriptionName).append("],");
        sb.append(" session name [").append(sessionName).append("].");
        postponeLogger.println(sb.toString());
      }
    }
  }

  //Getters  
  
  List getPostponedActivations() { return postponedActivations; }
  
  String getSubscriptionName() { return subscriptionName; }
  String getSessionName() { return sessionName; }

  //Constructor  
  
  private final void initFields() {
    subscriptionName = null;
    sessionName = null;
    postponedActivations = null;
  }
  
  public PostponedActivationQueue(String subscrName, String sessName) {
    initFields();
    subscriptionName = subscrName;
    sessionName = sessName;
    postponedActivations = new ArrayList();
  }

  //
  //Inner classes    
  //
  
  public static class PostponedActivation {
 
    //Members (null means deactivation)
    ServiceSessionAttributes attributes;
    
    //Constructor  
    PostponedActivation(ServiceSessionAttributes attr) {
      // A null value stored here is how a deactivation is represented.
      attributes = attr;
    }
  }

}

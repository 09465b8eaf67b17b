/*
 * Applies a subscription event to the users under a directory DN on a worker thread. The
 * constructor stores the event and queues the job on the listener executor, and executeJob then
 * branches on the action. Action 0 activates the new subscription for the users, 1 removes it and
 * activates what the removal returns, and 2 handles a change according to changeType. Each branch
 * hands AccessManager a map keyed by user session, and the change cases differ in which users
 * enter that map and whether services are restarted or only activated.
 */
package net.jalnero.smgt.sae.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.UserManager;

public class SubscriptionListenerJob
    extends AbstractJob {

  public void executeJob() {
    switch (action) {
      case 0:
        if (log.isActive()) {
          log.println("Processing 'subscription added' for " +
                      subscriptionName +
                      ", under the dn = " + dn +
                      '.');
        }
        // activate service new subscription for all users under specified DN
        AccessManager.getAccessManager().activateAutomaticServiceForUsers(dn, subscription);
        break;

      case 1:
        if (log.isActive()) {
          log.println("Processing 'subscription removed' for " +
                      subscriptionName +
                      ", under the dn = " + dn +
                      '.');
        }
        //Activate all services unsubscription affects
        AccessManager.activateServiceForUsers(AccessManager.
                                              removeSubscription(dn,
                                                                 subscriptionName,
                                                                 keepServices),
                                              subscriptionName, false);
        break;

      case 2:
        if (log.isActive()) {
          log.println("Processing 'subscription changed' for " +
                      subscriptionName +
                      ", under the dn = " + dn +
                      '.');
        }
        // Change types 1 and 7 swap the stored subscription profile. The affected sessions are
        // collected first, then the old profile is replaced by the new one for the DN, and only
        // then are services activated, so activation sees the new subscription.
        if ( (changeType == 1) ||
            (changeType == 7)) {
          boolean reactivate = false;
          if (changeType == 1) {
            reactivate = true;
          }
          // Type 1 sets noActivation true and type 7 leaves it false; the same flag goes to both
          // the preparing call and the final activation.
          boolean noActivation = reactivate;
          Map routerMap = AccessManager.prepareReactivationOverriden(dn,
              subscriptionName,
              false, true, reactivateOverrides, noActivation, false);

          //remove the oldsubsprofile from ud,addthe new subs profile to ud
          UserManager.getInstance().removeSubscriptionFromUserProfile(dn,
              subscriptionName);
          UserManager.getInstance().addSubscriptionToUserProfile(dn,
              subscription);
          //activate the services returned above
          AccessManager.activateServiceForUsers(routerMap, subscriptionName,
                                                noActivation);
        } else if ( (changeType == 8) ||
                   (changeType == 0)) {
          // Types 8 and 0 drop obsolete overrides and act on the users that held them. Every
          // session found in the returned map's value sets is mapped to one shared, empty
          // service-name list.
          Map routerMap = new HashMap();
          List serviceNames = new ArrayList();
          // Remove obsolete overrides and returns users which has it
          Map map = AccessManager.removeChildrenOverriding(UserManager.
              getInstance()
              .getAllUsersFromDn(dn),
              subscriptionName, dn);
          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            Iterator iterSess = ( (Set) me.getValue()).iterator();
            while (iterSess.hasNext()) {
              UserSession session = (UserSession) iterSess.next();
              routerMap.put(session, serviceNames);
            }
          }
          // change type 0 restarts the service, otherwise the service is only activated
          if (changeType == 0) {
            AccessManager.activateServiceForUsers(routerMap,
                                                  subscriptionName, true);
          } else {
            AccessManager.activateService(routerMap, subscriptionName);
          }

        } else if ( (changeType == 6) ||
                   (changeType == 2) ||
                   (changeType == 9)) {

          // Only type 2 passes false for the affect-activated argument, unless
          // activate-on-modification is on and the subscription's sspAction is ACTIVATE_ON_LOGIN.
          // Example: type 2, property "true" and sspAction "activate_on_login" give false || (true
          // && true) = true.
          boolean affectActivated = true;
          if (changeType == 2) {
            affectActivated = false;
          }
          String sspAction = null;
          boolean activateAtLogin = false;
          boolean isActivateOnModify = "true".equalsIgnoreCase
              (Main.theSystemProperties.getProperty(
              "Service.background.activate-on-modification", "false"));
          sspAction = (String) subscription.getAttribute("sspAction");
          activateAtLogin = "ACTIVATE_ON_LOGIN".equalsIgnoreCase(sspAction);
          if (log.isActive() && isActivateOnModify) {
            log.println("Activate-on-modification: AoL=" +
                        activateAtLogin);
          }
          Map routerMap = AccessManager.deactivateServiceForAffectedUsers(dn,
              subscriptionName, affectActivated || (isActivateOnModify &&
              activateAtLogin), false, reactivateOverrides, false, true);

          // Logs each session that will be restarted with its position, such as (2/5); the loop
          // only runs when logging is active.
          if (log.isActive()) {
            int count = 0;
            int total = routerMap.size();
            Iterator iter = routerMap.keySet().iterator();
            while (iter.hasNext()) {
              UserSession sess = (UserSession) iter.next();
              log.println(
                  "Activate-on-modification restart (" + (++count) + '/' +
                  total + "):" +
                  sess.toString());
            }
          }

          // Type 9 only activates the service, while types 6 and 2 go through
          // activateServiceForUsers with the restart flag set.
          if (changeType == 9) {
            AccessManager.activateService(routerMap,
                                          subscriptionName);

          } else {
            AccessManager.activateServiceForUsers(routerMap, subscriptionName,
                                                  true);
          }

        }
        break;
      // Other action values do nothing; change types not listed above, such as 3, 4 or 5, also
      // pass through with no effect.
      default:
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("SubscriptionListenerJob[Subscription name =[");
    sb.append(subscriptionName);
    sb.append("], dn=[");
    sb.append(dn);
    sb.append("]].");
    return sb.toString();
  }

  /**
   * changeType defaults to 4, which no branch handles, and action to -1, which hits the default
   * case. reactivateOverrides is not reset here, but the constructor always assigns it.
   */
  private final void resetFields() {
    dn = null;
    subscription = null;
    subscriptionName = null;
    keepServices = false;
    action = -1;
    changeType = 4;
  }

  public SubscriptionListenerJob(
      DN dn, String subName, ServiceProfile subscription, int actionType,
      int changeType, boolean reactivateOverrides, boolean inKeepServices) {
    resetFields();
    this.dn = dn;
    subscriptionName = subName;
    this.subscription = subscription;
    action = actionType;
    this.changeType = changeType;
    this.reactivateOverrides = reactivateOverrides;
    keepServices = inKeepServices;
    // process asyncronously
    try {
      // Queued last, after every field is assigned, because a worker may run executeJob as soon as
      // the job is accepted.
      ListenerJobManager.getInstance().getExecutor().
          execute(this);
    }
    catch (InterruptedException e) {
      // The interruption is logged as an error and the thread's interrupt flag is restored so
      // callers further up can see it.
      errLog.println("ListenerJob[" + this + "] interrupted: " + e);
      Thread.currentThread().interrupt();
    }
  }

  private DN dn;

  private ServiceProfile subscription;

  private String subscriptionName;

  private boolean keepServices;
  private boolean reactivateOverrides;
  private int action;
  private int changeType;

  // info
  private static LogWriter log = LogWriter.getLogWriter(
      "SubscriptionListenerJob", (byte) 10);

  // error
  private static LogWriter errLog = LogWriter.getLogWriter(
      "SubscriptionListenerJob", (byte) 50);
}

/*
 * Runs one queued service request against a user session: starting, stopping, stopping all
 * sessions of a service, or stopping then restarting one. The request's type picks the branch and
 * its concrete class, so each type must be paired with the request class that branch casts to. The
 * session is read under this job's lock, so a job whose session was cleared does nothing. Whatever
 * happens, the barrier passed in at construction is counted down once per run.
 */
package net.jalnero.smgt.sae.session;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class ActivationJob extends UserSessionJob {
  
  /**
   * Log name and level are shared by all instances; failures here are logged, not rethrown.
   */
  private static LogWriter  infoLog = LogWriter.getLogWriter("ActivationDeactivationJob", (byte) 20);

  private ServiceRequest req;
  private ActivationBarrier completionHandler;

  public void runJob() {
    UserSession uRef;
    
    try {

      // Copies the session reference under the lock so the rest of the run uses one stable value
      // even if another thread clears the field.
      synchronized(this) {
        // Returning here still reaches the finally block, so the barrier is counted down for a
        // dropped job too.
        if (session == null) return;
        uRef = session;
      }
      
      switch (req.getType()) {
        
        case (ServiceRequest.ACTIVATION):

          // ACTIVATION requests must be AttributedServiceSession instances, otherwise this cast
          // throws ClassCastException, which still passes through the finally block.
          AttributedServiceSession ass = (AttributedServiceSession)req;
            
          try {
            uRef.startService(ass.getServiceName(), ass.getSessionName(),
                              ass.getAttributes(), ass.getFlags());
          } catch (ServiceSessionActionException sse) {
            infoLog.println("Failed to activate service " +
                         ass.getServiceName() +
                         " for user " + uRef.getLoginName() +
                         ": " + sse);
          }

          break;

        case (ServiceRequest.DEACTIVATION): 
          
          ServiceStartRequest ssr = (ServiceStartRequest)req;
          
          try {
            uRef.stopService(ssr.getServiceName(), ssr.getSessionName(),
                             ssr.getSessionLimit(), ssr.getFlags());
          } catch (SSG_Exception ex) {
            infoLog.println("Failed to deactivate service " +
                         ssr.getServiceName() +
                         " for user " + uRef.getLoginName() +
                         ": " + ex);
          }

          break;

        case (ServiceRequest.DEACTIVATE_ALL):

          ssr = (ServiceStartRequest)req;
          // Stops every session of the named service and collects the ones stopped, so a caller
          // waiting on the barrier can read them from the request's attribute map.
          List stoppedSessions = uRef.stopAllSessions(ssr.getServiceName(),
                                                      ssr.getSessionLimit(),
                                                      ssr.isPersistent());
          Map attributeMap = ssr.getAttributes();

          // The map is keyed by user session; with a null map the stopped list is dropped.
          if (attributeMap != null) {
            // A first job for a user stores its list; a later job for the same user appends to it,
            // e.g. 2 stopped then 3 stopped leaves one list of 5.
            if (attributeMap.get(uRef) == null) {
              attributeMap.put(uRef, stoppedSessions);
            } else {
              List old = (List)attributeMap.get(uRef);
              old.addAll(stoppedSessions);
            }
          }


          break;

        case (ServiceRequest.REACTIVATION):
          
          ReactivationRequest rr = (ReactivationRequest)req;
          
          try {
            uRef.stopService(rr.getServiceName(), rr.getSessionName(),
                             rr.getStopReason(), rr.getFlags(),
                             rr.getStopDelay());

            // Restart only if no background reactivation is already scheduled.
            if (uRef.isBackgroundReactivationScheduled(rr.getServiceName(), 
                                                       rr.getSessionName()) == false) {
              uRef.startService(rr.getServiceName(), rr.getSessionName(),
                                rr.getRestartAttributes(), rr.getFlags());
            }
          } catch (SSG_Exception ex) {
            infoLog.println("Failed to reactivate service " +
                         rr.getServiceName() +
                         " for user " + uRef.getLoginName() +
                         ": " + ex);
          }

          break;
      } /* end of switch */
    } finally {
      completionHandler.countDown(); // ALWAYS mark job complete to avoid synch lock up.
    }
  }

  protected long getDelay() {
    // A zero delay makes the job eligible to run at once.
    return 0; // ie, Go when kicked.
  }

  private final void resetState() {
    req = null;
    completionHandler = null;
  }
  
  /**
   * The user session is taken from the request and handed to the base job, which runJob later
   * reads as its session field.
   */
  public ActivationJob(ServiceRequest r, ActivationBarrier b) {
    super(r.getUserSession());
    resetState();
    this.req = r;
    this.completionHandler = b;
  }

}

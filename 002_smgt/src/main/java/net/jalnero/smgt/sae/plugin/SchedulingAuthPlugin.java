/*
 * Denies service authorization when a schedule for the service covers the request time; otherwise
 * it may cap the session timeout at the start of the next scheduled period. Schedules are checked
 * in three groups: those stored in the user session, those of subscribed profile templates, and
 * service-level schedules matching the session's scopes. All three groups need a session found by
 * its id; without one the event is left untouched.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.time.TimeAction;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.schedule.TimePolicy;
import net.jalnero.smgt.sae.service.ServiceSchedule;
import net.jalnero.smgt.sae.service.ServiceScheduleManager;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfileTemplate;

public class SchedulingAuthPlugin implements AuthPluginEventListener {
    // error, info and debug loggers
    LogWriter errorLog;
    LogWriter infoLog;
    LogWriter debugLog;

    public void authorize(AuthPluginEvent event){
        authorize(event, System.currentTimeMillis());
    }	

    /**
     * The event must be a ServiceAuthPluginEvent, or the cast throws ClassCastException. The
     * session and subscription loops do not stop after a denial, so denyAuthorization can be
     * called more than once for one request.
     */
    public void authorize(AuthPluginEvent e, long time){
        ServiceAuthPluginEvent event = (ServiceAuthPluginEvent) e;

        String sessionId = event.getUserSessionId();
        String serviceName = event.getServiceName();

        UserManager userManager = UserManager.getInstance();
        UserSession session = userManager.getBySessionId(sessionId);

        /*** FIRST - consider schedule information in the current session. ***/
        if (session != null){

            Map sessionSchedules = session.getScheduledEvents(); 

            if ( sessionSchedules.size() != 0){

                Collection schedules = sessionSchedules.values();
                Iterator it2 = schedules.iterator();
                while (it2.hasNext()){
                    TimePolicy st = (TimePolicy) it2.next();
                    applyScheduleRule(st, event, serviceName, time);
                }
            }

            /***************************/
            // P R I O R I T Y ****
            /***************************/

            // now we need to consider all the schedules subscribed. 
            AccessManager accessManager = AccessManager.getAccessManager();
            Collection subscPolicies = accessManager.getSubscSchedulesMgr().getSchedules(session);

            // check each policy in this collection
            if (subscPolicies != null){
                Iterator it = subscPolicies.iterator();
                UserProfileTemplate policyTemplate;

                while (it.hasNext()){
                    Set schedules = null;
                    policyTemplate = (UserProfileTemplate) it.next();

                    TimePolicy schedule;
                    schedules = policyTemplate.getScheduledEvents();
                    Iterator it2 = schedules.iterator();
                    while (it2.hasNext()){
                        schedule = (TimePolicy) it2.next();

                        // Schedules with no auth action for the service are skipped here;
                        // applyScheduleRule would ignore them anyway.
                        if (schedule.getAuthAction(serviceName) != null){
                            applyScheduleRule(schedule, event, serviceName, time);
                        }
                    }
                }
            }
        }

        /******** P R I O R I T Y  *******/
        /*** SECOND - get scheduling rules defined at the service level  ***/
        ServiceScheduleManager schedMgr = AccessManager.getAccessManager().getSchedulesDB();
        List schedules = null;

        // With no session the service-level list stays null, so no service schedule is applied.
        if (session != null)
            schedules = schedMgr.findSchedulesForScopes(serviceName, session.getScopes());

        ServiceSchedule serviceSched;
        if (schedules != null){
            Iterator it = schedules.iterator(); 
            while (it.hasNext()){
                serviceSched = (ServiceSchedule) it.next();
                Set st = serviceSched.getEntries();
                Iterator it2 = st.iterator(); 
                while (it2.hasNext()){
                    // A denial ends the check of the current service schedule's entries only;
                    // later service schedules in the list are still checked.
                    if (applyScheduleRule((TimePolicy) it2.next(), event, serviceName, time))
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when the schedule has an auth action for the service and time falls inside
     * its period. Outside the period, an action of 3 sets the session timeout to the whole seconds
     * until the next period starts. For example, a start 90,500 ms away gives 90, while anything
     * under 1,000 ms gives 0, which is not applied.
     */
    private final boolean applyScheduleRule(TimePolicy schedule, ServiceAuthPluginEvent event, String serviceName, long time){
        TimeAction auth = schedule.getAuthAction(serviceName);

        if (auth != null && schedule.isWithinPeriod(time)){ 
            event.denyAuthorization("Service " + serviceName + " is scheduled to be denied at this time");
            return true;
        }	  

        if (auth != null && !schedule.isWithinPeriod(time)){
            if (auth.getAction() == 3){
                long timerSpan = schedule.getStartOfNextPeriod(time) - time;
                int timer = (int)(timerSpan/1000);
                if (timer > 0)
                    event.setSessionTimeout(timer);
            } 
        }
        return false;
    }

    /**
     * Ignores the name and properties and returns this same instance as the listener.
     */
    public PluginEventListener init(String pluginName, Properties props){return this;};

    public void shutdown(){
    }

    /**************** INTERNAL ****************/
    private final void initLoggers(){
        errorLog = LogWriter.getLogWriter("SchedulingAuthPlugin", (byte) 50);
        infoLog = LogWriter.getLogWriter("SchedulingAuthPlugin", (byte) 20);
        debugLog = LogWriter.getLogWriter("SchedulingAuthPlugin", (byte) 10);
    }

    /****************** INIT  *******************/
    public SchedulingAuthPlugin(){
        super();
        initLoggers();

    } 

}

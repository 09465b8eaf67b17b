/*
 * Stops a user's service session when a schedule entry fires. It is built with action type 0, the
 * code createTimeAction maps to this class. On a dormant session the stop is queued on the session
 * with null attributes, and stopService is not called.
 */
package net.jalnero.smgt.sae.schedule;

import net.jalnero.smgt.policy.time.AttributedTimeAction;
import net.jalnero.smgt.sae.session.UserSession;

public class ScheduledDeactivation extends AttributedTimeAction
{
	protected ScheduledDeactivation() {
		super(0);		
	}
	
	protected ScheduledDeactivation(String value) {
		super(0);		
		// A null parse result leaves the object as super(0) built it.
		String valueStr = parseString(value);
		if (valueStr != null)
			updateObject(valueStr);
	}

	public void execute(Object user) throws Exception
	{
		UserSession userSession = (UserSession)user;
		if (userSession.isDormant()) {
			userSession.addScheduledService(getServiceName(),
					sessionName,
					null);
			TimePolicyManager.log.println("Scheduled entry trying to deactivate service session "+ getServiceName()
					+ " for user " + userSession.getLoginName()
					+ ". User session is currently from a dormant virtual router. Deactivation will be postponed until virtual router becomes operational.");
			return;
		}
		userSession.stopService(getServiceName(), sessionName, 1, 1);
		TimePolicyManager.log.println("Successfully executed scheduled deactivation (or triggered background deactivation) for user " + userSession.getLoginName()
				+ " and service " + getServiceName()+'.');
	}
	
	public boolean isEventAction() {
		return true;
	}
}

/*
 * Starts a user's service session when a schedule entry fires. It is built with action type 1, the
 * code that TimePolicy.createTimeAction maps to this class. execute copies the inherited attribute
 * collection into the local attributes of a ServiceSessionAttributes. It then starts the service,
 * or, on a dormant session, hands the service name, session name and attributes to the session to
 * apply later.
 */
package net.jalnero.smgt.sae.schedule;

import net.jalnero.smgt.policy.time.AttributedTimeAction;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.UserSession;

public class ScheduledActivation extends AttributedTimeAction
{
	
	protected ScheduledActivation() {
		super(1);		
	}
	protected ScheduledActivation(String value) {
		super(1);		
		String valueStr = parseString(value);
		if (valueStr != null)
			updateObject(valueStr);
	}

	public void execute(Object user) throws Exception
	{
		Attr[] attrs = new Attr[attributes.size()];
		attributes.toArray(attrs);
		ServiceSessionAttributes realizedAttrs = new ServiceSessionAttributes();
		realizedAttrs.setLocalAttributes(attrs);
		UserSession userSession = (UserSession)user;
		// For a dormant session the start is queued with its attributes, and returning here keeps
		// startService and the success log from running.
		if (userSession.isDormant()) {
			userSession.addScheduledService(getServiceName(),
					sessionName, realizedAttrs);
			TimePolicyManager.log.println("Scheduled entry trying to activate service session "+ getServiceName()
					+ " for user " + userSession.getLoginName()
					+ ". User session is currently from a dormant virtual router. Activation will be postponed until virtual router becomes operational.");
			return;
		}
		userSession.startService(getServiceName(), sessionName, realizedAttrs, 1);
		TimePolicyManager.log.println("Successfully activated (or triggered background activation of) service " + getServiceName()+" for user " + userSession.getLoginName()
				+ " as specified by scheduled entry.");
	}

	public boolean isEventAction() {
		return true;
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;

		// After the superclass check, the session names must match (both null counts as equal) and
		// so must the attribute collections. A failed cast or a null field yields false instead of
		// an exception.
		if (!super.equals(other))
			return false;

		try	{
			ScheduledActivation otherActivation = (ScheduledActivation)other;
			if ((sessionName == null)? otherActivation.sessionName != null : !sessionName.equals(otherActivation.sessionName))
				return false;

			if (attributes.equals(otherActivation.attributes))
				return true;
			return false;

		}
		catch (ClassCastException e)	{
			return false;
		}
		catch (NullPointerException e)	{
			return false;
		}
	}

}

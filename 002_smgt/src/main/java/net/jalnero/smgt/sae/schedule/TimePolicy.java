/*
 * A schedule entry with a key, time specs and actions, owned either by one user session or by a
 * ServiceSchedule. It also acts as the TimeFactory that turns action strings or codes into
 * activation, deactivation or plain actions. runActions runs the event actions for the owning
 * session. With no session, it runs them for every user whose scopes contain the schedule's scope
 * DN.
 */
package net.jalnero.smgt.sae.schedule;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.time.BaseTimePolicy;
import net.jalnero.smgt.policy.time.TimeAction;
import net.jalnero.smgt.policy.time.TimeFactory;
import net.jalnero.smgt.policy.time.TimeSpec;
import net.jalnero.smgt.sae.sae.OverloadException;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.ServiceSchedule;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfileTemplate;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class TimePolicy extends BaseTimePolicy implements Comparable, Cloneable, TimeFactory {

	public static LogWriter debugLog = LogWriter.getLogWriter("TimePolicy", (byte) 10);
	/**
	 * Created lazily as a sessionless TimePolicy whose createTimeAction methods serve as the
	 * factory.
	 */
	private static TimeFactory factory = null;

	public static TimeFactory getFactory()
	{
		if (factory == null)
			factory = new TimePolicy((UserSession)null);
		return factory;
	}
	
	private UserSession session = null;
	
	private ServiceSchedule serviceSchedule = null;
	
	protected UserSession getSession()
	{
		return session;
	}
	
	/**
	 * Users whose collected scope DNs lack this schedule's scope DN are skipped. serviceSchedule
	 * is set only by the ServiceSchedule constructor.
	 */
	private final void executeForAllUsers()	{
		UserManager users = UserManager.getInstance();
		List allUsers = users.getAllUsers();		
		for (Iterator iter = allUsers.iterator(); iter.hasNext();) {
			UserSession user = (UserSession) iter.next();
			Set availableServices = user.getAvailableServiceNames();
			if (!Scope.collectScopeDns(user.getScopes()).contains(serviceSchedule.getScopeDn()))
				continue;
			executeActions(user, availableServices);			
		}
	}
	
	/**
	 * Runs each event action whose service name is in availableServices. The same action is
	 * retried while it throws OverloadException. Any other exception or throwable is logged and
	 * counted as done, so the loop moves on.
	 */
	protected void executeActions(UserSession user, Set availableServices) {
		List actions = getEventActions();

		// Backoff is 10 ms times a multiplier that doubles after each overload, giving waits of
		// 10, 20 and 40 ms. The multiplier carries over to later actions in this call.
		long overloadWaitTime = 10L;
		long lastOverloadReportTime = -1;
		int overloadDownshiftRations = 1;
		for (Iterator iter = actions.iterator(); iter.hasNext();) {
			
			TimeAction action = (TimeAction) iter.next();
			boolean successFull = false;
			if (!availableServices.contains(action.getServiceName()))
				continue;
			while (!successFull)
			try	{
				action.execute(user);
				successFull = true;
				// After a success the multiplier halves only if more than the current wait has
				// passed since the last overload. For example, a multiplier of 4 needs over 40 ms.
				if (overloadDownshiftRations > 1 
						&& System.currentTimeMillis() - lastOverloadReportTime > overloadWaitTime * overloadDownshiftRations )
					overloadDownshiftRations /= 2;
			} catch (OverloadException e)	{
				successFull = false;

				lastOverloadReportTime = System.currentTimeMillis();
				try {
					Thread.sleep(overloadWaitTime * overloadDownshiftRations);
				} catch (InterruptedException e1) {
					//Ignore
				}
				// keep increasing at 10ms multiples				
				overloadDownshiftRations *= 2;
			}
			catch (Exception e) {
				TimePolicyManager.errorLog.println("Failed in performing action (" + action + ") for user " + 
						user.getLoginName() + " (userIp = " + user.getUserIp() + " , userDn = " + user.getUserDn() + ")\n due to " 
						+ (e.getMessage() != null ? e.getMessage() : e.toString()) + '.', e);
				successFull = true;
			}
			catch (Throwable t)	{
				TimePolicyManager.errorLog.println("Failed in performing action (" + action + ") for user " + 
						user.getLoginName() + " (userIp = " + user.getUserIp() + " , userDn = " + user.getUserDn() + ")" 
						+ "\n due to ", t);					
				successFull = true;
			}				 
		}
	}

	/**
	 * A session-owned entry runs for that session only, and a sessionless one fans out over all
	 * users.
	 */
	protected void runActions() throws SSG_Exception {

		if (session != null)
			executeActionsFor(session);
		else
			executeForAllUsers();
	}

	/**
	 * Unlike executeActions, this neither filters by available services nor retries, so each
	 * failure is logged and the next action runs.
	 */
	protected void executeActionsFor(UserSession user) {
		List actions = getEventActions();
		for (Iterator iter = actions.iterator(); iter.hasNext();) {
			TimeAction action = (TimeAction) iter.next();
			try {
				action.execute(user);
			}
			catch (Exception e) {
				TimePolicyManager.errorLog.println("Failed in performing action (" + action
						+ ") for user " + user.getLoginName() + " (userSession = "
						+ user + ")\n due to " + (e.getMessage() != null ? e.getMessage() : e.toString())
						+ '.', e);
			}
			catch (Throwable t)	{
				TimePolicyManager.errorLog.println("Failed in performing action (" + action
						+ ") for user " + user.getLoginName() + " (userSession = "
						+ user + ")\n due to ", t);					
			}
		}
	}	
	
	/**
	 * Passes true to stringForm(boolean) when a session is set and false otherwise.
	 */
	public String stringForm() {
		boolean v4only = false;
		if (session != null)
			v4only = true;
		return stringForm(v4only);
	}

	public String toString() {
		StringBuffer output = new StringBuffer(super.toString());

		return output.toString();
	}
	
	/**
	 * The action type is the text before the first space of the trimmed value. ACTIONS[1] gives an
	 * activation, ACTIONS[0] a deactivation, and anything else a plain TimeAction. Each is given
	 * the whole trimmed string.
	 */
	public TimeAction createTimeAction(String value) {
		String tmpValue = value.trim();
		String actionType = tmpValue.substring(0,tmpValue.indexOf(' '));
		if (actionType.equals(TimeAction.ACTIONS[1])) {
			return new ScheduledActivation(tmpValue);
		}
		else if (actionType.equals(TimeAction.ACTIONS[0])) {
			return new ScheduledDeactivation(tmpValue);
		}
		else 
			return new TimeAction(tmpValue);
	}
	
	public TimeAction createTimeAction(int actionType) {	
		if (actionType == 1) {
			return new ScheduledActivation();
		}
		else if (actionType == 0) {
			return new ScheduledDeactivation();
		}
		else 
			return new TimeAction(actionType);
	}	
	
	public ServiceSchedule getServiceSchedule()
	{
		return serviceSchedule;
	}
	
	public void setSession(UserSession ses) {
		session = ses;
	}
	
	public TimePolicy(UserSession ses) {
		session = ses;
	}
	
	public TimePolicy(UserSession ses, String k, TimeSpec s, TimeSpec e, List acts) {
		super(k, s, e, acts);
		session = ses;
	}

	/**
	 * consumeKey takes the key off the front of value and the rest is parsed. A parse failure is
	 * logged when debug is on and rethrown as IllegalArgumentException.
	 */
	public TimePolicy(UserSession ses, String value) throws IllegalArgumentException {

		session = ses;
		String policyStr = consumeKey(value);

		try	{
			updateObject(policyStr);
		}
		catch (Exception e)	{
			String msg =  "Time scheduled entry " + value + "for user " 
			+ session.getLoginName() + " has an invalid format. Original exception is:" + e;

			if (debugLog.isActive())	{
				debugLog.println(msg, e);
			}
			throw new IllegalArgumentException(msg);
		}						

	}
	
	/**
	 * The key is the schedule name, an underscore and autoKey, so "gold" with 3 gives "gold_3". No
	 * session is set, so the entry runs for all users in scope.
	 */
	public TimePolicy(ServiceSchedule serviceSch, String value, int autoKey) throws IllegalArgumentException {

		serviceSchedule = serviceSch;
		StringBuffer keyBuffer = new StringBuffer();
		keyBuffer = keyBuffer.append(serviceSch.getName()).append('_').append(autoKey);
		setKey(keyBuffer.toString());
		try	{
			updateObject(value);
		}
		catch (Exception e)	{
			String msg =  "Time scheduled entry " + value + " in service schedule " 
			+ serviceSch.getName() + " has an invalid format. Original exception is:" + e;

			if (debugLog.isActive())	{
				debugLog.println(msg, e);
			}
			throw new IllegalArgumentException(msg);
		}						

	}
	
	/**
	 * The key is built from the template description the same way, and the entry belongs to the
	 * given session.
	 */
	public TimePolicy(UserProfileTemplate ucc, UserSession session, String value, int autoKey) throws IllegalArgumentException {

		this.session = session;
		StringBuffer keyBuffer = new StringBuffer();
		keyBuffer = keyBuffer.append(ucc.getDescription()).append('_').append(autoKey);
		setKey(keyBuffer.toString());
		try	{
			updateObject(value);
		}
		catch (Exception e)	{
			String msg =  "Time scheduled entry " + value + " in subscriber schedule " 
			+ ucc.getDescription() + " has an invalid format. Original exception is:" + e;

			if (debugLog.isActive())	{
				debugLog.println(msg, e);
			}
			throw new IllegalArgumentException(msg);
		}						

	}

}

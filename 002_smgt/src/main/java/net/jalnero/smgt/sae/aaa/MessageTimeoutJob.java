/*
 * Session job that, when run, reports a timeout to its reply handler through handleError and
 * increments the router's message-timeout counter. The job is keyed by the router name of the
 * client it was built from.
 */
package net.jalnero.smgt.sae.aaa;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.session.SessionJob;

/**
 * Session job that reports a timed-out message to its reply handler.
 */
public class MessageTimeoutJob extends SessionJob
{
	private static final String MESSAGE_TIMED_OUT = "message timed-out";

	private static LogWriter debugLog = LogWriter.getLogWriter("UnsolicitedTimeoutJob",
		(byte) 10);
	private static LogWriter errorLog = LogWriter.getLogWriter("UnsolicitedTimeoutJob",
		(byte) 50);

	private BaseReplyHandler routerInterface;

	private DiameterClientImpl session;

	protected long getDelay()
	{
		return -1;
	}

	public BaseReplyHandler getRouterInterface()
	{
		return routerInterface;
	}

	public void runJob()
	{
		if (debugLog.isActive())
		{
			debugLog.println(new StringBuffer(MESSAGE_TIMED_OUT).append(": ").append(routerInterface)
					.toString());
		}

		// Both session and routerInterface are set to null by stop(), so this depends on the job
		// running before it is stopped.
		routerInterface.handleError(MESSAGE_TIMED_OUT, true);
		session.getRouter().incrementNumberMsgTimeouts();
	}

	/**
	 * Overrides the base version to also clear the references held by this job.
	 */
	protected synchronized void stop()
	{
		super.stop();
		this.session = null;
		this.routerInterface = null;
	}

	public MessageTimeoutJob(DiameterClientImpl session, BaseReplyHandler routerInterface)
	{
		// The client supplies the router name used as the job's key, so session must be non-null
		// here.
		super(session.getRouter().getRouterName());
		this.session = session;
		this.routerInterface = routerInterface;
	}

}

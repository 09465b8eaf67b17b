/*
 * Routes decoded solicited Diameter messages from routers into one shared pooled executor, keeping
 * one SessionJobQueue per router name in jobQueues. dispatchMessage first answers messages that
 * lack a usable session straight away through the router's PPR channel. It wraps every other
 * message in an IseSolicitedJob bound to that router's queue. SessionJobQueue releases at most one
 * job per session id at a time, so jobs of one session never overlap while different sessions run
 * in parallel. blockJobQueue stops the queue from releasing jobs and waits for running session
 * jobs to finish; unblockJobQueue reopens the queue and submits a new job.
 */
package net.jalnero.smgt.sae.aaa;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServer;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.scheduler.ScfqScheduler;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.ISESession;
import net.jalnero.smgt.sae.router.diameter.IseRouterDriver;

/**
 * Singleton class which provides functionality to dispatch router messages.
 * 
 */
public class MessageDispatcher implements ThreadFactory, DiameterConstants
{
	/**
	 * Built lazily by getInstance; the class lock around the null check means only one instance is
	 * ever created.
	 */
	private static MessageDispatcher INSTANCE = null;

	private static final String LOGGER_NAME = "ISEMsgHandler";

	private static LogWriter traceLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 8);

	private static LogWriter debugLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 10);

	private static LogWriter warnLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 40);

	private static LogWriter errorLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 50);

	/**
	 * Maps router name to its SessionJobQueue. Every read and write happens while holding this
	 * map's lock, and this class never removes an entry once it is created.
	 */
	private Map jobQueues;

	private final PooledExecutor executor;

	private int threadCount;

	private ThreadGroup threadGroup;

	public static synchronized MessageDispatcher getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new MessageDispatcher();
		}

		return INSTANCE;
	}

	public void setMinPoolSize(int c)
	{
		executor.setMinimumPoolSize(c);
	}

	public void setKeepAliveTime(long millis)
	{
		executor.setKeepAliveTime(millis);
	}

	public Thread newThread(Runnable command)
	{
		// Threads are named ISEMsgHandler-1, ISEMsgHandler-2 and so on in creation order, and all
		// of them belong to the dispatcher's own thread group.
		Thread t = new Thread(threadGroup, command, LOGGER_NAME + '-' + (++threadCount));
		t.setPriority(Thread.NORM_PRIORITY);
		return t;
	}

	/**
	 * Dispatches a router message.
	 */
	public void dispatchMessage(DiameterRouterDriver routerInterface, DiameterServer diameterSvr,
			String routerHost, String realm, String txnID, Message msg, int code, Map avps)
	{
		if (traceLog.isActive())
			traceLog.println(new StringBuffer("decoded message")
					.append("[")
					.append(txnID)
					.append("]")
					.append(":\n")
					.append(
							net.jalnero.smgt.sae.aaa.MessageFormatter.formatMessage(msg, avps))
					.toString());

		List l = (List)avps.get(SessionId.KEY);
		// Only command code 277 may arrive without a Session-Id. Any other code without one gets
		// an error reply with result 5005 and a fresh SessionId, and is never queued.
		if ((l == null || l.size() == 0) && code != 277)
		{
			warnLog.println(new StringBuffer("'Session-Id' is missing in the solicited message: ")
				.append(txnID).toString());

			routerInterface.getPprChannel().sendReply(diameterSvr, routerHost, realm, txnID,
					SolicitedReplyFactory.getInstance().createErrorReply(msg, avps,
						5005, new SessionId()));
			return;
		}

		ISESession s = null;
		String systemSessionId = null;

		// command code 277 is dispatched without matching a session
		if (code != 277)
		{
			SessionId sid = (SessionId)l.get(0);
			systemSessionId = sid.getStringValue();
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("device sessison-id in msg").append("[").append(
						txnID).append("]").append(": ").append(systemSessionId).toString());

			// The session may be unknown. For codes 271 and 275 that ends in an immediate answer,
			// while any other code is still queued with s null but systemSessionId set.
			s = (ISESession)routerInterface.getSessionById(systemSessionId);
			if (s == null)
			{
				if (debugLog.isActive())
					debugLog.println(new StringBuffer("no existing interface object can be matched: ")
							.append(systemSessionId).toString());

				if (code == 271)
				{
					warnLog.println(new StringBuffer(
							"sending an ACA with result code UNKNOWN_SESSION_ID: ").append(txnID)
							.toString());

					// The answer carries result 5002 and echoes the message's own Session-Id
					// rather than a new one.
					routerInterface.getPprChannel().sendReply(
							diameterSvr,
							routerHost,
							realm,
							txnID,
							SolicitedReplyFactory.getInstance().createAcAnswer(msg, avps,
								5002, routerHost, realm,
								(SessionId)l.get(0)));
					return;
				}

				if (code == 275)
				{
					warnLog.println(new StringBuffer(
							"sending an STA with result code UNKNOWN_SESSION_ID: ").append(txnID)
							.toString());

					routerInterface.getPprChannel().sendReply(
							diameterSvr,
							routerHost,
							realm,
							txnID,
							SolicitedReplyFactory.getInstance().createStAnswer(msg, avps,
								5002, routerHost, realm,
								(SessionId)l.get(0)));
					return;
				}
			} // end if no session associated with session id
		}

		// Get-or-create runs under the map lock, so two threads dispatching for the same new
		// router end up sharing one queue.
		SessionJobQueue jobQueue = null;
		synchronized (jobQueues)
		{
			jobQueue = (SessionJobQueue)jobQueues.get(routerInterface.getRouterName());
			if (jobQueue == null)
			{
				jobQueue = new SessionJobQueue();
				jobQueues.put(routerInterface.getRouterName(), jobQueue);
			}
		}

		IseSolicitedJob job = new IseSolicitedJob(jobQueue, (IseRouterDriver)routerInterface, s,
			systemSessionId, diameterSvr, routerHost, realm, txnID, msg, avps);

		try
		{
			// start() is reached only after a successful submit; an interrupted submit skips
			// start() and the message is only logged.
			executor.execute(job);
			routerInterface.start();
		}
		catch (InterruptedException x)
		{
			warnLog.println(new StringBuffer("execution interrputed: ").append(txnID).toString());
		}
	}

	public void blockJobQueue(DiameterRouterDriver routerInterface)
	{
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("blocking the job queue: ").append(
					routerInterface.getRouterName()).toString());

		boolean exist = false;

		SessionJobQueue jobQueue = null;
		synchronized (jobQueues)
		{
			jobQueue = (SessionJobQueue)jobQueues.get(routerInterface.getRouterName());
			if (jobQueue == null)
			{
				jobQueue = new SessionJobQueue();
				jobQueues.put(routerInterface.getRouterName(), jobQueue);
			}
			else
			{
				exist = true;
			}
			// Set while the map lock is held, so any dispatch that fetches the queue afterwards
			// finds it blocked; extractJob then releases no jobs.
			jobQueue.setBlocked(true);
		}

		// wait for pending jobs to be finished
		if (exist)
		{
			synchronized (jobQueue)
			{
				// Pending means some session id is still marked active, and jobDone calls notify
				// when the last one clears. An interrupt is logged and the wait resumes, so this
				// returns only once the set is empty. A queue created just above has no jobs and
				// skips the wait.
				while (jobQueue.hasPendingJobs())
				{
					try
					{
						jobQueue.wait();
					}
					catch (InterruptedException x)
					{
						warnLog.println(
								"interrupted: waiting for pending jobs to be finished");
					}
				}
			}
			if (debugLog.isActive())
				debugLog
						.println(new StringBuffer(
								"waiting for pending jobs to finish done: ").append(
								routerInterface.getRouterName()).toString());
		}
	}

	public void unblockJobQueue(DiameterRouterDriver routerInterface)
	{
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("unblocking the job queue: ").append(
					routerInterface.getRouterName()).toString());

		synchronized (jobQueues)
		{
			// The map lock stays held through the submit, so a concurrent block or unblock for any
			// router waits until it finishes.
			SessionJobQueue jobQueue = (SessionJobQueue)jobQueues.get(routerInterface
					.getRouterName());
			if (jobQueue != null)
			{
				jobQueue.setBlocked(false);
				// Built from the queue and router alone, with no message, session or transaction.
				IseSolicitedJob job = new IseSolicitedJob(jobQueue,
						(IseRouterDriver)routerInterface);
				try
				{
					executor.execute(job);
				}
				catch (InterruptedException x)
				{
					// The failed submit cleared the interrupt: the drain job is handed on again
					// and the interrupt restored afterwards.
					warnLog.println("interrupted: submitting the job for unblocked router '"
							+ routerInterface.getRouterName() + "' again");
					try
					{
						executor.execute(job);
					}
					catch (InterruptedException y)
					{
						warnLog.println("interrupted: the job queue of router '"
								+ routerInterface.getRouterName() + "' is not drained");
					}
					Thread.currentThread().interrupt();
				}
			}
			else
			{
				warnLog.println("cannot find the job queue for router '"
						+ routerInterface.getRouterName() + "' to unlock");
			}
		}
	}

	/**
	 * Returns Flow.size of the router's queue, or 0 for a router that has never been dispatched to
	 * or blocked. The size is read after the map lock is released.
	 */
	public int getQueueSize(String routerName)
	{
		Flow f = null;
		synchronized (jobQueues)
		{
			f = (Flow)jobQueues.get(routerName);
		}
		int size = 0;
		if (f != null)
			size = f.size();
		return size;
	}

	private MessageDispatcher()
	{
		this.jobQueues = new HashMap();
		this.threadCount = 0;
		this.threadGroup = new ThreadGroup(LOGGER_NAME);

		// The ScfqScheduler is the pool's channel, so submitted jobs pass through it before a
		// worker thread runs them; newThread supplies those workers.
		PooledExecutor executor = new PooledExecutor(new ScfqScheduler());
		executor.setThreadFactory(this);
		this.executor = executor;
	}

	/**
	 * Per-router Flow that holds back any job whose session already has a job running.
	 * activeSessionIds holds the session ids of jobs that have been extracted but not yet reported
	 * done.
	 */
	private static class SessionJobQueue extends Flow
	{
		private HashSet activeSessionIds;

		private boolean blocked;

		public void setBlocked(boolean b)
		{
			blocked = b;
		}

		public boolean hasPendingJobs()
		{
			// Counts only running jobs that have a session id; queued jobs and jobs with a null id
			// are not counted.
			return !activeSessionIds.isEmpty();
		}

		/**
		 * Frees the job's session so its next queued job can be extracted. It notifies the thread
		 * waiting in blockJobQueue once no session is active, and the method is synchronized
		 * because notify needs the monitor.
		 */
		public synchronized void jobDone(Job job, long timeTaken)
		{
			if (job instanceof IseSolicitedJob)
			{
				String systemSessionId = ((IseSolicitedJob)job).getSessionId();
				if (systemSessionId != null)
				{
					activeSessionIds.remove(systemSessionId);
					if (activeSessionIds.isEmpty())
						notify();
				}
			}
			super.jobDone(job, timeTaken);
		}

		/**
		 * Scans from the head and returns the first job allowed to run: a job that isn't an
		 * IseSolicitedJob, one with a null session id, or one whose session isn't active. Example:
		 * for queue [a(s1), b(s1), c(s2)] with s1 active, a and b are skipped, c is returned and
		 * s2 becomes active. If every job's session is active, it throws just as for an empty or
		 * blocked queue.
		 */
		protected synchronized Job extractJob() throws NoSuchElementException
		{
			if (queue.isEmpty())
				throw new NoSuchElementException("Empty queue");

			if (blocked)
				throw new NoSuchElementException("Blocked");

			Job job = null;
			Iterator iter = queue.iterator();
			while (true)
			{
				job = (Job)iter.next();
				if (!(job instanceof IseSolicitedJob))
					break;

				String systemSessionId = ((IseSolicitedJob)job).getSessionId();
				if (systemSessionId != null && activeSessionIds.contains(systemSessionId))
				{
					if (iter.hasNext())
						continue;

					throw new NoSuchElementException("No available jobs");
				}

				iter.remove();
				if (systemSessionId != null)
					activeSessionIds.add(systemSessionId);

				return job;
			}
			// Reached only through the break, for a job that isn't an IseSolicitedJob and is
			// therefore never tracked in activeSessionIds.
			iter.remove();
			return job;
		}

		SessionJobQueue()
		{
			initialize();
			this.activeSessionIds = new HashSet();
		}

		private final void initialize()
		{
			this.blocked = false;
		}

	} // end net.jalnero.smgt.sae.aaa.MessageDispatcher.SessionJobQueue
} // end net.jalnero.smgt.sae.aaa.MessageDispatcher

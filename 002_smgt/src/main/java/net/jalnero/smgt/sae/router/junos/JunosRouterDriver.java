package net.jalnero.smgt.sae.router.junos;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.router.junos.rpc.AccountingRecord;
import net.jalnero.smgt.sae.router.junos.rpc.Configuration;
import net.jalnero.smgt.sae.router.junos.rpc.Group;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;
import net.jalnero.smgt.sae.router.junos.rpc.MplsLsp;
import net.jalnero.smgt.sae.router.junos.rpc.NotificationProfile;
import net.jalnero.smgt.sae.router.junos.state.ConfigChecker;
import net.jalnero.smgt.sae.router.junos.state.FirewallFilterCounterId;
import net.jalnero.smgt.sae.router.junos.state.InterfaceInfo;
import net.jalnero.smgt.sae.router.junos.state.JunosAssignmentContext;
import net.jalnero.smgt.sae.router.junos.state.JunosInstallationContext;
import net.jalnero.smgt.sae.router.junos.state.JunosSessionManager;
import net.jalnero.smgt.sae.router.junos.state.JunosStateHandle;
import net.jalnero.smgt.sae.router.junos.state.StateHandler;
import net.jalnero.smgt.sae.router.junos.state.StateSynchronizer;
import net.jalnero.smgt.sae.router.junos.state.TransactionManager;
import net.jalnero.smgt.sae.session.ForwardingLogin;
import net.jalnero.smgt.sae.session.InterfaceChangeLogin;
import net.jalnero.smgt.sae.session.IntfUserSession;
import net.jalnero.smgt.sae.session.LoginRequest;
import net.jalnero.smgt.sae.session.PapAwareLogin;
import net.jalnero.smgt.sae.session.PapLogoutRequest;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapAction;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageListener;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.StringOutputDataStream;
import org.beepcore.beep.transport.tcp.TCPSession;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class JunosRouterDriver
	implements MessageListener, RouterDriver, RouterInfo
{
	// An entry of the job queue: notifications waiting to be processed
	private static class QueuedJob
	{

		/**
		 * Maps one command ("added", "changed", "deleted" or "mpls_lsp") to its list. Every job
		 * built in this class holds exactly one entry.
		 */
		private final Map messages;

		// the time when the object has been created
		private final long enqueuedAt = System.currentTimeMillis();


		int ageMillis()
		{
			// The cast to int wraps for ages above 2147483647 ms, about 24.8 days.
			return (int) (System.currentTimeMillis() - enqueuedAt);
		} // ageMillis


		Map getMessages()
		{
			return (messages);
		} // getMessages


		QueuedJob(Map aMessages)
		{
			messages = aMessages;
		} // QueuedJob

	} // QueuedJob


	// Processes incoming events
	private class EventHandlerThread
		extends Thread
	{

		private volatile boolean stopRequested;

		private JunosRouterDriver driver;

		private final void requestStop()
		{
			stopRequested = true;
			// Interrupt the event handler if blocked in the job queue.
			this.interrupt();
		} // requestStop


		/**
		 * State synchronization runs on this thread before the job loop starts. Notifications that
		 * arrive meanwhile wait in jobQueue.
		 */
		public void run()
		{
			// Synchronize driver with router
			synchronizeWithRouter();
			// Start listening to LSP events from the router
			if (driver.isLSPSupported() && driver.isLSPTrackingEnabled())
			{
				// The syslog channel needs both LSP support (router version at least 9.1) and LSP
				// tracking enabled. If the channel cannot be created, LSP syslog events are simply
				// not received.
				try
				{
					junoScriptChannel = new SyslogChannelHandler(
						channel.getSession(),
						driver);
					junoScriptChannel.start();
				} catch (BEEPException ex)
				{
					if (infoLog.isActive())
					{
						infoLog.println(
							"Unable to create JunoScript channel due to "
								+ ex
								+ ": will not listen for syslog events.");
					}
				}
			} // if
			// Report the restored service and interface sessions
			if (!stopRequested)
			{
				// Restoration is reported only if no stop arrived during synchronization.
				// papByName is cleared right after this, so getPAP(String) finds nothing once this
				// point is passed.
				stateSynchronizer.reportRestoration();
			}
			// Erase mapping of lci and pap as the map is not needed anymore.
			papByName.clear();
			// Print current statistics of the restored sessions
			if (infoLog.isActive())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append("Restore state statistics:\n");
				Map statistics =
					stateSynchronizer.getSessionFactory().getRecoveryStatistics();
				Set statIds = statistics.keySet();
				for (Iterator i = statIds.iterator(); i.hasNext();)
				{
					String id = (String) i.next();
					buffer.append("  " + id + ": "
						+ statistics.get(id).toString());
					buffer.append("\n");
				} // for
				infoLog.println(buffer.toString());
			} // if
			// Dequeue jobs from queue until stop is requested
			while (!stopRequested)
			{
				Map jobMessages = null;
				try
				{
					waitForConfigCheck(); // Suspend operation if performing
											// configuration check
				} catch (InterruptedException ex)
				{
					// ignore and just loop (if stopRequested is true, loop will
					// terminate)
					continue;
				} // catch
				synchronized (jobQueue)
				{
					// An if is enough here: after a wakeup the outer loop checks stopRequested and
					// the queue again.
					if (jobQueue.isEmpty())
					{
						try
						{
							jobQueue.wait();
						} catch (InterruptedException ex)
						{
							// just loop
						} // catch
					} else
					{
						QueuedJob job = (QueuedJob) jobQueue.removeFirst();
						jobMessages = job.getMessages(); // pick up messages in
															// this job instance
						jobQueueTime += job.ageMillis();
						numJobsRemoved++;
					} // else
				} // sync
				// A job dequeued after a stop request is dropped without processing.
				if ((jobMessages != null) && !stopRequested)
				{
					Set commands = jobMessages.keySet();
					for (Iterator i = commands.iterator(); i.hasNext();)
					{
						String command = (String) i.next();
						List interfaces = (List) jobMessages.get(command);
						// Process notification
						try
						{
							// Failures are logged per command so that one bad notification does
							// not end the handler thread.
							processNotification(command, interfaces);
						} catch (Exception ex)
						{
							errorLog.println(
								"Unexpected exception: " + ex,
								ex);
						} // catch
					} // for
				} // if
			} // while
		} // run


		private final void initFields()
		{
			stopRequested = false;
		}


		EventHandlerThread(JunosRouterDriver aDriver)
		{
			initFields();
			setName("EventHandler-" + routerAddress);
			// A daemon thread, so it does not keep the JVM alive.
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY + 1);
			driver = aDriver;
		} // EventHandlerThread

	} // EventHandlerThread

	static private final String JUNOS = "junos";

	static private final String MIN_SYSLOG_CHANNEL_VERSION = "9.1";

	// Used to channel syslog messages that are sent by the router
	private SyslogChannelHandler junoScriptChannel;

	// Used for non-critical messages
	final LogWriter infoLog;

	// Verbose logging of message details
	final LogWriter debugLog;

	// Used for reporting initialization and cleanup activities
	final LogWriter syncLog;

	// Anything that might concern a system administrator (and hence should
	// be reported as such) must go here
	final LogWriter errorLog;

	// The parent driver manager
	private final JunosDriverManager driverManager;

	// handles interaction with the router
	private final JunoScriptHandler routerConnection;

	// The state synchronizer for restoring sae state
	private StateSynchronizer stateSynchronizer;

	// The keep alive interval, in seconds
	private final short keepAliveInterval;

	/**
	 * The underlying BEEP connection
	 */
	private final Channel channel;

	// The router address
	private final String routerAddress;

	// the NAS ip address
	private final String nasIpAddress;

	// maximum number of transactions handled in one batch
	private final short transBatchSize;

	// transaction batch time
	private final int transBatchTime;

	// Examines whether or not the last message received from the peer
	// arrives in time.
	private KeepAliveTimer keepAliveTimer;

	// Message parser for parsing JunoScript notifications
	private BeepMessageParser messageParser;

	// Used to create, maintain, and manipulate transactions
	private final TransactionManager transactionManager;

	// Stores and retrieves session objects
	private final JunosSessionManager sessionStateStore;

	// A map for interfaces (LCI) with PAP. The key is the interface name, the
	// value is a List of SapLciBinding
	private Map papMap;

	// Map for getPAP(String), used during state restoration
	private Map papByName;

	// A map for ServiceActivationPoint. The key is the interface name, the
	// value is the SAP of the interface
	private Map sapMap;

	private TrackingPluginEventPublisher trackingPublisher;

	private AuthPluginEventPublisher authPublisher;

	// Thread responsible for handling events
	private EventHandlerThread eventHandler;

	// Job queue
	private LinkedList jobQueue;

	// If true, the driver is shutting down.
	private volatile boolean shuttingDown;

	// If true, a configuration check is in progress and messages from the
	// router must not be processed until all necessary checks are completed.
	private volatile boolean configCheckInProgress;

	// if true, LSP is supported by the current JUNOS
	private final boolean lspSupported;

	// if true, the LSP tracking is enabled
	private final boolean lspTrackingEnabled;

	// when the driver starts
	private long startTime;

	// number of notifications recv
	private int numNotifications;

	// number of total provisioning attempts
	private int numProvisioningAttempts;

	// number of failed provisioning attempts
	private int numProvisioningFailed;

	// number of added notifications recv
	private int numAddNotifications;

	// number of changed notifications recv
	private int numChgNotifications;

	// number of deleted notifications recv
	private int numDelNotifications;

	// processing time for all added notifications, in milliseconds
	private int addHandleTime;

	// processing time for all changed notifications, in milliseconds
	private int chgHandleTime;

	// processing time for all deleted notifications, in milliseconds
	private int delHandleTime;

	// total queue waiting time for all jobs, in milliseconds
	private int jobQueueTime;

	// number of jobs have been enqueued
	private int numJobsAdded;

	// number of jobs have been dequeued
	private int numJobsRemoved;

	// number of user session established
	private int numSessionsEstablished;

	// number of user session removed
	private int numSessionsRemoved;

	// MIP agent exported by this driver instance, SspSM holds a reference to
	// the exported object
	private MipAgent mipAgent;

	// the version of the router
	private JunosVersion routerVersion;

	// below this version operational commands are sent
	private JunosVersion desiredVersion;

	// message timeout
	private final int msgTimeout;

	private CommandChannel commandChannel;

	private String syslogFile;

	private String syslogMatch;

	// Holds the configuration obtained from the router used for state
	// synchronization and configuration check.
	private Configuration configuration;

	// Dispatches and handles interface notifications from the router
	private InterfaceDispatcher interfaceDispatcher;

	// indicates that the driver shutdown has been handled already
	private volatile boolean shutdownHandled;

	// recieved message service
	public void receiveMSG(Message message)
		throws BEEPError
	{
		if (debugLog.isActive())
		{
			debugLog.println(
				"Received MSG: number=" + message.getMsgno());
		} // if
		JunosMessage msg = null;
		try
		{
			msg = messageParser.parseMessage(message.getDataStream().getInputStream());
			if (debugLog.isActive())
			{
				debugLog.println(
					"Parsed message number "
						+ message.getMsgno()
						+ ": content="
						+ msg);
			} // if
			String command = null;
			// Only notifications and keep-alives reset the keep-alive timer.
			if (msg instanceof NotifyMessage)
			{
				keepAliveTimer.resetTimer();
				numNotifications++;
				NotifyMessage notify = (NotifyMessage) msg;
				command = notify.getName();
				if ("added".equals(command)
					|| "changed".equals(command)
					|| "deleted".equals(command))
				{
					List interfaces = notify.getInterfaces();
					// An empty interface list is not queued, but the message is still acknowledged
					// below.
					if (!interfaces.isEmpty())
					{
						QueuedJob job =
							new QueuedJob(Collections.singletonMap(command, interfaces));
						// The job is only queued here; the event handler processes it later, so
						// the reply below does not wait for the processing. notify wakes the
						// single event handler.
						synchronized (jobQueue)
						{
							jobQueue.add(job);
							numJobsAdded++;
							jobQueue.notify();
						} // sync
					} // if
					// else - empty notification, just send back an empty
					// response
				} else
				{
					errorLog.println(
						"Notification with unknown command: " + command);
					// The catch below rethrows this BEEPError, so the router receives the error
					// instead of an ok reply.
					throw new BEEPError(
						553,
						"Notification with unknown command: " + command);
				} // else
			} else if (msg instanceof KeepAliveMessage)
			{
				keepAliveTimer.resetTimer();
				if (debugLog.isActive())
				{
					debugLog.println(
						"KeepAlive message number "
							+ message.getMsgno());
				} // if
			} else if (msg instanceof ClientCloseConnection)
			{
				// Returns before the reply below because handleClientShutdown sends its own reply.
				driverManager.countCloseRequest();
				handleClientShutdown(
					((ClientCloseConnection) msg).isDiscardState(),
					message);
				return;
			}
			else // is neither notification, keep-alive, nor close
			{
				throw new BEEPError(
					504,
					"Unknown message");
			} // else
			// An empty, complete reply acknowledges the message.
			OutputDataStream stream = new OutputDataStream();
			stream.setComplete();
			message.sendRPY(stream); // send ok reply
			if (debugLog.isActive())
			{
				debugLog.println(
					"MSG number "
						+ message.getMsgno()
						+ " acknowledged");
			} // if
		} // try
		catch (IOException ex)
		{
			errorLog.println(
				"Exception while sending message " + ex);
		} catch (BEEPException ex)
		{
			// BEEPError extends BEEPException, so errors thrown above are passed on here instead
			// of being logged.
			if (ex instanceof BEEPError)
			{
				throw (BEEPError) ex;
			} // if
			errorLog.println(
				"Problem sending reply to message number "
					+ message.getMsgno()
					+ ", content ("
					+ msg
					+ "): "
					+ ex);
		} // catch
	} // receiveMSG


	/*
	 * Called when a syslog notification message is received
	 */
	void handleSyslogMessage(SyslogMessage aSyslog)
	{
		if (aSyslog == null)
		{
			return;
		} // if
		// Syslog messages that are not LSP events are ignored.
		if (LspSyslogMessage.isLspMessage(aSyslog.getBody()))
		{
			try
			{
				// Only interested in LSP events
				LspSyslogMessage lspMessage =
					new LspSyslogMessage(aSyslog.getBody());
				// Create message map for that maps the command to the message
				List singleton = new ArrayList(1);
				singleton.add(lspMessage);
				// Queued under "mpls_lsp" so that processNotification routes it to the LSP
				// handlers.
				Map map = Collections.singletonMap("mpls_lsp", singleton);
				QueuedJob job = new QueuedJob(map);
				// Queue and notify event handler
				synchronized (jobQueue)
				{
					jobQueue.add(job);
					numJobsAdded++;
					jobQueue.notify();
				} // sync
				if (infoLog.isActive())
				{
					infoLog.println(
						"Enqueued MPLS job:" + lspMessage.getType());
				} // if
			} catch (ParseException ex)
			{
				if (errorLog.isActive())
				{
					errorLog.println(
						"Unparseable MPLS_LSP syslog message:"
							+ aSyslog.getBody()
							+ "(timestamp:"
							+ aSyslog.getHeader()
							+ ')');
				} // if
			} // catch
		} // if
	} // handleSyslogMessage


	/*
	 * Stores the configuration obtained from the router, registers its
	 * AS-PICs and starts event processing.
	 */
	void applyConfiguration(Configuration aConfiguration)
	{
		// Must be called at most once, because it starts eventHandler and a thread cannot be
		// started twice. AS-PICs are registered before the start, so synchronization on that
		// thread already sees them.
		if (aConfiguration.getAsPICs().size() > 0)
		{
			transactionManager.getStateManager().addNames(aConfiguration.getAsPICs());
		} // if
		// Store the configuration obtained from the router
		configuration = aConfiguration;
		// Start event processing
		eventHandler.start();
	} // applyConfiguration


	/*
	 * State synchronization is performed during initialization. The method
	 * ensures that the drivers view of the router is consistent (interfaces,
	 * provisioned objects).
	 */
	private final void synchronizeWithRouter()
	{
		syncLog.println("start synchronization");
		PluginManager pm =
			(PluginManager) Main.theComponentRegistry.get(
				"PluginManager.component");
		pm.notifySyncStart(getRouterName());
		Interface saeInterface = null;
		JunosInstallationContext transaction;
		try
		{
			// This transaction stays open for the whole synchronization. Every exit below either
			// finishes or aborts it.
			transaction = transactionManager.newTransaction();
		} catch (InterruptedException ex)
		{
			// Release the lock we have on the router
			if (routerConnection.isLocked())
			{
				try
				{
					routerConnection.releaseLock();
				} catch (Exception ex1)
				{
					errorLog.println(
						"could not release the exclusive lock of the router "
							+ routerAddress);
				} // catch
			} // if
			shutdownDriver(
				"could not release the exclusive lock of router "
					+ routerAddress);
			// Without a transaction synchronization cannot continue, so after requesting shutdown
			// the thread ends with an error.
			throw new AssertionError(
				"interrupted while acquiring transaction for state synchronization");
		} // catch
		// stateSynchronizer becomes non-null here, so isStateSyncInProgress turns true.
		// Provisioning and state-store requests are rejected from now until markComplete.
		stateSynchronizer =
			new StateSynchronizer(this, this.transactionManager, transaction);
		// Retrieve void router setting group
		Group group =
			configuration.getGroup(driverManager.getVoidRouterSetting());
		if (group == null)
		{
			// Log message and shutdown router driver
			String text =
				"Failed to retrieve/create group "
					+ driverManager.getVoidRouterSetting()
					+ ", shutting down router driver.";
			errorLog.println(text);
			shutdownDriver(text);
			transactionManager.abortTransaction(
				transaction,
				new RouterException(text));
			return;
		} // if
		syncLog.println(
			"Synchronizing objects provisioned in groups = "
				+ group.getName());
		// Check if the returned group has any interfaces or service policies.
		if ((group.getInterfaces().size() > 0)
			|| group.hasInstalledPolicies())
		{
			infoLog.println(
				"synchronize Interfaces' provisioning objects");
			// Retrieve data and compare it with our stored data
			for (Interface intf : (List<Interface>) group.getInterfaces())
			{
				String intfName = intf.getName();
				for (Iterator j = intf.getUnits(); j.hasNext();)
				{
					String unit = (String) j.next();
					// Interfaces in the group that the router configuration no longer has are
					// logged as deleted and get a merge operation for their InterfaceInfo. The
					// forwarding SAP is exempt because it has no router interface.
					saeInterface = intf.getLogInterface(unit);
					// Check if interface exists (not if it is the forwarding
					// SAP)
					if (!saeInterface.getName().startsWith("FORWARDING_INTERFACE")
						&& !configuration.hasInterface(intfName, unit))
					{
						// If so, remove the interface info from the
						// configuration
						infoLog.println(
							"deleting interface: "
								+ saeInterface.getName());
						transaction.addAddition(
							new MergeConfigOperation(
								new ProvisioningElement(
									InterfaceInfo.forInterface(
										intfName,
										unit))));
					} else
					{
						// ...else copy the description
						Interface routerInterface =
							configuration.getInterface(intfName, unit);
						if (routerInterface != null)
						{
							saeInterface.setDescription(
								routerInterface.getDescription());
						} // if
						try
						{
							// During synchronization addInterface only registers the SAP and
							// stores the binding in papByName; nothing is published or
							// provisioned.
							addInterface(saeInterface);
						} catch (SessionException ex)
						{
							syncLog.println(
								"InterfaceLogin failed: " + ex);
						} catch (RouterException ex)
						{
							syncLog.println(
								"Interface will not be managed: interface = "
									+ intf.getName());
						} // catch
					} // else
				} // for
			} // for
			if (group.hasInstalledPolicies())
			{
				infoLog.println(
					"synchronize provisioned service objects");
				stateSynchronizer.restoreServiceObjects(group);
				infoLog.println(
					"synchronize provisioned service objects is done");
			} // if
			infoLog.println(
				"synchronize Interfaces' provisioning objects is done");
		} // if
		// "FORWARDING_INTERFACE" is the name of the SAP for forwarding
		// interface
		Interface forwardingInterface = null;
		ServiceActivationPoint sap = null;
		// addInterface locks sapMap again below, which works because the monitor is reentrant.
		// Holding it also keeps workers from changing the map until the forwarding SAP is in
		// place.
		synchronized (sapMap)
		{
			sap =
				(ServiceActivationPoint) sapMap.get(
					"FORWARDING_INTERFACE");
			if (sap == null)
			{
				// add the Forwarding interface
				try
				{
					syncLog.println("Creating forwarding SAP");
					forwardingInterface = new Interface();
					forwardingInterface.setName(
						"FORWARDING_INTERFACE");
					addInterface(forwardingInterface);
					sap =
						(ServiceActivationPoint) sapMap.get(
							"FORWARDING_INTERFACE");
				} catch (SessionException ex)
				{
					syncLog.println(
						"InterfaceLogin failed: " + ex);
				} catch (RouterException ex)
				{
					syncLog.println(
						"Forwarding Interface caused a RouterException");
				} // catch
			} else
			{
				errorLog.println(
					"Forwarding SAP were already created.");
			} // else
		} // sync
		/* add LSP as interfaces */
		Map lspMap = configuration.getAllMplsLsp(); // mplsLsps by names
		if (lspMap.size() > 0)
		{
			syncLspMap(lspMap);
			if (infoLog.isActive() && (lspMap.size() > 0))
			{
				infoLog.println(
					"Retrieved "
						+ lspMap.size()
						+ " MPLS interfaces from router");
			} // if
			// Restore LSPs as interfaces.
			for (Iterator i = lspMap.values().iterator(); i.hasNext();)
			{
				MplsLsp lsp = (MplsLsp) i.next();
				// During synchronization addLsp only creates the SAPs. Sessions are stored in the
				// loop after markComplete.
				addLsp(lsp);
			} // for
		} // if
		/* Restore user sessions */
		Group sessionGroup =
			configuration.getGroup(sessionStateStore.getNamespace());
		infoLog.println(
			"synchronize Session objects created in group "
				+ sessionStateStore.getNamespace());
		try
		{
			// A missing session group is passed on as null.
			stateSynchronizer.restoreSessions(
				sessionStateStore,
				sessionGroup == null ? null : sessionGroup.getSessionStates());
			syncLog.println(
				"Removing inconsistent provisioning objects");
			stateSynchronizer.cleanup();
		} catch (IllegalStateException ex)
		{
			// Release the exclusive lock we have on the router
			if (routerConnection.isLocked())
			{
				try
				{
					routerConnection.releaseLock();
				} catch (Exception ex1)
				{
					errorLog.println(
						"could not release the exclusive lock of the router "
							+ routerAddress);
				} // catch
			} // if
			errorLog.println(
				"Could not complete state synchronization. Shutting down the driver: "
					+ ex);
			shutdownDriver(
				"failed to synchronize the state.");
			transactionManager.abortTransaction(transaction, ex);
			return;
		} catch (RouterException ex)
		{
			errorLog.println(
				"Could not complete state synchronization. Shutting down the driver: "
					+ ex);
			shutdownDriver(
				"failed to synchronize the state.");
			transactionManager.abortTransaction(transaction, ex);
			return;
		} // catch
		syncLog.println("done");
		stateSynchronizer.removeAllObjects();
		// From here isStateSyncInProgress is false. The addLsp and addInterface calls below
		// therefore store sessions, publish events and provision.
		stateSynchronizer.markComplete();
		/*
		 * Create interface sessions for LSPs that were not reactivated
		 */
		for (Iterator i = lspMap.values().iterator(); i.hasNext();)
		{
			MplsLsp lsp = (MplsLsp) i.next();
			String lspName = lsp.getLspName();
			InterfaceSession intfSession =
				stateSynchronizer.getSessionFactory().getRecoveredInterfaceSession(lspName);
			JunosDefaultTarget lspSAP =
				(JunosDefaultTarget) sapMap.get(lspName);
			// Check if interface session was reactivated
			if ((intfSession == null) || (lspSAP == null))
			{
				// LSPs whose interface session or SAP was not restored are added again, this time
				// with a stored session and a start event.
				addLsp(lsp);
			} // if
		} // for
		// Create interface sessions and install the provisioning objects on the
		// forwarding SAP
		try
		{
			// Second call for the forwarding interface. The SAP created or restored above is
			// reused, and now it is provisioned and logged in.
			if (forwardingInterface == null)
			{
				forwardingInterface = new Interface();
				forwardingInterface.setName(
					"FORWARDING_INTERFACE");
			} // if
			addInterface(forwardingInterface);
		} catch (SessionException ex)
		{
			syncLog.println(
				"FORWARDING INTERFACE InterfaceLogin failed: "
					+ ex);
		} catch (RouterException ex)
		{
			syncLog.println(
				"FORWARDING INTERFACE caused a RouterException");
		} // catch
		/* Commit all the changes to the router */
		boolean aborted = false;
		try
		{
			transactionManager.finishTransaction(transaction, true);
		} catch (RouterException ex)
		{
			errorLog.println(
				"could not complete state synchronization. shutting down the driver: "
					+ ex);
			shutdownDriver(
				"failed to synchronize the state.");
			aborted = true;
		} finally
		{
			// Release the exclusive lock we have on the router
			if (routerConnection.isLocked())
			{
				try
				{
					routerConnection.releaseLock();
				} catch (Exception ex1)
				{
					errorLog.println(
						"could not release the exclusive lock of the router "
							+ routerAddress);
				} // catch
			} // if
			if (aborted)
			{
				shutdownDriver("abort requested.");
				return;
			} // if
		} // finally
		// Remove the session group from the router
		if (sessionGroup != null)
		{
			// The session group is deleted only after the commit succeeded and the sessions it
			// held were restored.
			infoLog.println(
				"Clean up the session group from router");
			try
			{
				routerConnection.deleteGroup(sessionStateStore.getNamespace());
				sendCommit();
			} catch (RouterException ex)
			{
				errorLog.println(
					"Could not clean up the session group from router, could not complete state synchronization. Shutting down the driver: "
						+ ex);
				shutdownDriver(
					"failed to synchronize the state.");
				return;
			} // catch
		} // if
		infoLog.println(
			"Clean up the session group done");
		syncLog.println("synchronization done");
		// Notify listeners
		RouterDriverHolder holder = new RouterDriverHolder(this);
		for (Iterator i =
			RouterRegistry.getInstance().getListeners(this);
			i.hasNext();
			)
		{
			RouterStateListener listener = (RouterStateListener) i.next();
			try
			{
				// A failing listener is logged and does not stop the remaining listeners.
				listener.routerOperational(holder);
			} catch (RouterException ex)
			{
				errorLog.println(
					"RouterEventListener failed: " + ex);
			} // catch
		} // for
		// Generate an added event for interfaces of the router configuration
		// that are not known or whose SAP has no provisioning set.
		for (Iterator i = configuration.getInterfaces();
			i.hasNext();
			)
		{
			Interface intf = (Interface) i.next();
			for (Iterator j = intf.getUnits(); j.hasNext();)
			{
				String unit = (String) j.next();
				Interface logIntf = intf.getLogInterface(unit);
				AbstractJunosServiceActivationPoint targetSAP =
					(AbstractJunosServiceActivationPoint) sapMap.get(
						logIntf.getName());
				// Same rule as at the end of doConfCheck. Unknown interfaces get an added event; a
				// known SAP without a provisioning set is dropped first so that addInterface does
				// not ignore it.
				if (!transactionManager.getStateManager().containsEntry(
					logIntf.getName()))
				{
					interfaceDispatcher.enqueueEvent("added", logIntf);
					continue;
				}
				if ((targetSAP != null)
					&& (targetSAP.getDefaultProvisioningSet() == null))
				{

					transactionManager.getStateManager().removeEntry(logIntf.getName());
					sapMap.remove(logIntf.getName());
					interfaceDispatcher.enqueueEvent("added", logIntf);
				} // if
			} // for
		} // for
	} // synchronizeWithRouter


	/*
	 * Ensure that the check of the provisioned objects does not interfere with
	 * the processing of events. Wait if the configCheckInProgress field is
	 * true.
	 */
	private final synchronized void waitForConfigCheck()
		throws InterruptedException
	{
		// A while loop, so a spurious wakeup does not end the wait. finishConfigCheck and
		// onChannelClosing both call notifyAll on this driver, and a set shuttingDown also ends
		// the wait.
		while (!shuttingDown && configCheckInProgress)
		{
			wait();
		} // while
	} // waitForConfigCheck


	private final synchronized void finishConfigCheck()
	{
		configCheckInProgress = false;
		this.notifyAll();
		// resume workers
		if (!shuttingDown)
		{
			interfaceDispatcher.resumeWorkers();
		} // if
	} // finishConfigCheck


	/**
	 * Compares the router configuration with the driver's state. anAction 3 only detects, 1
	 * enforces and 2 synchronizes, matching the names in the log text below. Only one check runs
	 * at a time; requests made during a check or during shutdown are ignored.
	 */
	public void doConfCheck(byte anAction, boolean aEnableTrap)
	{
		// Ensure that a configuration check is not already running
		synchronized (this)
		{
			if (configCheckInProgress)
			{
				syncLog.println(
					"Ignoring request for configuration checking: check already in progress");
				return;
			}
			if (shuttingDown)
			{
				syncLog.println(
					"Ignoring request for configuration checking: driver is shutting down");
				return;
			}
			// Set under the driver lock together with both checks, so two concurrent callers
			// cannot both start a check. While it is true, every provisioning and state-store
			// entry point rejects requests with a transient RouterException.
			configCheckInProgress = true;
		} // sync
		if (infoLog.isActive())
		{
			infoLog.println("Shutting down interface handler");
		} // if
		// Workers are stopped synchronously, so no interface event runs while the configuration is
		// compared. finishConfigCheck restarts them.
		interfaceDispatcher.stopWorkers(true);
		syncLog.println("Starting configuration check");
		// Retrieve configuration
		Configuration routerConfig = null;
		try
		{
			// The stored configuration is replaced by the freshly retrieved copy, which is also
			// used for the rest of the check.
			configuration = routerConnection.retrieveConfiguration();
			routerConfig = configuration;
		} catch (RouterException ex)
		{
			errorLog.println(
				"Failed to retrieve router configuration due to "
					+ ex
					+ ": configuration check aborted");
			// Every exit after the flag is set must call finishConfigCheck. Otherwise the event
			// handler stays blocked in waitForConfigCheck and all provisioning requests keep being
			// rejected.
			finishConfigCheck();
			return;
		} // catch
		JunosInstallationContext transaction;
		try
		{
			transaction = transactionManager.newTransaction();
		} catch (InterruptedException ex)
		{
			errorLog.println(
				"Interrupted while acquiring transaction for configuration check");
			// Release the exclusive lock we have on the router
			if (routerConnection.isLocked())
			{
				try
				{
					routerConnection.releaseLock();
				} catch (Exception ex1)
				{
					errorLog.println(
						"Could not release the exclusive lock of the router "
							+ routerAddress);
				} // catch
			} // if
			finishConfigCheck();
			return;
		} // catch
		// Initialize configuration checker
		ConfigChecker checker =
			new ConfigChecker(this, this.transactionManager, transaction);
		// Retrieve void router setting group
		if (routerConfig.getGroup(driverManager.getVoidRouterSetting()) != null)
		{
			syncLog.println(
				"Retrieving objects provisioned in group = "
					+ driverManager.getVoidRouterSetting());
			Group group =
				routerConfig.getGroup(driverManager.getVoidRouterSetting());
			// Check if the returned group has any interfaces or service
			// policies.
			if (group != null
				&& ((group.getInterfaces().size() > 0) || group.hasInstalledPolicies()))
			{
				infoLog.println(
					"Synchronize Interfaces' provisioning objects");
				// Retrieve data and compare it with our stored data
				for (Iterator i = group.getInterfaces().iterator();
					i.hasNext();
					)
				{
					Interface intf = (Interface) i.next();
					for (Iterator j = intf.getUnits(); j.hasNext();)
					{
						String unit = (String) j.next();
						Interface logIntf = intf.getLogInterface(unit);
						ServiceActivationPoint targetSAP =
							getSAP(logIntf.getName(), null);
						if (targetSAP != null)
						{
							checker.confirmSap(targetSAP, logIntf);
						} else
						{
							if (infoLog.isActive())
							{
								infoLog.println(
									"Did not find a SAP for interface with name "
										+ logIntf.getName());
							} // if
						} // else
					} // for
				} // for
				if (group.hasInstalledPolicies())
				{
					infoLog.println(
						"Checking provisioned service objects");
					checker.recoverStates(group);
					infoLog.println("done");
				} // if
				infoLog.println("done");
			} // if
		} // if
		// Checking is done
		boolean configurationMismatch = !checker.checkAndRebuild();
		if (!configurationMismatch)
		{
			syncLog.println(
				"No configuration discrepancies found");
		} else
		{
			StringBuffer chkMsg =
				new StringBuffer(
					"Found configuration discrepancy; configured action: ");
			switch (anAction)
			{
				case 3 :
				{
					chkMsg.append("detect");
					break;
				} // detect
				case 1 :
				{
					chkMsg.append("enforce");
					break;
				} // enforce
				case 2 :
				{
					chkMsg.append("synchronize");
					break;
				} // synchronize
				default :
				{
					chkMsg.append("UNKNOWN");
					break;
				} // default
			} // switch
			syncLog.println(chkMsg.toString());
		} // else
		// Check if the configuration is to be synchronized
		if (anAction != 3)
		{
			infoLog.println("Finishing synchronization phase");
			checker.applyChanges();
		} else
		{
			// Detect only: the collected changes are discarded, but the transaction is still
			// finished below so that the finally block releases the router lock.
			transaction.clear(); // Ensure no changes are sent to the router
		} // else
		// Dispatch the transaction
		try
		{
			// The finally block clears the check flag even when finishing fails, and restarts the
			// workers unless the driver is being shut down.
			transactionManager.finishTransaction(transaction, true);
		} catch (RouterException ex)
		{ // abort requested
			errorLog.println(
				"Could not complete synchronization phase of configuration check: shutting down the driver: "
					+ ex);
			shutdownDriver("failed to check the state");
			return;
		} finally
		{
			// Release the exclusive lock we have on the router
			if (routerConnection.isLocked())
			{
				try
				{
					routerConnection.releaseLock();
				} catch (Exception ex1)
				{
					errorLog.println(
						"could not release the exclusive lock of the router "
							+ routerAddress);
				} // catch
			} // if
			// Restart event processing
			finishConfigCheck();
		} // finally
		// Remove invalid sessions; only for synchronize or enforce action
		if (anAction != 3)
		{
			infoLog.println("Removing invalid sessions");
			try
			{
				// Invalid sessions are removed only after the check flag has been cleared, since
				// the provisioning entry points reject calls while it is set.
				checker.invalidateSessions(sessionStateStore);
			} catch (Exception ex)
			{
				errorLog.println(
					"Failed to cleanup invalid sessions due to "
						+ ex
						+ ": shutting down driver");
				shutdownDriver(
					"Config check failed to cleanup invalid sessions: "
						+ ex);
				return;
			} // catch
			// Remove SAPs and PAPs for interface sessions that have been
			// removed
			infoLog.println(
				"Updating SAPs and PAPs maps");
			for (Iterator i = checker.getInvalidSaps().iterator();
				i.hasNext();
				)
			{
				AbstractJunosServiceActivationPoint sap =
					(AbstractJunosServiceActivationPoint) i.next();
				if (infoLog.isActive())
				{
					infoLog.println(
						"Removing SAP and PAP for lost " + sap);
				} // if
				// Both maps are keyed by interface name.
				sapMap.remove(sap.getICC().getInterfaceName());
				papMap.remove(sap.getICC().getInterfaceName());
			} // for
		} // if
		// Send SNMP trap, if requested
		if (configurationMismatch && aEnableTrap)
		{
			String actionStr;
			switch (anAction)
			{
				case 3 :
				{
					actionStr = "detect";
					break;
				} // detect
				case 1 :
				{
					actionStr = "enforce";
					break;
				} // enforce
				case 2 :
				{
					actionStr = "synchronize";
					break;
				} // synchronize
				default :
				{
					actionStr = "UNKNOWN";
					break;
				} // default
			} // switch
			infoLog.println(
				"Sending SNMP trap");
			// The trap text is the client id, a colon and the action name, for example
			// "default@<address>:detect". The clear below carries only the client id.
			SspSM.getInstance().sendNotify(
				EnumJuniSdxTrapID.ROUTER_CONF_OUTOFSYNCH_TRAP,
				EnumJuniSdxTrapSeverity.INFORMATION,
				EnumJuniSdxTrapAction.RAISE,
				mipAgent.clientId() + ':' + actionStr);
		} // if
		// Clear router alarm, if any
		if (!configurationMismatch)
		{
			infoLog.println(
				"Clearing trap");
			SspSM.getInstance().sendNotify(
				EnumJuniSdxTrapID.ROUTER_CONF_OUTOFSYNCH_TRAP,
				EnumJuniSdxTrapSeverity.INFORMATION,
				EnumJuniSdxTrapAction.CLEAR,
				mipAgent.clientId());
		} // if
		// Return if a detection was requested
		if (anAction == 3)
		{
			syncLog.println(
				"Configuration checking complete");
			return;
		} // if
		// Continue with the enforcing or synchronization phase
		syncLog.println("Synchronization phase done");
		if (anAction == 1)
		{
			syncLog.println(
				"Enforcing previous state on the router");
			// Only action 1 reinstates services through enforceServices.
			checker.enforceServices();
		} // if
		// Generate an added event for interfaces of the router configuration
		// that are not known or whose SAP has no provisioning set.
		infoLog.println(
			"Handling new interfaces");
		for (Iterator i = routerConfig.getInterfaces();
			i.hasNext();
			)
		{
			Interface intf = (Interface) i.next();
			for (Iterator j = intf.getUnits(); j.hasNext();)
			{
				String unit = (String) j.next();
				Interface logIntf = intf.getLogInterface(unit);
				AbstractJunosServiceActivationPoint targetSAP =
					(AbstractJunosServiceActivationPoint) sapMap.get(
						logIntf.getName());
				// Interfaces that are not known get an added event. A known interface whose SAP
				// has no provisioning set is first removed from the state manager and sapMap;
				// otherwise addInterface would ignore it as already known.
				if (!transactionManager.getStateManager().containsEntry(
					logIntf.getName()))
				{
					interfaceDispatcher.enqueueEvent("added", logIntf);
					continue;
				}
				if ((targetSAP != null)
					&& (targetSAP.getDefaultProvisioningSet() == null))
				{

					transactionManager.getStateManager().removeEntry(logIntf.getName());
					sapMap.remove(logIntf.getName());
					interfaceDispatcher.enqueueEvent("added", logIntf);
				} // if
			} // for
		} // for
		syncLog.println(
			"Configuration checking complete");
	} // doConfCheck


	// processes a single notification that has been enqueued in the
	// JobQueue.
	private final void processNotification(String aFunctionName, List interfaces)
	{
		try
		{
			// Runs on the event handler thread. It only fetches interface details and queues one
			// event per unit; the dispatcher workers do the provisioning.
			long jobStart = System.currentTimeMillis();
			// Process notification
			if ("added".equals(aFunctionName))
			{
				numAddNotifications++;
				// Retrieve the interfaces configuration
				for (Iterator i = routerConnection
					.retrieveInterfaces(
						interfaces.iterator(),
						true);
					i.hasNext();
					)
				{
					Interface intf = (Interface) i.next();
					String name = intf.getName();
					// Check if an AS-PIC has been discovered
					if (name.startsWith("sp-"))
					{
						// Names starting with "sp-" are registered as AS-PICs, not as interfaces,
						// so they never get a SAP.
						transactionManager.getStateManager().addName(name);
						syncLog.println(
							"Discovered AS-PIC: " + name);
						continue;
					} // if
					for (Iterator j = intf.getUnits(); j.hasNext();)
					{
						String unit = (String) j.next();
						Interface logIntf = intf.getLogInterface(unit);
						// process interface event
						interfaceDispatcher.enqueueEvent("added", logIntf);
					} // for
				} // for
				// This covers fetching and queuing only. addInterface adds its own duration to the
				// same counter.
				incAddNotificationHandleTime(
					(int) (System.currentTimeMillis() - jobStart));
			} else if ("changed".equals(aFunctionName))
			{
				numChgNotifications++;
				// Keep only the interfaces that are already known
				List removable = new ArrayList();
				for (Iterator i = interfaces.iterator(); i.hasNext();)
				{
					String intf = (String) i.next();
					if (transactionManager.getStateManager().containsEntry(
						intf))
					{
						removable.add(intf);
					} // if
				} // for
				// Update all changed interfaces
				if (removable.size() > 0)
				{
					// The router is queried only when at least one known interface remains.
					for (Iterator i = routerConnection
						.retrieveInterfaces(
							removable.iterator(),
							true);
						i.hasNext();
						)
					{
						Interface intf = (Interface) i.next();
						if (intf.getName().startsWith("sp-"))
						{
							continue;
						} // if
						for (Iterator j = intf.getUnits();
							j.hasNext();
							)
						{
							String unit = (String) j.next();
							// process interface event
							Interface logIntf =
								intf.getLogInterface(unit);
							interfaceDispatcher.enqueueEvent(
								"changed",
								logIntf);
						} // for
					} // for
				} // if
				incChgNotificationHandleTime(
					(int) (System.currentTimeMillis() - jobStart));
			} // if
			else if ("deleted".equals(aFunctionName))
			{
				numDelNotifications++;
				for (Iterator i = interfaces.iterator(); i.hasNext();)
				{
					String intf = (String) i.next();
					if (intf.startsWith("sp-"))
					{
						transactionManager.getStateManager().removeName(
							intf);
						syncLog.println(
							"Removing AS-PIC from the list: " + intf);
						continue;
					}
					if (transactionManager.getStateManager().containsEntry(
						intf))
					{
						// A deleted interface no longer exists on the router, so only its name is
						// wrapped in an Interface.
						Interface wrappedIntf = new Interface();
						wrappedIntf.setName(intf);
						interfaceDispatcher.enqueueEvent(
							"deleted",
							wrappedIntf);
					} // if
				} // for
				incDelNotificationHandleTime(
					(int) (System.currentTimeMillis() - jobStart));
			} // if
			else if ("mpls_lsp".equals(aFunctionName))
			{
				for (Iterator i = interfaces.iterator(); i.hasNext();)
				{
					LspSyslogMessage message = (LspSyslogMessage) i.next();
					// Other LSP syslog types are ignored.
					if (message.getType().equals("RPD_MPLS_LSP_UP"))
					{
						// Process a LSP up
						addLsp(message.getLsp());
					} else if (message.getType().equals("RPD_MPLS_LSP_DOWN"))
					{
						// Process a LSP down
						deleteLsp(message.getLsp());
					} else if (message.getType().equals("RPD_MPLS_LSP_BANDWIDTH_CHANGE")
						|| (message.getType().equals("RPD_MPLS_LSP_CHANGE"))
						|| (message.getType().equals("RPD_MPLS_LSP_SWITCH")))
					{
						// Process a LSP change event
						changeLspBandwidth(message.getLsp());
					} // if
				} // for
			} // if
			else
			{
				errorLog.println(
					"Unknown command in processNotification:" + aFunctionName);
			} // else
		} catch (IOException ex)
		{
			errorLog.println(
				"Error while sending <rpc> request to the router: " + ex);
		} catch (SAXException ex)
		{
			errorLog.println(
				"Error parsing response from the router: " + ex);
		} catch (RouterException ex)
		{
			errorLog.println(
				"Exception while retriving interface configuration "
					+ aFunctionName
					+ " request: "
					+ ex);
		} // catch
	} // processNotification


	/*
	 * The added event that represents an new interface on the router.
	 */
	private final void addInterface(Interface intf)
		throws RouterException, SessionException
	{
		long start = System.currentTimeMillis();
		try
		{
			String intName = intf.getName();

			if (infoLog.isActive())
			{
				infoLog.println("Adding interface: " + intName);
			} // if

			InterfaceInfo intfInfo = new InterfaceInfo(intf);
			JunosInterfaceContext icc =
				new JunosInterfaceContext(getRouterName(), intfInfo);

			boolean creatingForwardingTarget = false;
			AbstractJunosServiceActivationPoint existing = null;
			// retrieve an already known SAP from sapMap
			synchronized (sapMap)
			{
				existing =
					(AbstractJunosServiceActivationPoint) sapMap.get(intName);
			} // sync

			AbstractJunosServiceActivationPoint target = null;
			// The forwarding SAP is added twice, during and after synchronization. An existing
			// forwarding target is reused instead of creating a new one.
			if (intName.equals("FORWARDING_INTERFACE"))
			{
				creatingForwardingTarget = true;
				if (existing == null)
				{
					target =
						new ForwardingOptionsClassifier(
							getRouterName(),
							icc,
							this,
							trackingPublisher);
				} else
				{
					target = existing;
				}
			} else
			{
				target =
					new JunosInterfaceTrackingTarget(
						getRouterName(),
						icc,
						this,
						trackingPublisher);
			}

			// The target is locked before sapMap, matching changeInterface, deleteInterface and
			// deleteLsp. The map is checked again under both locks because another worker may have
			// added the same name since the unlocked lookup above.
			synchronized (target)
			{
				synchronized (sapMap)
				{
					// Duplicate additions are ignored for every name except the forwarding SAP.
					if (sapMap.containsKey(intName)
						&& !creatingForwardingTarget)
					{
						errorLog.println(
							"Received addition event for already known interface "
								+ intName
								+ ": ignoring event");
						return;
					} // if
					// Only a new SAP is put into sapMap and registered with the state manager.
					if (existing == null)
					{
						sapMap.put(intName, target);
						transactionManager.getStateManager().applyState(intfInfo);
						if (debugLog.isActive())
						{
							debugLog.println(
								"Interface "
									+ intfInfo.getName()
									+ " is added to the known interface list.");
						} // if
					} // if
				} // sync
				// During state synchronization nothing is published or provisioned.
				if (!isStateSyncInProgress())
				{
					if (!creatingForwardingTarget)
					{
						target.publishStartEvent();
					}
					try
					{
						// Resolves to the ServiceActivationPoint overload of provisionObjects.
						provisionObjects(target, new RouterSettings());
					} catch (RouterException ex)
					{
						if (debugLog.isActive())
						{
							debugLog.println(
								"Interface "
									+ intName
									+ " is removed from the known interface list.");
						} // if
						throw ex;
					} // catch
				} // if
				// Check if any policies were defined for the interface.
				if ((!isStateSyncInProgress())
					&& (target.getDefaultProvisioningSet() == null)
					&& (!creatingForwardingTarget))
				{
					// A SAP without policies stays in sapMap and the state manager, but no
					// interface login is done for it.
					syncLog.println(
						"No policies are defined. Interface "
							+ intName
							+ " will not be managed.");
					return;
				} // if
				SapLciBinding binding =
					new SapLciBinding(target, new InterfaceUser(intName));
				List list = new ArrayList();
				// The binding stored here is served by getPAP(String). papByName is cleared once
				// the event handler finishes synchronization.
				if (isStateSyncInProgress())
				{
					// During state restoration just remember the binding
					papByName.put(binding.getLciId(), binding);
				} // if
				else
				{
					LoginRequest request = null;
					if (creatingForwardingTarget)
					{
						InterfaceSession fwdIntfSession =
							stateSynchronizer.getSessionFactory().getRecoveredInterfaceSession(
								"FORWARDING_INTERFACE");
						// If a forwarding session was restored from the store, it is not created
						// again. request then stays null and no PAP is recorded.
						if (fwdIntfSession == null)
						{
							InterfaceSession intfSession =
								target.getInterfaceSession();
							byte[] opaque = intfSession.getOpaqueState();
							try
							{
								if (infoLog.isActive())
								{
									infoLog.println(
										"Storing session:"
											+ "FORWARDING_INTERFACE");
								} // if
								intfSession.setStateHandle(
									this.sessionStateStore.createSession(
										opaque));
							} catch (RouterException ex)
							{
								// Failing to store the forwarding session shuts down the whole
								// driver.
								shutdownDriver(
									"failed to store FFif session: "
										+ ex.getMessage());
								return;
							}
							catch (SessionStoreException2 ex)
							{
								shutdownDriver(
									"failed to store FFif session: "
										+ ex.getMessage());
								return;
							}

							request = new ForwardingLogin(binding);
							target.publishStartEvent();
						}
					} else
					{
						request = new IntfUserSession(binding);
					}
					// The binding is recorded only when a login request exists and its PAP check
					// passes. The interface's list is replaced, not appended to.
					if ((request != null) && (request.checkPap(binding)))
					{
						list.add(binding);
						synchronized (papMap)
						{
							papMap.put(intName, list);
						} // sync
						// Increase number of established user sessions
						incNumberUserSessionsEstablished();
					}
				}
			} // sync
			if (infoLog.isActive())
			{
				infoLog.println(
					"Adding interface: " + intName + " finished.");
			} // if
		} // try
		finally
		{
			// The whole call, including provisioning, counts towards the add handle time.
			incAddNotificationHandleTime(
				(int) (System.currentTimeMillis() - start));
		} // finally
	} // addInterface


	/*
	 * A change event occurs when something with the interface has been
	 * changed.
	 */
	private final void changeInterface(Interface intf)
		throws RouterException
	{
		long start = System.currentTimeMillis();
		try
		{
			String intfName = intf.getName();
			// the SAP currently managed by this driver
			AbstractJunosServiceActivationPoint intfObjectOld = null;
			synchronized (sapMap)
			{
				intfObjectOld = (AbstractJunosServiceActivationPoint) sapMap.get(intfName);
				// Check if interface is known
				if (intfObjectOld == null)
				{
					errorLog.println(
						"change notification for unknown SAP");
					return;
				} // if
			} // sync

			InterfaceInfo intFfinfo = new InterfaceInfo(intf);

			// Locks are taken SAP first, then sapMap, the same order as in addInterface,
			// deleteInterface and deleteLsp. Taking them the other way round anywhere else would
			// let two worker threads deadlock.
			synchronized (intfObjectOld)
			{
				// Checked again under both locks, because a deletion may have removed the SAP
				// between the unlocked lookup above and acquiring the SAP lock.
				synchronized (sapMap)
				{
					// Check if interface is still known
					if (!sapMap.containsKey(intfName))
					{
						errorLog.println(
							"change notification for unknown SAP");
						return;
					} // if
					// hasChanged compares against the stored InterfaceInfo. An unchanged interface
					// is skipped with no event and no reprovisioning.
					if (!transactionManager.getStateManager().hasChanged(
						intFfinfo))
					{
						if (infoLog.isActive())
						{
							infoLog.println(
								"This interface is already known to this SAE and has not changed. Skipping reconfiguration.");
						} // if
						return;
					} // if
				} // sync
				if (infoLog.isActive())
				{
					infoLog.println(
						"Changing interface: " + intfName);
				} // if
				// Create ICC for the new interface constraints.
				JunosInterfaceContext icc =
					new JunosInterfaceContext(getRouterName(), intFfinfo);
				// Create a new SAP object and apply the old SAP's interface
				// session
				AbstractJunosServiceActivationPoint newIntfObject =
					new JunosInterfaceTrackingTarget(
						getRouterName(),
						intfObjectOld.getICC(),
						this,
						trackingPublisher);
				// newIntfObject is built with the old ICC and given the old SAP's interface
				// session. Below, it is only consulted for its provisioning set.
				newIntfObject.setInterfaceSession(
					intfObjectOld.getInterfaceSession());
				// The old SAP stays in sapMap and takes the new ICC, so the interim event and the
				// reprovisioning use the new interface constraints.
				intfObjectOld.setClassificationContext(icc);
				// Change interface and fire interim event
				intfObjectOld.publishInterimEvent();
				transactionManager.getStateManager().loadState(intFfinfo);
				try
				{
					updateProvisioningObjects(intfObjectOld, new RouterSettings());
				} catch (RouterException ex)
				{
					syncLog.println(
						"Exception: " + ex);
					RouterException rex =
						new RouterException(
							"The interface "
								+ intfName
								+ " remains unmanaged",
							ex.getErrorCode());
					rex.setTransient(ex.isTransient());
					rex.initCause(ex);
					// The rethrown exception keeps the original transient flag and cause.
					throw rex;
				} // catch
				if (intfObjectOld.getDefaultProvisioningSet() == null)
				{
					if (newIntfObject.getDefaultProvisioningSet() == null)
					{
						syncLog.println(
							"The interface "
								+ intfName
								+ " remains unmanaged.");
						return;
					} // if
					syncLog.println(
						"Policies have been removed. Interface will not be managed anymore.");
					return;
				} // if
				synchronized (papMap)
				{
					if (papMap.containsKey(intfName))
					{
						List bindings = (List) papMap.get(intfName);
						for (Iterator i =
							bindings.iterator();
							i.hasNext();
							)
						{
							SapLciBinding binding =
								(SapLciBinding) i.next();
							// Assigned-IP users are not re-checked when the interface changes.
							if (UserManager.getInstance().getByPAP(binding).getUserType() != UserType.ASSIGNEDIP_USER)
							{
								InterfaceChangeLogin interfaceChange =
									new InterfaceChangeLogin(binding);
								try
								{
									interfaceChange.checkPap(binding);
								} catch (SessionException ex)
								{
									// A binding whose PAP check fails is dropped from the
									// interface's list.
									i.remove();
									syncLog.println(
										"Failed to update PAP: "
											+ binding.toString());
								} // catch
							} // if
						} // for
					} // if
					else
					{
						// The interface has no bindings yet, so a new interface login is attempted
						// and recorded only if its PAP check passes.
						SapLciBinding binding =
							new SapLciBinding(
								intfObjectOld,
								new InterfaceUser(intfName));
						LoginRequest flagLogin = new IntfUserSession(binding);
						try
						{
							if (flagLogin.checkPap(binding))
							{
								List bindings = new ArrayList();
								bindings.add(binding);
								papMap.put(intfName, bindings);
							}
						} catch (SessionException ex)
						{
							syncLog.println(
								"Failed to update PAP: " + binding.toString());
						} // catch
					} // else
				} // sync
			} // sync
			if (infoLog.isActive())
			{
				infoLog.println(
					"Chaging interface: " + intfName + " finished.");
			} // if
		} // try
		finally
		{
			incChgNotificationHandleTime(
				(int) (System.currentTimeMillis() - start));
		} // finally
	} // changeInterface


	/*
	 * A deletion event occurs when an interface is removed from the router.
	 * The user sessions and provisioned objects of the interface are removed
	 * and the interface information is removed from the router configuration.
	 */
	private final void deleteInterface(String intfName)
		throws RouterException
	{
		long start = System.currentTimeMillis();
		try
		{
			if (infoLog.isActive())
			{
				infoLog.println(
					"Deleting interface: " + intfName);
			} // if
			ServiceActivationPoint target = null;
			synchronized (sapMap)
			{
				target =
					(AbstractJunosServiceActivationPoint) sapMap.get(intfName);
				// Check if interface is still known
				if (target == null)
				{
					errorLog.println(
						"Received deletion event for already removed interface "
							+ intfName
							+ ": ignoring event");
					return;
				} // if
			} // sync

			target.publishStopEvent();

			// Same lock order as addInterface and changeInterface: the SAP first, then sapMap.
			synchronized (target)
			{
				// Checked again under both locks, because a concurrent delete may have removed the
				// entry after the first lookup.
				synchronized (sapMap)
				{
					// Check if interface is still known
					if (!sapMap.containsKey(intfName))
					{
						errorLog.println(
							"Received deletion event for already removed interface "
								+ intfName
								+ ": ignoring event");
						return;
					} // if
				} // sync
				if (target == null)
				{
					errorLog.println(
						"The interface "
							+ intfName
							+ " is not managed by SAE before.");
					return;
				} // if
				try
				{
					// User sessions and provisioned objects are removed only for a SAP that had
					// policies.
					if (target.getDefaultProvisioningSet() != null)
					{
						// Remove user sessions related to this lci
						removeUserSessions(intfName);
						removeSapProvisioning(target, new RouterSettings());
					} // if
				} finally
				{
					// Remove SAP from map
					synchronized (sapMap)
					{
						// Runs in finally, so the interface is forgotten even when removing its
						// provisioning fails.
						transactionManager.getStateManager().removeEntry(
							intfName);
						sapMap.remove(intfName);
					} // sync
				} // finally
				if (debugLog.isActive())
				{
					debugLog.println(
						"Interface "
							+ intfName
							+ " is removed from the known interface list.");
				} // if
				try
				{
					JunosInstallationContext transaction =
						transactionManager.newTransaction();
					// The name must contain a dot: "ge-0/0/0.100" splits into "ge-0/0/0" and unit
					// "100". Without a dot, substring throws StringIndexOutOfBoundsException.
					transaction.addAddition(
						new MergeConfigOperation(
							new ProvisioningElement(
								InterfaceInfo.forInterface(
									intfName.substring(0, intfName.indexOf(".")),
									intfName.substring(intfName.indexOf(".") + 1)))));
					// A separate transaction, run after the SAP has been removed from the driver's
					// maps.
					transactionManager.finishTransaction(transaction, false);
				} catch (InterruptedException e)
				{
					errorLog.println(
						"Failed to start transaction to remove deleted interface "
							+ intfName);
				} // catch
			} // sync
			if (infoLog.isActive())
			{
				infoLog.println(
					"Deleting interface: " + intfName + " finished.");
			} // if
		} // try
		finally
		{
			// Increase notification processing time
			incDelNotificationHandleTime(
				(int) (System.currentTimeMillis() - start));
		} // finally
	} // deleteInterface


	// Does nothing.
	private final void syncLspMap(Map mplsLsps)
	{

	} // syncLspMap


	/*
	 * Initiates LSP creation.
	 */
	private final void addLsp(MplsLsp aLsp)
	{
		long start = System.currentTimeMillis();
		String intName = aLsp.getLspName();
		try
		{
			AbstractJunosServiceActivationPoint target = null;
			synchronized (sapMap)
			{
				// One SAP per LSP name. Later calls reuse it, which lets the second pass in
				// synchronizeWithRouter store sessions for SAPs created during synchronization.
				target = (AbstractJunosServiceActivationPoint) sapMap.get(intName);
				if (target == null)
				{
					if (infoLog.isActive())
					{
						infoLog.println(
							"Adding MPLS LSP: " + intName);
					} // if
					// The ICC carries the LSP route and bandwidth; changeLspBandwidth updates the
					// bandwidth in place.
					InterfaceConfig icc =
						new InterfaceConfig(
							getRouterName(),
							intName,
							aLsp.getLspRoute(),
							aLsp.getBandwidth());
					target =
						new JunosDefaultTarget(
							getRouterName(),
							icc,
							this,
							trackingPublisher);
					sapMap.put(intName, target);
				} // if
			} // sync
			// If this method is called during synchronization, don't fire
			// connected events.
			if (!isStateSyncInProgress())
			{
				if (infoLog.isActive())
				{
					infoLog.println(
						"Storing and reporting MPLS LSP: " + intName);
				} // if
				InterfaceSession intfSession = target.getInterfaceSession();
				byte[] opaque = intfSession.getOpaqueState();
				try
				{
					if (infoLog.isActive())
					{
						infoLog.println(
							"Storing session:" + intName);
					} // if
					intfSession.setStateHandle(
						this.sessionStateStore.createSession(opaque));
				} catch (RouterException ex)
				{
					errorLog.println(
						"Could not store MPLS session in sessionstore, name="
							+ intName
							+ ": ignoring event");
				}
				catch (SessionStoreException2 ex)
				{
					errorLog.println(
						"Could not store MPLS session in sessionstore, name="
							+ intName
							+ ": ignoring event");
				}
				// Published even when storing the session failed above.
				target.publishStartEvent();
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Adding interface: " + intName + " finished.");
			} // if
		} // try
		finally
		{
			// Increase notification processing time
			incAddNotificationHandleTime(
				(int) (System.currentTimeMillis() - start));
		} // finally
	} // addLsp


	/*
	 * Change LSP bandwidth.
	 */
	private final void changeLspBandwidth(MplsLsp aLsp)
	{
		String intName = aLsp.getLspName();
		if (infoLog.isActive())
		{
			infoLog.println(
				"Changing LSP bandwidth: "
					+ intName
					+ " to "
					+ aLsp.getBandwidth());
		} // if
		AbstractJunosServiceActivationPoint target = null;
		synchronized (sapMap)
		{
			target = (JunosDefaultTarget) sapMap.get(intName);
			// Check if SAP is known
			if (target == null)
			{
				errorLog.println(
					"Received bandwidth change event for non-existent LSP "
						+ intName
						+ ": ignoring event");
				return;
			} // if
		} // sync
		// Only the driver's ICC changes and nothing is sent to the router. The interim event
		// reports the new speed.
		InterfaceConfig icc = (InterfaceConfig) target.getICC();
		icc.setInterfaceSpeed(aLsp.getBandwidth());
		// Fire interim event for the new bandwidth.
		target.publishInterimEvent();
	} // changeLspBandwidth


	/*
	 * Called to process a LSP down message. This removes the LSP that was
	 * previously created by a call to addLsp.
	 */
	private final void deleteLsp(MplsLsp aLsp)
	{
		long start = System.currentTimeMillis();
		String intName = aLsp.getLspName();
		try
		{
			if (infoLog.isActive())
			{
				infoLog.println(
					"Deleting LSP: " + intName);
			} // if
			AbstractJunosServiceActivationPoint target = null;
			synchronized (sapMap)
			{
				target = (JunosDefaultTarget) sapMap.get(intName);
				// Check if interface is still known
				if (target == null)
				{
					errorLog.println(
						"Received deletion event for already removed LSP "
							+ intName
							+ ": ignoring event");
					return;
				} // if
			} // sync
			// Same lock order as the interface handlers: the SAP first, then sapMap.
			synchronized (target)
			{
				synchronized (this.sapMap)
				{
					// Check if LSP is still known
					if (!this.sapMap.containsKey(intName))
					{
						errorLog.println(
							"Received deletion event for already removed LSP "
								+ intName
								+ ": ignoring event");
						return;
					} // if
					// Removed from the map before the store, so a store failure below still leaves
					// the LSP unknown. In that case the stop event is not published.
					sapMap.remove(intName);
				} // sync
				try
				{
					// Remove the interface session from the session store and
					// fire the stopped event.
					InterfaceSession intfSession =
						target.getInterfaceSession();
					this.sessionStateStore.removeSession(
						intfSession.getStateHandle());
					target.publishStopEvent();
				} catch (RouterException ex)
				{
					errorLog.println(
						"Could not remove MPLS session from sessionstore, name="
							+ intName
							+ ": ignoring event");
				}
				catch (SessionStoreException2 ex)
				{
					errorLog.println(
						"Could not remove MPLS session from sessionstore, name="
							+ intName
							+ ": ignoring event");
				}
			} // sync
			if (infoLog.isActive())
			{
				infoLog.println(
					"Deleting LSP: " + intName + " finished.");
			} // if
		} // try
		finally
		{
			// increase notification processing time
			incDelNotificationHandleTime(
				(int) (System.currentTimeMillis() - start));
		} // finally
	} // deleteLsp


	// Reads the local address pool attribute of this router from the directory.
	String getLocalAddressPool()
	{
		Attributes attrs = null;
		ServiceLDAPDataManager ldapManager =
			(ServiceLDAPDataManager) Main.theComponentRegistry.get(
				"ServiceDataSource.component");
		// Searches under "orderedcimkeys=<routerAddress>,<network base DN>".
		Enumeration en =
			ldapManager.getNetworkElements(
				"orderedcimkeys="
					+ this.routerAddress
					+ ',' + ldapManager.getNetworkBaseDN(),
				RouterLdapListener.virtualRouterFilter("default"));
		// At least one entry must exist: by the Enumeration contract, nextElement throws
		// NoSuchElementException when there are none.
		SearchResult res = (SearchResult) en.nextElement();
		attrs = res.getAttributes();

		// Returns null when the attribute is absent or cannot be read. Only its first value is
		// used.
		Attribute lp = attrs.get("localaddresspool");
		if (lp == null)
		{
			return null;
		}

		try
		{
			return (String) lp.get();
		} catch (NamingException e)
		{
			this.errorLog.println(
				"Failed to read SYSLOG profile name from directory due to: "
					+ e);
			return null;
		} // catch
	}
	
	
	/**
	 * Patterns are tried in order: LSP name, path name, route. The first one that is set and
	 * matches the whole string wins, since matches() is used rather than find(). A profile with no
	 * patterns matches nothing.
	 */
	private static final boolean matchesProfile(
		LspSyslogMessage aMessage,
		NotificationProfile aProfile)
	{
		Pattern pat = aProfile.getLspNamePat();
		String name = aMessage.getLsp().getLspName();
		if ((pat != null) && pat.matcher(name).matches())
		{
			return (true);
		} // if
		pat = aProfile.getPathNamePat();
		name = aMessage.getLsp().getPathName();
		if ((pat != null) && pat.matcher(name).matches())
		{
			return (true);
		} // if
		pat = aProfile.getLspRoutePat();
		name = aMessage.getLsp().getLspRoute();
		if ((pat != null) && pat.matcher(name).matches())
		{
			return (true);
		} // if
		// No match
		return (false);
	} // matchesProfile


	private final void removeUserSessions(String intfName)
	{
		List bindings = null;
		synchronized (papMap)
		{
			if (papMap.containsKey(intfName))
			{
				// The bindings are taken out under the lock; the logouts run after it is released.
				bindings = (List) papMap.remove(intfName);
			} // if
		} // sync
		if (bindings == null)
		{
			return;
		} // if
		for (Iterator i = bindings.iterator(); i.hasNext();)
		{
			PapLogoutRequest logout =
				new PapLogoutRequest((SapLciBinding) i.next());
			logout.stopSession();
			this.incNumberUserSessionsRemoved();
		} // for
	} // removeUserSessions


	/*
	 * Return true if the driver is in process of shutting down.
	 */
	public boolean isShuttingDown()
	{
		// The flag is declared volatile to ensure proper visibility of the
		// value across multiple threads.
		return (shuttingDown);
	} // isShuttingDown


	/*
	 * Stops the syslog channel and schedules the closure of the BEEP session.
	 */
	private final void closeSession()
	{
		if (infoLog.isActive())
		{
			infoLog.println("Scheduling session closure.");
		} // if
		if (junoScriptChannel != null)
		{
			junoScriptChannel.stop();
		} // if
		// Clearing the listener stops further MSGs from reaching receiveMSG. The driver manager
		// closes the session later.
		channel.setMessageListener(null);
		// Schedule channel closure
		this.driverManager.enqueueRouterClose(
			channel.getSession(),
			this.routerAddress);
	} // closeSession


	private final void sendCloseConnection(String aMessage, String aRedirect)
	{
		int sessionState = channel.getSession().getState();
		// Send close-connection request to the router if the session is
		// neither closing nor closed nor failed.
		if ((sessionState != 5)
			&& (sessionState != 7)
			&& (sessionState != 6)
			&& (sessionState != 8))
		{
			StringBuffer msgBuffer = new StringBuffer("<close-connection>\n");
			// Include redirect information element
			if ((aRedirect != null) && (aRedirect.length() > 0))
			{
				// the address can be just IP address OR IP address:Port
				StringBuffer addressSpec = new StringBuffer();
				// The redirect is "address" or "address:port", split at the first colon. A
				// non-numeric port is dropped and the address kept; an address that InetAddress
				// cannot resolve drops the whole redirect element.
				String ip = aRedirect;
				String port = "";
				int semi = aRedirect.indexOf(":");
				if (semi > 0)
				{
					ip = ip.substring(0, semi);
					// check port is good
					try
					{
						Integer.parseInt(aRedirect.substring(semi + 1));
						port = aRedirect.substring(semi + 1);
					} catch (Exception ex)
					{
					} // catch
				} // if
				// Check if redirect address is of the correct format
				try
				{
					// this ensures the format is good
					InetAddress.getByName(ip);
					addressSpec.append("<address>").append(ip).append("</address>");
					if (port.length() > 0)
					{
						addressSpec.append("<port>").append(port).append(
							"</port>");
					} // if
					msgBuffer.append("<redirect>").append(
						addressSpec.toString()).append(
						"</redirect>");
				} catch (Exception ex)
				{
				} // catch
			} // if
			msgBuffer.append("</close-connection>\n");
			try
			{
				channel.sendMSG(
					new StringOutputDataStream(msgBuffer.toString()),
					null);
			} catch (BEEPException ex)
			{
				syncLog.println(
					"Could not send close-connection message to router "
						+ this.routerAddress
						+ " due to "
						+ ex
						+ ": session will be closed irrespectively");
			} catch (RuntimeException ex)
			{
				syncLog.println(
					"Could not send close-connection message to router "
						+ this.routerAddress
						+ " due to "
						+ ex);
			} // catch
			// Set whenever aRedirect is non-null, including the empty string that shutdownDriver
			// passes when fail-over is off.
			if (aRedirect != null)
			{
				this.driverManager.setLastRedirectTime(
					System.currentTimeMillis());
			} // if
		} // if
	} // sendCloseConnection


	// shutdown directly when keepalive timer expired.
	private final void onKeepAliveFailure()
	{
		// Unlike shutdownDriver, this path does not set shuttingDown, send close-connection or
		// flush the session store.
		errorLog.println(
			"Keep alive failure: will shutdown router driver");
		// Unblock threads that are blocked on the routerConnection
		this.routerConnection.shutdown();
		// stop event dispatching and worker threads and close the driver.
		this.eventHandler.requestStop();
		this.interfaceDispatcher.stopWorkers();
		this.closeSession();
		SspSM.getInstance().sendRouterConnectionDownNotify(
			mipAgent.clientId());
		mipAgent.unregister();
	} // onKeepAliveFailure
	
	
	void onChannelClosing()
	{
		if (infoLog.isActive())
		{
			infoLog.println(
				"Received notification that channel "
					+ this.channel.getNumber()
					+ " is closing");
		} // if
		// Set the shuttingDown flag but don't try to close the session as it
		// is being closed
		synchronized (this)
		{
			// Checked and set under the driver lock, so only the first shutdown path proceeds.
			if (this.shuttingDown)
			{
				// Already shutting down
				if (infoLog.isActive())
				{
					infoLog.println("Already shutting down; ignoring");
				}
				return;
			} // if
			this.shuttingDown = true;
			this.notifyAll(); // in case a configuration check is in progress
		} // sync
		// Stop keep-alive timer
		synchronized (this.keepAliveTimer)
		{
			this.keepAliveTimer.interrupt();
		} // sync
		this.routerConnection.shutdown();
		this.eventHandler.requestStop();
		this.interfaceDispatcher.stopWorkers();
		// Done
		syncLog.println("Shutdown concluded");
	} // onChannelClosing


	void shutdownDriver(String aReason)
	{
		if (infoLog.isActive())
		{
			infoLog.println(
				"Received request to shutdown router driver "
					+ this.routerAddress
					+ " with channel "
					+ this.channel.getNumber()
					+ " reason:"
					+ aReason);
		}
		// Ensure that all threads that are or may block on I/O to the router
		// host are forcefully unblocked
		this.routerConnection.shutdown();
		// Set the flag
		synchronized (this)
		{
			// routerConnection.shutdown runs before this check, so even a repeated request
			// unblocks threads waiting on router I/O.
			if (this.isShuttingDown())
			{
				// Already shutting down
				if (infoLog.isActive())
				{
					infoLog.println("Already shutting down; ignoring");
				}
				return;
			} // if
			this.shuttingDown = true;
		} // sync
		// Stop keep-alive timer
		if (this.keepAliveTimer != null)
		{
			synchronized (this.keepAliveTimer)
			{
				this.keepAliveTimer.interrupt();
			} // sync
		}
		// Stops the event handler and the interface dispatcher; failures are
		// ignored
		try
		{
			this.eventHandler.requestStop();
			this.interfaceDispatcher.stopWorkers();
		} catch (Exception e)
		{
		} // catch
		// close-connection is sent only while shutdownHandled is false. With fail-over enabled the
		// redirect is "ip:port" from the MIP agent.
		if (!shutdownHandled)
		{
			// Send <close-connection> command to wrap up the session
			// with the router.
			String redirect = "";
			if (mipAgent.useFailOverIp)
			{
				redirect =
					mipAgent.failOverIP() + ':' + mipAgent.failOverPort();
			} // if
			this.sendCloseConnection("Shutdown requested", redirect);
		} // if
		// Flushes the state handler
		shutdownHandled = true;
		this.sessionStateStore.flushStore();
		// Close underlying JUNOS session
		this.closeSession();
		SspSM.getInstance().sendRouterConnectionClosedNotify(
			mipAgent.clientId(),
			mipAgent.useFailOverIp,
			mipAgent.failOverIP(),
			mipAgent.failOverPort());
		SspSM.getInstance().sendRouterConnectionDownNotify(
			mipAgent.clientId());
		// Unregisters this Driver From the MIB Server
		mipAgent.unregister();
		if (this.stateSynchronizer != null)
		{
			this.stateSynchronizer.close();
		} // if

	} // shutdownDriver


	/*
	 * Called when the client has received a close-connection request from the
	 * router
	 */
	private final void handleClientShutdown(boolean aRemoveState, Message aMessage)
		throws BEEPException
	{
		if (infoLog.isActive())
		{
			infoLog.println(
				"Received client request to shutdown router driver "
					+ this.routerAddress
					+ " with channel "
					+ this.channel.getNumber());
		} // if
		synchronized (this)
		{
			if (this.isShuttingDown())
			{
				// Already shutting down
				if (infoLog.isActive())
				{
					infoLog.println("Already shutting down; ignoring");
				}
				return;
			} // if
			this.shuttingDown = true;
		} // sync
		// Stop keep-alive timer
		synchronized (this.keepAliveTimer)
		{
			this.keepAliveTimer.interrupt();
		} // sync
		// State is removed before the acknowledgement, so the router gets the reply only after
		// cleanup has finished.
		if (aRemoveState)
		{
			cleanUpState();
		} // if
		// ACK the request
		OutputDataStream stream = new OutputDataStream();
		stream.setComplete();
		aMessage.sendRPY(stream);
		if (infoLog.isActive())
		{
			infoLog.println(
				"MSG number "
					+ aMessage.getMsgno()
					+ " acknowledged");
		} // if
		this.eventHandler.requestStop();
		this.interfaceDispatcher.stopWorkers();
		// Flushes the state handler
		this.sessionStateStore.flushStore();
		// Close underlying JUNOS session
		this.closeSession();
		SspSM.getInstance().sendRouterConnectionDownNotify(
			mipAgent.clientId());
		// Unregisters this Driver From the MIB Server
		mipAgent.unregister();
	} // handleClientShutdown


	/*
	 * Removes all state in this SAE. This is expensive.
	 */
	private final synchronized void cleanUpState()
	{
		if (infoLog.isActive())
		{
			infoLog.println(
				"Initiating state clean up");
		} // if
		// remove all user sessions currently registered with this driver.
		synchronized (papMap)
		{
			// Iterates the copy returned by getAllPAPs, so papMap may change during the loop. The
			// nested lock is reentrant.
			for (Iterator i = getAllPAPs().iterator(); i.hasNext();)
			{
				PapLogoutRequest logout =
					new PapLogoutRequest((SapLciBinding) i.next());
				logout.stopSession();
				this.incNumberUserSessionsRemoved();
			} // for
		} // sync
		// Remove all SAPs used by this SAE.
		synchronized (this.sapMap)
		{
			// Iterates the copy returned by getAllSAPs.
			for (Iterator i = getAllSAPs().iterator(); i.hasNext();)
			{
				ServiceActivationPoint sap = (ServiceActivationPoint) i.next();
				try
				{
					removeSapProvisioning(sap, new RouterSettings());
					routerConnection.deleteGroup(
						this.sessionStateStore.getNamespace());
					routerConnection.deleteGroup(
						this.driverManager.getVoidRouterSetting());
				} catch (RouterException ex)
				{
					syncLog.println(
						"Could not remove the SAP from the router: " + sap.toString());
				} //catch
			} // for
		} // sync
		try
		{
			routerConnection.deleteGroup(
				this.sessionStateStore.getNamespace());
		} catch (RouterException ex1)
		{
			syncLog.println(
				"Failed to remove the SDX groups from the router.");
		} // catch
		if (infoLog.isActive())
		{
			infoLog.println(
				"State clean up finished");
		} // if
	} // cleanUpState


	private final void removeSapProvisioning(
		ServiceActivationPoint aSAP,
		RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			// Requests during a configuration check or state synchronization fail with a transient
			// exception carrying error code 9. The same guard opens every provisioning and
			// state-store entry point below.
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		JunosInstallationContext transaction;
		try
		{
			transaction = transactionManager.newTransaction();
		} catch (InterruptedException ex)
		{
			throw new RouterException(
				"could not start transaction",
				ex);
		} // catch
		transaction.setServicePoint(aSAP);
		transaction.setTransaction(settings);
		JunosProvisioningSet prvSet =
			(JunosProvisioningSet) aSAP.getDefaultProvisioningSet();
		if (prvSet == null)
		{
			RouterException ex =
				new RouterException("Null ProvisioningSet");
			transactionManager.abortTransaction(transaction, ex);
			return;
		} // if
		// remove the provisioned objects of this SAP
		for (Iterator i = prvSet.getRoles().iterator(); i.hasNext();)
		{
			Role role = (Role) i.next();
			StateHandler handler =
				transactionManager.getStateManager().getRoleProcessor(role);
			List provisioningObjects = prvSet.getProvisioningObjectsforRole(role);
			try
			{
				// A failing role is logged and the remaining roles are still removed. The
				// transaction is finished regardless.
				handler.remove(provisioningObjects, transaction);
			} catch (Exception e)
			{
				errorLog.println(
					"Error while removing objs: " + provisioningObjects);
				errorLog.println(e.getMessage());
			} // catch
		} // for
		transactionManager.finishTransaction(transaction, false);
		// Remove session state
		try
		{
			// A failure to remove the stored session shuts down the driver.
			this.sessionStateStore.removeSession(aSAP.getInterfaceSession().getStateHandle());
		} catch (SessionStoreException2 ex1)
		{
			this.shutdownDriver(ex1.getMessage());
			throw new RouterException(ex1.getMessage());
		} //catch
		// The interface session is cleared only after its store record has been removed.
		aSAP.setInterfaceSession(null);
	} // removeSapProvisioning


	final Channel getChannel()
	{
		return (channel);
	} // getChannel


	public final String getRouterName()
	{
		// The name is "default@" followed by the router address; the MIP agent uses it as its
		// client id.
		return "default@" + routerAddress;
	} // getRouterName


	public RouterDriver getImplClass()
	{
		return (this);
	} // getImplClass


	/* We don't support discardPAP */
	public void discardPAP(SapLciBinding aBinding, RouterSettings settings) throws RouterInitException
	{
		throw new RouterInitException("Router "
										+ this.getRouterName()
										+ " does not support discardPAP operation.");
	}
	
	
	public AccountingData2 getAccounting(
		SapLciBinding aBinding,
		ProvisioningSet aSet,
		RouterSettings settings)
		throws RouterException
	{
		return (getAccounting(aBinding.getSap(), aSet, settings));
	} // getAccounting


	/**
	 * Goes through all the roles in the provisioning set and retrieves
	 * accounting data
	 */
	public AccountingData2 getAccounting(
		ServiceActivationPoint sap,
		ProvisioningSet provisioningSet,
		RouterSettings settings)
		throws RouterException
	{
		// For each role with an accounting id, the router counter and the session's own data are
		// combined. For example, 1000 input bytes from the router plus 500 from the session gives
		// 1500. Returns null when neither source yielded data for any role.
		boolean exist = false;
		AccountingData2 acctData = new AccountingData2();
		JunosProvisioningSet prvSet = (JunosProvisioningSet) provisioningSet;
		AccountingData2 filterAcctData = null;
		if (prvSet == null)
		{
			throw new RouterException(
				"Accounting request received for null ProvisioningSet");
		} // if
		if (infoLog.isActive())
		{
			infoLog.println(
				"Getting Accounting for sap: " + sap);
		} // if
		// Iterate on roles to get the namespace and counter for accounting
		for (Iterator i = prvSet.getRoles().iterator(); i.hasNext();)
		{
			Role role = (Role) i.next();
			FirewallFilterCounterId acctId =
				(FirewallFilterCounterId) prvSet.getAccountingIdforRole(role);
			if (acctId == null)
			{
				continue;
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Role: " + role + " AcctId: " + acctId);
			} // if
			// Retrieve the filter for the role and use it as the namespace
			// for the accounting id
			InterfaceInfo info = transactionManager.getStateManager().getWorkingPolicy()
					.getItem(sap.getICC().getInterfaceName());
			// The filter name is the interface attribute named by the role's first attachment, and
			// it becomes the counter's namespace.
			String filterName =
				info.getAttribute(
					(String) role.getAttachment().get(0));
			if (infoLog.isActive())
			{
				infoLog.println(
					"filterName: " + filterName);
			} // if
			acctId.setNamespace(filterName);
			// Interface-specific roles on an active session use a directional counter qualified by
			// the interface name.
			if ((role.isInterfaceSpecific()) && ((AbstractJunosServiceActivationPoint)sap).isSessionActive())
			{
				acctId.markDirectional();
				acctId.setFilterName(info.getName());
			} // if
			Document creator = routerConnection.createDocument();
			if (creator == null)
			{
				// The router is not queried for a role when no document can be created; the
				// session data is still added.
				continue;
			} // if
			AccountingRecord record =
				this.routerConnection.retrieveAccountingRecord(
					acctId.toElement(creator),
					acctId.getTag());
			if (record != null)
			{
				exist = true;
				try
				{
					// The router counters set the values; the session data below is added on top.
					if (role.isInput())
					{
						acctData.setBytesIn(record.getByteCount());
						acctData.setPacketsIn(record.getPacketCount());
					} // if
					else if (role.isOutput())
					{
						acctData.setBytesOut(record.getByteCount());
						acctData.setPacketsOut(record.getPacketCount());
					} // if
					else
					{
						errorLog.println(
							"Type "
								+ role.getName()
								+ " is not supported for accounting");
					} // else
				} // try
				catch (NumberFormatException ex)
				{
					syncLog.println(
						"Could not retrieve accounting data for "
							+ acctId.toString()
							+ " (filter/counter)");
				} // catch
			} // if
			// The interface session must be a JunosAccountingSession.
			filterAcctData =
				((JunosAccountingSession) sap.getInterfaceSession()).getAccounting(acctId);
			if (filterAcctData != null)
			{
				exist = true;
				if (role.isInput())
				{
					acctData.setBytesIn(
						acctData.getBytesIn() + filterAcctData.getBytesIn());
					acctData.setPacketsIn(
						acctData.getPacketsIn() + filterAcctData.getPacketsIn());
				} // if
				else if (role.isOutput())
				{
					acctData.setBytesOut(
						acctData.getBytesOut() + filterAcctData.getBytesOut());
					acctData.setPacketsOut(
						acctData.getPacketsOut() + filterAcctData.getPacketsOut());
				} // if
			} // if
		} // for
		if (!exist)
		{
			return (null);
		} // if
		return (acctData);
	} // getAccounting


	/**
	 * This method returns a list of PAP
	 */
	public List getAllPAPs()
	{
		// A flattened copy of every interface's bindings.
		ArrayList result = new ArrayList();
		synchronized (this.papMap)
		{
			for (Iterator i = this.papMap.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				List entries = (List) entry.getValue();
				result.addAll(entries);
			} // for
			return (result);
		} // sync
	} // getAllPAPs


	/**
	 * This method returns a list of SAP
	 */
	public List getAllSAPs()
	{
		ArrayList result = new ArrayList();
		synchronized (sapMap)
		{
			result.addAll(sapMap.values());
			return (result);
		} // sync
	} // getAllSAPs


	public String getRouterType()
	{
		return (JUNOS);
	}

	public String getRouterTypeToShow()
	{
		return (JUNOS);
	}


	public String getRouterVersion()
	{
		return this.routerVersion.toString();
	}
	//for op cmds.

	public boolean sendOpCmds()
	{
		try
		{
			boolean sendOpCmds = false;
			// True only when the router version is below the desired version. Any comparison
			// failure yields false.
			if (this.routerVersion.compareTo(this.desiredVersion) < 0)
			{
				sendOpCmds = true;
			} // if
			return sendOpCmds;
		} // try
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}


	public RouterInfo getRouterInfo()
	{
		return (this);
	}


	/*
	 * RouterDriver Interface
	 */
	public void provisionObjects(ServiceSession xsession, RouterSettings settings)
		throws RouterException
	{

		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		if (debugLog.isActive())
		{
			debugLog.println(
				"Downloading service policy: "
					+ xsession.getQualifiedSessionName());
		} // if
		// Start new assignment, downloads the policies to the router
		JunosAssignmentContext prvCtx =
			new JunosAssignmentContext(this.transactionManager, xsession.getPAP());
		// Order: build the policies into prvCtx, install them, store the session, then finish the
		// transaction. If finishing fails, the stored session is removed again.
		try
		{
			PolicyManager policyEngine = Main.getPolicyEngine();
			ProvisioningSet prvSet =
				policyEngine.getProvisioningSet(
					xsession,
					this,
					prvCtx);
			if (prvSet == null)
			{
				// Missing policies fail with code 5; wrapped failures below use the same code.
				throw new RouterException(
					"Policies are not available for the requested service: "
						+ xsession.getServiceName(),
					5);
			} // if
			xsession.setProvisioningSet(prvSet);
			// Apply to the router. If a RouterException is thrown, abort the
			// assignment
			try
			{
				prvCtx.install((JunosProvisioningSet) prvSet);
			} catch (RouterException ex)
			{
				// The transaction is aborted only when the assignment has started.
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
				if (infoLog.isActive())
				{
					infoLog.println(
						"Failed to install provisioningset due to " + ex, ex);
				}
				throw ex;
			} // catch
		} // try
		catch (RouterException ex)
		{
			throw ex;
		} catch (Throwable ex)
		{
			if (prvCtx.isStarted())
			{
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to create provisioning set due to " + ex, ex);
			}
			errorLog.println(
				"Failed to create provisioning set due to " + ex);
			RouterException rex =
				new RouterException(
					"Failed to create provisioning set due to " + ex,
					5);
			rex.initCause(ex);
			throw rex;
		} // catch
		// Store the session state and finish the transaction
		if (prvCtx.isStarted())
		{
			byte[] opaque = xsession.getOpaqueState();
			try
			{
				xsession.setStateHandle(
					this.sessionStateStore.createSession(opaque));
			} catch (RouterException ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				// A RuntimeException or a session-store failure shuts down the driver. A
				// RouterException from the store only aborts this assignment.
				this.shutdownDriver(ex.getMessage());
				throw new RouterException(ex.getMessage());
			}
			catch (SessionStoreException2 ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				this.shutdownDriver(ex.getMessage());
				throw new RouterException(ex.getMessage());
			}
			// Finish transaction
			try
			{
				this.transactionManager.finishTransaction(
					prvCtx.getInstallationContext(),
					false);
			} // try
			catch (RouterException xx)
			{
				// Failed to install state, remove session
				try
				{
					// Undoes the store made above, because the router did not accept the change.
					this.sessionStateStore.removeSession(xsession.getStateHandle());
				} catch (RouterException ex)
				{
					errorLog.println(
						"After failed to install objects on router, failed to remove session from session store "
							+ ex.getMessage());
				}
				catch (SessionStoreException2 ex)
				{
					errorLog.println(
						"After failed to install objects on router, failed to remove session from session store "
							+ ex.getMessage());
					shutdownDriver(ex.getMessage());
				}
				throw xx;
			} // catch
		} // if
		else
		{
			throw new AssertionError("ProvisioningCtx has not started");
		} // else
		if (debugLog.isActive())
		{
			debugLog.println(
				"Downloading service policy: "
					+ xsession.getQualifiedSessionName()
					+ " finished.");
		} // if
	} // provisionObjects


	public void updateProvisioningObjects(
		ServiceSession xsession,
		RouterAccountingHolder holder,
		RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Accounting is read before anything changes, so holder receives the counters of the old
		// policies.
		holder.accounting =
			getAccounting(
				xsession.getPAP(),
				xsession.getProvisioningSet(),
				settings);
		// Start new assignment, downloads the policies to the router
		JunosAssignmentContext prvCtx =
			new JunosAssignmentContext(this.transactionManager, xsession.getPAP());
		ProvisioningSet oldPrv = xsession.getProvisioningSet();
		ProvisioningSet installingPrv = null;
		try
		{
			PolicyManager policyEngine =
				Main.getPolicyEngine();
			// Check if the policies would have changed
			installingPrv =
				policyEngine.getProvisioningSet(
					xsession,
					this,
					new PolicySimProvisioningContext());
			if (installingPrv == null)
			{
				syncLog.println(
					"Policies are not available for the requested service: "
						+ xsession.getServiceName());
			} // if
			// The set computed with the simulation context starts no assignment. If it equals the
			// installed set, the update ends here without touching the router.
			if ((installingPrv != null)
				&& (((Object) installingPrv).equals(xsession.getProvisioningSet())))
			{
				// Don't attempt an assignment
				infoLog.println(
					"provisioning set are same");
				return;
			} // if
			// Computed again with the real context, which starts the assignment.
			installingPrv =
				policyEngine.getProvisioningSet(
					xsession,
					this,
					prvCtx);
			// Retrieve the installed service policies
			JunosProvisioningSet oldPrvSet =
				(JunosProvisioningSet) xsession.getProvisioningSet();
			// Remove the old policies
			for (Iterator i = oldPrvSet.getRoles().iterator(); i.hasNext();)
			{
				// Old objects are removed in the same installation context as the new ones. Any
				// removal failure aborts the whole update.
				Role role = (Role) i.next();
				StateHandler handler =
					transactionManager.getStateManager().getRoleProcessor(role);
				List provisioningObjects =
					oldPrvSet.getProvisioningObjectsforRole(role);
				try
				{
					handler.remove(
						provisioningObjects,
						prvCtx.getInstallationContext());
				} catch (Exception e)
				{
					errorLog.println(
						"Error while removing objs: " + provisioningObjects);
					errorLog.println(e.getMessage());
					throw new RouterException("Error while removing objects: "
												+ provisioningObjects);
				} // catch
			} // for
			// The session already holds the new set when installing. The store-failure paths below
			// put the old set back.
			xsession.setProvisioningSet(installingPrv);
			// Apply to the router. If a RouterException is thrown, abort the
			// assignment
			try
			{
				prvCtx.install((JunosProvisioningSet) installingPrv);
			} catch (RouterException ex)
			{
				// Abort the assignment
				if (prvCtx != null)
				{
					if (prvCtx.isStarted())
					{
						prvCtx.terminateAssignment();
						this.transactionManager.abortTransaction(
							prvCtx.getInstallationContext(),
							ex);
					} // if
				} // if
				if (infoLog.isActive())
				{
					infoLog.println(
						"Failed to install provisioningset due to " + ex, ex);
				}
				throw ex;
			} // catch
		} // try
		catch (Exception ex)
		{
			// Abort the assignment
			if (prvCtx != null)
			{
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to updata provisioning set due to " + ex, ex);
			}
			errorLog.println(
				"Failed to updata provisioning set due to " + ex);
			if (ex instanceof RouterException)
			{
				throw (RouterException) ex;
			} // if
			throw new RouterException(
				"Failed to update provisioning set due to " + ex,
				5, ex);
		} // catch
		// Update the user session state
		try
		{
			byte[] opaque = xsession.getOpaqueState();
			this.sessionStateStore.updateSession(xsession.getStateHandle(), opaque);
		} // try
		catch (RouterException ex)
		{
			if (prvCtx != null)
			{
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to update provisioning in session store set due to " + ex,
					ex);
			}
			errorLog.println(
				"Failed to updata provisioning in session store set due to " + ex);
			// Restore the old provisioning set in the driver
			xsession.setProvisioningSet(oldPrv);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			if (prvCtx != null)
			{
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
			} // if
			this.shutdownDriver(ex.getMessage());
			throw new RouterException(ex.getMessage());
		}
		catch (SessionStoreException2 ex)
		{
			if (prvCtx != null)
			{
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to update provisioning in session store set due to " + ex,
					ex);
			}
			errorLog.println(
				"Failed to updata provisioning in session store set due to " + ex);
			// Restore the old provisioning set in the driver
			xsession.setProvisioningSet(oldPrv);
			this.shutdownDriver(ex.getMessage());
			throw new RouterException(ex.getMessage());
		}
		try
		{
			if (prvCtx.isStarted())
			{
				this.transactionManager.finishTransaction(
					prvCtx.getInstallationContext(),
					false);
			} // if
			else
			{
				throw new AssertionError("ProvisioningCtx has not started");
			} // else
		} // try
		catch (RouterException ex)
		{
			// Roll back to the old provisioning set
			xsession.setProvisioningSet(oldPrv);
			throw ex;
		} // catch
	} // updateProvisioningObjects


	/*
	 * Removes the provisioned objects of a PAP from the router and returns the
	 * accounting data retrieved before the removal.
	 */
	public AccountingData2 removeProvisionedObjects(
		SapLciBinding aPAP,
		ProvisioningSet prvSet,
		RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		AccountingData2 data = null;
		try
		{
			data = getAccounting(aPAP, prvSet, settings);
		} catch (RouterException ex)
		{
			errorLog.println(
				"AccountingData could not be retrieved: " + ex);
		} // catch
		aPAP.getSap();
		JunosInstallationContext transaction;
		try
		{
			transaction = transactionManager.newTransaction();
		} catch (InterruptedException ex)
		{
			RouterException rex =
				new RouterException(
					"Could not start transaction");
			rex.initCause(ex);
			throw rex;
		} // catch
		transaction.setSession(aPAP);
		transaction.setTransaction(settings);
		JunosProvisioningSet jprvSet = (JunosProvisioningSet) prvSet;
		if (prvSet == null)
		{
			RouterException ex =
				new RouterException("Null ProvisioningSet");
			this.transactionManager.abortTransaction(transaction, ex);
			return (data);
		} // if
		for (Iterator i = jprvSet.getRoles().iterator(); i.hasNext();)
		{
			Role role = (Role) i.next();
			StateHandler handler =
				this.transactionManager.getStateManager().getRoleProcessor(role);
			List provisioningObjects =
				jprvSet.getProvisioningObjectsforRole(role);
			try
			{
				handler.remove(provisioningObjects, transaction);
			} catch (Exception e)
			{
				errorLog.println(
					"Error while removing objs: " + provisioningObjects);
				errorLog.println(e.getMessage());
				this.transactionManager.abortTransaction(transaction, e);
				throw new RouterException("Error while installing objects: "
											+ provisioningObjects, e);
			} // catch
		} // for
		// persist the actions
		this.transactionManager.finishTransaction(transaction, false);
		return (data);
	} // removeProvisionedObjects


	/**
	 * Removes session state from the session store.
	 */
	public void removeState(RouterSerializable state, RouterSettings settings) throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Check if a JunosStateHandle was provided
		if (state instanceof JunosStateHandle)
		{
			JunosStateHandle jsh = (JunosStateHandle) state;
			try
			{
				this.sessionStateStore.removeSession(jsh);
			} catch (SessionStoreException2 ex2)
			{
				this.shutdownDriver(ex2.getMessage());
				throw new RouterException(ex2.getMessage());
			}
		} // if
		else
		{
			errorLog.println(
				"Unsupported StateHandle.");
		} // else
	} // removeState


	/**
	 * Stores session state in the session store.
	 */
	public RouterSerializable storeState(byte[] opaqueState, RouterSettings settings) throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Store the session state
		RouterSerializable state = null;
		try
		{
			state = this.sessionStateStore.createSession(opaqueState);
			return state;
		} catch (SessionStoreException2 ex)
		{
			this.shutdownDriver(ex.getMessage());
			throw new RouterException(ex.getMessage());
		}
	} // storeState


	/**
	 * Updates the stored session state.
	 */
	public void updateState(
		RouterSerializable state,
		byte[] opaqueState,
		RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Update the session state
		try
		{
			this.sessionStateStore.updateSession(state, opaqueState);
		} catch (SessionStoreException2 ex)
		{
			this.shutdownDriver(ex.getMessage());
			throw new RouterException(ex.getMessage());
		} // catch
	} // updateState


	/**
	 * Returns the SAP with the given interface name, the address is ignored.
	 */

	public ServiceActivationPoint getSAP(String aSessionName, InetAddress aAddress)
	{
		synchronized (this.sapMap)
		{
			return ((ServiceActivationPoint) this.sapMap.get(aSessionName));
		} // sync
	} // getSAP

	

	/**
	 * Returns a list holding the SAP of the given interface, or an empty list.
	 */

	public List getSAPsByInterface(String aInterface)
	{
		ServiceActivationPoint sap = this.getSAP(aInterface, null);
		if (sap == null)
		{
			return (Collections.EMPTY_LIST);
		} // if
		// At most one SAP, since sapMap is keyed by interface name.
		List result = new ArrayList(1);
		result.add(sap);
		return (result);
	} // getSAPsByInterface


	/**
	 * Returns the SAP with the given name, or null.
	 */

	public ServiceActivationPoint getSAPByName(String aName)
	{
		return (getSAP(aName, null));
	} // getSAPByName


	/**
	 * Returns the binding remembered during state restoration if its SAP is
	 * managed; the binding is then added to the PAP map.
	 */

	public SapLciBinding getPAP(String aLciId)
	{
		// Each successful lookup appends the binding to papMap and counts an established session.
		// After synchronization papByName is empty, so this returns null.
		SapLciBinding binding = (SapLciBinding) this.papByName.get(aLciId);
		if ((binding != null) && binding.getSap().isManaged())
		{
			addPap(
				binding.getClassificationContext().getInterfaceName(),
				binding);
			return (binding);
		} // if
		return (null);
	} // getPAP


	/*
	 * Add the PAP to the local PAP cache.
	 */
	private final void addPap(String aInterface, SapLciBinding aBinding)
	{
		synchronized (this.papMap)
		{
			// The list for an interface is created on its first binding.
			List list = (List) this.papMap.get(aInterface);
			if (list == null)
			{
				list = new ArrayList();
			} // if
			list.add(aBinding);
			this.papMap.put(aInterface, list);
		} // sync
		// Increase number of established user sessions
		this.incNumberUserSessionsEstablished();
	} // addPap


	/**
	 * Always returns an empty list.
	 */

	public List getPAPs(int aLciId)
	{
		return (Collections.EMPTY_LIST);
	} // getPAPs


	/**
	 * Returns a copy of the list of PAPs bound to the given interface.
	 * @param aInterface - the name of the Interface that is bound to the SAP.
	 * @return a list of SapLciBinding objects.
	 */

	public List getPAPs(String aInterface)
	{
		synchronized (this.papMap)
		{
			ArrayList list = (ArrayList) this.papMap.get(aInterface);
			if (list == null)
			{
				return (Collections.EMPTY_LIST);
			} // if
			// Returns a copy, so callers can iterate it without holding papMap.
			return ((ArrayList) list.clone());
		} // sync
	} // getPAPs


	public PluginEventPublisher getTrackingEventPublisher()
	{
		return trackingPublisher;
	}


	/**
	 * Returns the IP address of the router
	 */

	public String getRouterIp()
	{
		// Returns null when the session has no socket.
		Socket sock = ((TCPSession) channel.getSession()).getSocket();
		if (sock != null)
		{
			return (sock.getInetAddress().getHostAddress());
		} // if
		return (null);
	} // getRouterIp


	/**
	 * Returns the local IP address of the connection to the router
	 */

	public String getLocalIp()
	{
		Socket sock = ((TCPSession) channel.getSession()).getSocket();
		if (sock != null)
		{
			return (sock.getLocalAddress().getHostAddress());
		} // if
		return (null);
	} // getLocalIp


	/**
	 * Returns an empty string.
	 */

	public String getTransportRouter()
	{
		return "";
	} // getTransportRouter


	public void setNasIp(String aIpAddress)
	{
		// do nothing
	} // setNasIp


	public InetAddress getNasIp()
	{
		return (null);
	} // getNasIp


	/**
	 * Not supported.
	 */

	public void addSession(RouterStateHolder aSessionState)
	{
		// no support
	} // addSession


	/**
	 * Not supported.
	 */

	public void removeSession(RouterStateHolder aSession)
	{
		// no support
	} // removeSession


	public boolean requestServiceSessionRecovery(UserSession anXSession)
	{
		return (true); // no support
	} // requestServiceSessionRecovery


	/*
	 * The following methods return monitored values for the MIB.
	 */
	public String getClassName()
	{
		return ("JunosRouterDriver");
	} // getClassName


	public int getUpTime()
	{
		// Milliseconds divided by 10 gives hundredths of a second: one hour, 3600000 ms, reports
		// 360000. An int holds about 248 days at this resolution.
		return (int) ((System.currentTimeMillis() - startTime) / 10L);
	} // getUpTime


	public int getNumOfNotification()
	{
		return (numNotifications);
	} // getNumOfNotification


	public int getNumOfInterfaceAdded()
	{
		return (numAddNotifications);
	} // getNumOfInterfaceAdded


	public int getNumOfInterfaceChanged()
	{
		return (numChgNotifications);
	} // getNumOfInterfaceChanged


	public int getNumOfInterfaceDeleted()
	{
		return (numDelNotifications);
	} // getNumOfInterfaceDeleted


	public int getNumOfProvisioningAttempt()
	{
		return (numProvisioningAttempts);
	} // getNumOfProvisioningAttempt


	public int getNumOfProvisioningAttemptFailed()
	{
		return (numProvisioningFailed);
	} // getNumOfProvisioningAttemptFailed


	public List getManagedInterfaces()
	{
		return transactionManager.getStateManager().getEntries();
	} //getManagedInterfaces

	public int getNumOfPAPs()
	{
		synchronized (papMap)
		{
			return (papMap.size());
		} // sync
	} // getNumOfPAPs


	/**
	 * Sends a close-connection with the given redirect address.
	 * @param aMessage
	 *            - the message.
	 * @param aRedirect
	 *            - the redirect address.
	 */

	public void redirect(String aMessage, String aRedirect)
	{
		this.sendCloseConnection(
			aMessage,
			aRedirect);
	} // redirect


	/**
	 * Installs the policies of the given SAP on the router and stores its
	 * interface session.
	 */

	public void provisionObjects(ServiceActivationPoint aSap, RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Start new assignment, downloads the policies to the router
		JunosAssignmentContext prvCtx =
			new JunosAssignmentContext(this.transactionManager, aSap);
		InterfaceSession intfSession = null;
		ProvisioningSet prvSet = null;
		try
		{
			intfSession = aSap.getInterfaceSession();
			prvSet =
				Main.getPolicyEngine().getProvisioningSet(
					aSap,
					this,
					prvCtx);
			// Without policies nothing is installed or stored. Otherwise the set is put into the
			// interface session before installing, so the opaque state stored below includes it.
			if (prvSet == null)
			{
				return;
			} // if
			// Before the policies are installed, update the data in the
			// interface session
			intfSession.setProvisioningSet(prvSet);
		} // try
		catch (Exception ex)
		{
			// Abort the assignment
			if (prvCtx != null)
			{
				if (prvCtx.isStarted())
				{
					prvCtx.terminateAssignment();
					this.transactionManager.abortTransaction(
						prvCtx.getInstallationContext(),
						ex);
				} // if
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to create provisioning set due to " + ex, ex);
			}
			RouterException rex =
				new RouterException(
					"Failed to create provisioning set due to " + ex,
					5);
			rex.initCause(ex);
			throw rex;
		} // catch
		// Apply provisioning set to the router
		if (prvCtx.isStarted())
		{
			try
			{
				prvCtx.install((JunosProvisioningSet) prvSet);
			} catch (RouterException ex)
			{
				// Abort the assignment
				if (prvCtx != null)
				{
					if (prvCtx.isStarted())
					{
						prvCtx.terminateAssignment();
						this.transactionManager.abortTransaction(
							prvCtx.getInstallationContext(),
							ex);
					} // if
				} // if
				if (infoLog.isActive())
				{
					infoLog.println(
						"Failed to install provisioningset due to " + ex, ex);
				}
				// On every failure the interface session's provisioning set is reset to null.
				intfSession.setProvisioningSet(null);
				throw ex;
			} // catch
			// Store the interface session
			byte[] opaque = intfSession.getOpaqueState();
			try
			{
				if (infoLog.isActive())
				{
					infoLog.println(
						"Storing session:" + intfSession.getInterfaceName());
				} // if
				intfSession.setStateHandle(
					this.sessionStateStore.createSession(opaque));
			} // try
			catch (RouterException ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				intfSession.setProvisioningSet(null);
				throw ex;
			}
			catch (SessionStoreException2 ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				this.shutdownDriver(ex.getMessage());
				throw new RouterException(ex.getMessage());
			}
			catch (RuntimeException ex)
			{
				// Could not store the session
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
				this.shutdownDriver(ex.getMessage());
				throw new RouterException(ex.getMessage());
			}
			// Finish transaction
			try
			{
				this.transactionManager.finishTransaction(
					prvCtx.getInstallationContext(),
					false);
			} // try
			catch (RouterException xx)
			{
				// Failed to install state, remove session
				try
				{
					this.sessionStateStore.removeSession(intfSession.getStateHandle());
				} catch (RouterException ex)
				{
					errorLog.println(
						"After failed to install objects on router, failed to remove session from session store "
							+ ex.getMessage());
				}
				catch (SessionStoreException2 ex)
				{
					errorLog.println(
						"After failed to install objects on router, failed to remove session from session store "
							+ ex.getMessage());
					shutdownDriver(ex.getMessage());
					throw new RouterException(ex.getMessage());
				}
				intfSession.setProvisioningSet(null);
				throw xx;
			} // catch
		} // if
		else
		{
			throw new AssertionError("ProvisioningCtx has not started");
		} // else
	} // provisionObjects


	/**
	 * Reinstalls the policies of the given SAP on the router if they have
	 * changed.
	 */

	public void updateProvisioningObjects(ServiceActivationPoint aSap, RouterSettings settings)
		throws RouterException
	{
		// Check if a configuration check is in progress
		if (configCheckInProgress)
		{
			RouterException exception =
				new RouterException(
					"Configuration checking still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Cannot accept a request if a state synchronization is still in
		// progress
		if (isStateSyncInProgress())
		{
			RouterException exception =
				new RouterException(
					"State synchronization still in progress",
					true);
			exception.setErrorCode(9);
			throw exception;
		} // if
		// Start new assignment, downloads the policies to the router
		JunosAssignmentContext prvCtx =
			new JunosAssignmentContext(this.transactionManager, aSap);
		InterfaceSession intfSession = null;
		ProvisioningSet prvSet = null;
		PolicyManager policyEngine =
			Main.getPolicyEngine();
		try
		{
			// Check if the policies have changed
			prvSet =
				policyEngine.getProvisioningSet(
					aSap,
					this,
					new PolicySimProvisioningContext());
			// No policies any more: a SAP that had some loses its user sessions and provisioning,
			// while a SAP that never had any is left as it is.
			if (prvSet == null)
			{
				syncLog.println(
					"Policies are not available for the requested interface.");
				if (aSap.getDefaultProvisioningSet() != null)
				{
					// Not available anymore, remove user sessions and SAP
					removeUserSessions(aSap.getICC().getInterfaceName());
					removeSapProvisioning(aSap, settings);
				} // if
				return;
			} // if
			// Equal sets mean nothing to do. A SAP without a current set always proceeds.
			if ((aSap.getDefaultProvisioningSet() != null)
				&& ((Object) prvSet).equals(aSap.getDefaultProvisioningSet()))
			{
				// Don't attempt an assignment
				infoLog.println(
					"Policies have not changed");
				return;
			} // if
			infoLog.println(
				"Policies have changed - apply changes to the router");
		} // try
		catch (SSG_Exception ex)
		{
			throw new RouterException(
				"Failed to create provisioning set due to " + ex,
				5,
				ex);
		} // catch
		// Cache the installed provisioning set before updating the router
		// configuration and the state store
		JunosProvisioningSet oldPrvSet =
			(JunosProvisioningSet) aSap.getDefaultProvisioningSet();
		try
		{ // Start a new assignment
		// Computed again with the real context, which starts the assignment.
		prvSet =
			policyEngine.getProvisioningSet(
				aSap,
				this,
				prvCtx);
		// Remove the old policies
		if (oldPrvSet != null)
		{
			for (Iterator i = oldPrvSet.getRoles().iterator(); i.hasNext();)
			{
				Role role = (Role) i.next();
				StateHandler handler =
					this.transactionManager.getStateManager().getRoleProcessor(role);
				List provisioningObjects =
					oldPrvSet.getProvisioningObjectsforRole(role);
				try
				{
					handler.remove(
						provisioningObjects,
						prvCtx.getInstallationContext());
				} catch (Exception e)
				{
					errorLog.println(
						"Error while removing objs: " + provisioningObjects);
					errorLog.println(e.getMessage());
				} // catch
			} // for
		} // if
		} // try
		catch (Exception ex)
		{
			if (prvCtx.isStarted())
			{
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
			} // if
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to create provisioning set due to " + ex, ex);
			} // if
			throw new RouterException(
				"Failed to create provisioning set due to " + ex,
				5,
				ex);
		} // catch
		// Exactly one flag is set below, and the rollback after a failed finish depends on it.
		// storing removes the new record, updating rewrites the old set, and uninstalling restores
		// the removed record under its old handle.
		boolean storing = false, updating = false, uninstalling = false;
		byte[] opaque = null;
		RouterSerializable oldState = null;
		try
		{
			// if the new provisioning set is null, uninstall, else install
			if (prvSet != null)
			{
				intfSession = aSap.getInterfaceSession();
				if (intfSession.getProvisioningSet() != null)
				{
					updating = true;
					// Before the policies are installed, update the data in the
					// interface state store
					intfSession.setProvisioningSet(prvSet);
					RouterSerializable state = intfSession.getStateHandle();
					opaque = intfSession.getOpaqueState();
					// In the updating case the store is written before installing, so an install
					// failure rewrites it with the old set.
					this.sessionStateStore.updateSession(state, opaque);
					try
					{
						prvCtx.install((JunosProvisioningSet) prvSet);
					} catch (RouterException ex)
					{
						if (intfSession != null)
						{
							//roll back the session store for the interface session.
							intfSession.setProvisioningSet(oldPrvSet);
							try
							{
								sessionStateStore.updateSession(intfSession.getStateHandle(),
																(intfSession.getOpaqueState()));
							} // try
							catch (RouterException ex1)
							{
								errorLog.println(
									"Failed to roll back for session store " + ex1);
							} // catch
							catch (SessionStoreException2 ex2)
							{
								this.shutdownDriver(ex2.getMessage());
								throw new RouterException(ex2.getMessage());
							} // catch

						} // if
						// Abort the assignment
						if (prvCtx.isStarted())
						{
							prvCtx.terminateAssignment();
							this.transactionManager.abortTransaction(
								prvCtx.getInstallationContext(),
								ex);
						} // if
						if (infoLog.isActive())
						{
							infoLog.println(
								"Failed to install provisioningset due to "
									+ ex,
								ex);
						}
						throw ex;
					} // catch
				} // if
				else
				{ // create
					storing = true;
					intfSession.setProvisioningSet(prvSet);
					prvCtx.install((JunosProvisioningSet) prvSet);
					opaque = intfSession.getOpaqueState();
					intfSession.setStateHandle(
						this.sessionStateStore.createSession(opaque));
				} // else
			} // if
			else
			{ // uninstall
				// The store record is removed and the SAP loses its interface session. oldState is
				// kept for the rollback.
				uninstalling = true;
				intfSession = aSap.getInterfaceSession();
				//cache remaining data
				oldState = intfSession.getStateHandle();
				//clear states
				intfSession.setProvisioningSet(null);
				this.sessionStateStore.removeSession(oldState);
				aSap.setInterfaceSession(null);
				intfSession.setStateHandle(null);
			} //else
		} // try
		catch (RouterException ex0)
		{
			if (intfSession != null)
			{
				intfSession.setProvisioningSet(
					oldPrvSet);
			} // if
			// Abort the assignment
			if (prvCtx.isStarted())
			{
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex0);
			} // if
			throw ex0;
		} // catch
		catch (RuntimeException ex1)
		{
			if (prvCtx.isStarted())
			{
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex1);
			} // if
			this.shutdownDriver(ex1.getMessage());
			throw new RouterException(ex1.getMessage());
		}
		catch (SessionStoreException2 ex)
		{
			if (intfSession != null)
			{
				intfSession.setProvisioningSet(oldPrvSet);
			} // if
			if (prvCtx.isStarted())
			{
				prvCtx.terminateAssignment();
				this.transactionManager.abortTransaction(
					prvCtx.getInstallationContext(),
					ex);
			} // if
			this.shutdownDriver(ex.getMessage());
			throw new RouterException(ex.getMessage());
		}
		// Finish transaction
		try
		{
			if (prvCtx.isStarted())
			{
				this.transactionManager.finishTransaction(
					prvCtx.getInstallationContext(),
					false);
			} // if
			else
			{
				throw new AssertionError("ProvisioningCtx has not started");
			} // else
		} // try
		catch (RouterException xx)
		{
			// Roll back to the old provisioning set and roll back the session
			// store depending on the operation.
			if (intfSession != null)
			{
				intfSession.setProvisioningSet(oldPrvSet);
				try
				{
					if (storing) // remove as it failed to install
					{
						this.sessionStateStore.removeSession(intfSession.getStateHandle());
						intfSession.setStateHandle(null);
					} // if
					else if (updating) // back to old provisioning set
					{
						this.sessionStateStore.updateSession(
							intfSession.getStateHandle(),
							intfSession.getOpaqueState());
					} // else if
					else if (uninstalling) // recover the removed session
					{
						this.sessionStateStore.storeSession(oldState, intfSession.getOpaqueState());
						intfSession.setStateHandle(oldState);
						aSap.setInterfaceSession(intfSession);
					} // else if
				} // try
				catch (RouterException ex1)
				{
					errorLog.println(
						"Failed to roll back for session store " + ex1);
				} // catch
				catch (SessionStoreException2 ex)
				{
					this.shutdownDriver(ex.getMessage());
					throw new RouterException(ex.getMessage());
				} // catch				
			} // if
			throw xx;
		} // catch
		// A new interface session was stored: log the interface in
		if (storing)
		{
			// A first-time store means the interface had no login yet. It is logged in, and its
			// binding list replaces any previous one.
			String iccName = aSap.getICC().getInterfaceName();
			SapLciBinding binding =
				new SapLciBinding(
					aSap,
					new InterfaceUser(iccName));
			List list = new ArrayList();
			LoginRequest loginRequest = null;
			loginRequest = new IntfUserSession(binding);
			try
			{
				if (loginRequest.checkPap(binding))
				{ // Login was successful
					list.add(binding);
					synchronized (papMap)
					{
						papMap.put(iccName, list);
					} // sync
					// Increase number of established user sessions
					this.incNumberUserSessionsEstablished();
				} // if
			} // try
			catch (SessionException ex)
			{
				syncLog.println(
					"Interface Login failed during interface update: " + ex);
			} // catch
		} // if
	} // updateProvisioningObjects


	/*
	 * Called when an external module requires a login. Performs a PAP check
	 * and adds the binding to the established PAPs on success.
	 */

	public boolean loginExternal(
		SubscriberInfo lci,
		ServiceActivationPoint sap,
		PapAwareLogin papChecker)
		throws SessionException
	{
		if (infoLog.isActive())
		{
			infoLog.println(
				"Performing external login request for LCI "
					+ lci
					+ " and PAP "
					+ sap);
		} // if
		SapLciBinding binding = new SapLciBinding(sap, lci);
		try{
			papChecker.setPap(binding);
			// The binding is recorded through addPap only after the PAP check passes. A
			// SessionException propagates and nothing is recorded.
			if (papChecker.checkPap(binding) == false)
			{
				return (false);
			}
			// Add the PAP to our list of established PAPs
			addPap(sap.getInterfaceName(), binding);
			return (true);
		}finally{
			if (infoLog.isActive())
			{
				infoLog.println("Finished external login");
			}
		}
	} // loginExternal


	/*
	 * Replaces the configuration of the void router setting group on the
	 * router with the given configuration operations.
	 */

	public void provision(Iterator interfaceConfig, RouterSettings settings) throws RouterException
	{
		// All operations go under the void router setting group and are sent with "replace".
		Document doc = this.routerConnection.newRpcDocument();
		Element netopeerConf =
			JunoScriptHandler.createElementFor(
				doc,
				"groups#"
					+ driverManager.getVoidRouterSetting());
		while (interfaceConfig.hasNext())
		{
			ConfigOperation config = (ConfigOperation) interfaceConfig.next();
			netopeerConf.appendChild(config.toXml(doc));
		} // while
		// Store the provisioning data in the router
		Element configuration = doc.createElement("configuration");
		// With no operations, an empty configuration element is sent.
		if (netopeerConf.hasChildNodes())
		{
			configuration.appendChild(netopeerConf);
		}
		// Every call counts as one provisioning attempt.
		numProvisioningAttempts++;
		routerConnection.provisionObject(
			configuration,
			settings,
			"replace");
	} // provision


	/*
	 * Sends an operational request to the router.
	 */

	public void sendOperational(ConfigOperation ope)
		throws RouterException
	{
		Document doc = routerConnection.newRpcDocument();
		Element element = ope.toXml(doc);
		// The operation is appended under the document's first child.
		doc.getFirstChild().appendChild(element);
		routerConnection.clearStatefulFlows(doc);
	} // sendOperational


	public void sendCommitCheck()
		throws RouterException
	{
		try
		{
			this.routerConnection.commitCheck();
		} catch (IOException ex)
		{
			throw new RouterException(
				"Exception while sending commit check: " + ex,
				6,
				ex);
		} catch (SAXException ex)
		{
			throw new RouterException(
				"Exception while parsing the response: " + ex,
				6,
				ex);
		}
	} // sendCommitCheck


	public void sendCommit()
		throws RouterException
	{
		try
		{
			this.routerConnection.commit();
		} catch (IOException ex)
		{
			throw new RouterException(
				"Exception while sending commit",
				6,
				ex);
		} catch (SAXException ex)
		{
			throw new RouterException(
				"Exception while sending commit",
				6,
				ex);
		}
	} // sendCommit


	public void sendAbort()
	{
		// Every abort counts as a failed provisioning attempt. A failed discard shuts down the
		// driver.
		numProvisioningFailed++;
		try
		{
			this.routerConnection.discardChanges();
		} catch (Exception ex)
		{
			shutdownDriver("failed in rollback");
		}
	} // sendAbort


	public void updateSessionStoreConfig(Properties properties) {
		this.sessionStateStore.configureStore(properties);		
		infoLog.println("updated session store configuration");
	}
	
	
	JunoScriptHandler getRouterConnection()
	{
		return (routerConnection);
	} // getRouterConnection


	public void toXML(SAEObjectXMLHelper helper)
	{
		Map map = new HashMap();
		map.put("Router name", getRouterName());
		map.put("Router type", getRouterType());
		map.put("Router IP", getRouterIp());
		map.put("Local IP", getLocalIp());
		map.put("TransportRouter", getTransportRouter());
		map.put("Router version", getRouterVersion());
		map.put("Start time", new Date(startTime).toString());
		map.put("Number of notifications", new Integer(getNumOfNotification()));
		map.put("Number of pocessed added", new Integer(getNumOfInterfaceAdded()));
		map.put("Number of processed changed", new Integer(getNumOfInterfaceChanged()));
		map.put("Number of processed deleted", new Integer(getNumOfInterfaceDeleted()));
		map.put("Number of provisioning attempt", new Integer(getNumOfProvisioningAttempt()));
		map.put("Number of provisioning attempt failed", new Integer(getNumOfProvisioningAttemptFailed()));
		map.put("Class name", getClassName());
		map.put("Checking configuration", configCheckInProgress ? "yes" : "no");
		LinkedList queue = this.jobQueue;
		int queueSize = 0;
		if (queue != null)
		{
			queueSize = queue.size();
		} // if
		map.put("Job queue size", new Integer(queueSize));
		map.put("Number of SAP", new Integer(sapMap.size()));
		map.put("Number of PAP", new Integer(papMap.size()));
		helper.addSAEObject("Router Driver", map);
		if (transactionManager != null)
		{
			transactionManager.appendStatus(helper);
		} // if
		if (stateSynchronizer != null)
		{
			stateSynchronizer.toXML(helper);
		} // if
	} // toXML


	public Date getStartTime()
	{
		return new Date(startTime);
	} // getStartTime


	public int getNumOfIntfs()
	{
		return sapMap.size();
	} // getNumOfIntfs


	public synchronized CommandChannel getCommandChannel()
	{
		// Created once, lazily, under the driver lock.
		if (commandChannel == null)
		{
			commandChannel = new JunosCommandChannel(this);
		} // if
		return commandChannel;
	} // getCommandChannel


	public Document[] pushCommand(String aCommand, int aTimeout) throws RouterException
	{
		JunosInstallationContext transaction;
		try
		{
			transaction = transactionManager.newTransaction();
		} catch (InterruptedException ex)
		{
			RouterException rex =
				new RouterException(
					"Could not start transaction");
			rex.initCause(ex);
			throw rex;
		} // catch
		// The command runs inside a transaction, which is finished on success and aborted on a
		// RouterException.
		try
		{
			Document[] documents = routerConnection.pushCommands(aCommand, aTimeout);
			transactionManager.finishTransaction(transaction, true);
			return documents;
		} catch (RouterException ex)
		{
			transactionManager.abortTransaction(transaction, ex);
			throw ex;
		} // catch
	} // pushCommand


	public int getJobQueueSize()
	{
		int size = 0;
		if (jobQueue != null)
		{
			size = jobQueue.size();
		} // if
		return size;
	} // getJobQueueSize


	public int getNumberOfSAP()
	{
		return sapMap.size();
	} // getNumberOfSAP


	public int getNumberOfPAP()
	{
		return papMap.size();
	} // getNumberOfPAP


	public TransactionManager getTransactionManager()
	{
		return transactionManager;
	} // getTransactionManager


	public StateSynchronizer getStateSynchronizer()
	{
		return stateSynchronizer;
	} // getStateSynchronizer


	private final void shutdownOnSnmp()
	{
		shutdownDriver("SNMP request");
	} // shutdownOnSnmp


	public synchronized void incAddNotificationHandleTime(int aMillis)
	{
		addHandleTime += aMillis;
	}


	public synchronized void incChgNotificationHandleTime(int aMillis)
	{
		chgHandleTime += aMillis;
	}


	public synchronized void incDelNotificationHandleTime(int aMillis)
	{
		delHandleTime += aMillis;
	}


	public synchronized void incJobQueueTime(int aMillis)
	{
		jobQueueTime += aMillis;
	}


	public synchronized void incNumberUserSessionsEstablished()
	{
		numSessionsEstablished++;
	}


	public synchronized void incNumberUserSessionsRemoved()
	{
		numSessionsRemoved++;
	}


	// true while the state synchronizer exists and has not completed
	protected synchronized boolean isStateSyncInProgress()
	{
		// False before the synchronizer exists, that is, before the event handler starts
		// synchronizing.
		boolean inProgress = false;
		if ((stateSynchronizer != null) && !stateSynchronizer.isComplete())
		{
			inProgress = true;
		} // if
		return inProgress;
	} // isStateSyncInProgress


	public int getInterimAccountingMode()
	{
		return 1;
	}


	public String getSyslogFile()
	{
		return syslogFile;
	}


	public String getSyslogMatch()
	{
		return syslogMatch;
	}


	public boolean isLSPSupported()
	{
		return lspSupported;
	}


	public boolean isLSPTrackingEnabled()
	{
		return lspTrackingEnabled;
	}


	public boolean isOperational()
	{
		return !shuttingDown;
	}


	public boolean isNewSessionPreferred()
	{
		return false;
	}


	public void sessionDiscarded(SapLciBinding aBinding)
	{
	}


	public AuthPluginEventPublisher getAuthEventPublisher()
	{
		return authPublisher;
	}


	// Constructor is package local.

	JunosRouterDriver(
		JunosDriverManager aManager,
		Channel aChannel,
		short aKeepAliveInterval,
		int aMsgTimeout,
		String aRouterName,
		String aRouterVersion,
		String anNasIp,
		short aTransactionBatchSize,
		int aTransactionBatchTime,
		boolean commitCheckRequested,
		String aDesiredVersion,
		String aSyslogFile,
		String aSyslogMatch,
		boolean aLspTrackingEnabled,
		SessionStore sessionStore)
		throws BEEPException, JunosVersion.VersionException
	{
		// Runs first because the maps, parser and flags must exist before the timer and dispatcher
		// threads created below read them.
		initFields();
		if (aManager == null)
		{
			throw new AssertionError("aManager null");
		} // if
		if (aChannel == null)
		{
			throw new AssertionError("aChannel null");
		} // if
		if (aRouterName == null)
		{
			throw new AssertionError("aRouterName null");
		} // if
		if (aKeepAliveInterval <= 0)
		{
			throw new AssertionError("aKeepAliveInterval <= 0");
		} // if
		if (aMsgTimeout <= 0)
		{
			throw new AssertionError("aMsgTimeout <= 0");
		} // if
		if (aTransactionBatchSize <= 0)
		{
			throw new AssertionError("aTransBatch <= 0");
		} // if
		if (aTransactionBatchTime <= 0)
		{
			throw new AssertionError("aTransBatchTime <= 0");
		} // if
		// Assign parameters
		driverManager = aManager;
		channel = aChannel;
		keepAliveInterval = aKeepAliveInterval;
		// routerAddress is trimmed; the log name below uses aRouterName as given.
		routerAddress = aRouterName.trim();
		routerVersion = new JunosVersion(aRouterVersion);
		transBatchSize = aTransactionBatchSize;
		transBatchTime = aTransactionBatchTime;
		desiredVersion = new JunosVersion(aDesiredVersion);
		msgTimeout = aMsgTimeout;
		lspTrackingEnabled = aLspTrackingEnabled;
		// all logs are prefixed with the string JunosRouterDriver
		String logName = "JunosRouterDriver" + '-' + aRouterName;
		// Construct our logging objects
		infoLog =
			LogWriter.getLogWriter(
				logName,
				(byte) 10);
		debugLog =
			LogWriter.getLogWriter(
				logName,
				(byte) 9);
		syncLog =
			LogWriter.getLogWriter(
				logName,
				(byte) 20);
		errorLog =
			LogWriter.getLogWriter(
				logName,
				(byte) 50);
		infoLog.println(
			"Constructing router driver for router " + aRouterName);
		// Check if LSP is supported
		boolean lspSupport = false;
		try
		{
			// LSP support needs a router version of at least 9.1. A comparison failure disables
			// it.
			if (routerVersion.compareToVersion(MIN_SYSLOG_CHANNEL_VERSION) >= 0)
			{
				lspSupport = true;
			} // if
		} // try
		catch (JunosVersion.VersionException ex)
		{
			errorLog.println(
				"Internal error with JUNOS_SYSLOGCH_MIN_VER, LSP disabled");
		} // catch
		lspSupported = lspSupport;
		// Store syslog settings
		syslogFile = aSyslogFile;
		syslogMatch = aSyslogMatch;
		// Set NAS IP Address to null if it is null or blank
		if (anNasIp == null)
		{
			// A null or blank NAS IP both end up as null.
			nasIpAddress = null;
		} // if
		else if (anNasIp.trim().length() == 0)
		{
			nasIpAddress = null;
		} // else if
		else
		{
			nasIpAddress = anNasIp;
		} // else
		// Construct a session store for this driver
		sessionStateStore = new JunosSessionManager(
				driverManager.getNullRouterSetting(),
				sessionStore
				);
		// Construct a router connection
		routerConnection =
			new JunoScriptHandler(
				this,
				channel.getSession(),
				msgTimeout,
				driverManager.getVoidRouterSetting(),
				driverManager.getNullRouterSetting());

		try
		{
			// Construct transaction manager (with commit check enabled or not)
			transactionManager =
				new TransactionManager(
					this,
					PolicyRegistryFactory.getInstance().getTranslationRegistry(
						this),
					transBatchSize,
					transBatchTime,
					commitCheckRequested);
			// The dispatcher starts transBatchSize worker threads at once, so transBatchSize must
			// be assigned before this point.
			interfaceDispatcher = new InterfaceDispatcher();
		} catch (SMCException e1)
		{
			// SMCException is wrapped in an unchecked exception.
			throw new RuntimeException(e1);
		} // catch
		// Start keep alive timer
		keepAliveTimer = new KeepAliveTimer();
		jobQueue = new LinkedList();
		// Created but not started; applyConfiguration starts it.
		eventHandler = new EventHandlerThread(this);
		trackingPublisher =
			new TrackingPluginEventPublisher(PluginManager.getInstance());
		if (trackingPublisher == null)
		{
			infoLog.println(
				"Event Published is null in constructor");
		} // if
		// Read plug-ins from LDAP and register them
		ServiceDataManager dataManager = null;
		dataManager =
			(ServiceDataManager) Main.theComponentRegistry.get(
				"ServiceDataSource.component");
		try
		{
			List plugins = dataManager.getTrackingPlugins(this.getRouterName());
			if (plugins != null)
			{
				if (!plugins.isEmpty())
				{
					for (Iterator j = plugins.iterator(); j.hasNext();)
					{
						String name = (String) j.next();
						this.trackingPublisher.register(name);
					} // for
				} // if
			} // if
		} // try
		catch (DataManagerException ex2)
		{
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to get interface tracking plug-ins from ldap: ["
						+ ex2.getMessage()
						+ "] for the router "
						+ logName
						+ ". "
						+ "Could not register the plug-ins.");
			} // if
		} // catch
		authPublisher =
			new AuthPluginEventPublisher(PluginManager.getInstance());
		try
		{
			List plugins = dataManager.getAuthPlugins(this.getRouterName());
			// With no auth plugins in the directory, the list falls back to the "Vr.auth.plugins"
			// system property.
			if ((plugins == null) || plugins.isEmpty())
			{
				plugins =
					Util.readDelimitedProperty(
						"Vr.auth.plugins",
						Main.theSystemProperties);
			} // if
			if (plugins != null)
			{
				if (!plugins.isEmpty())
				{
					for (Iterator j = plugins.iterator(); j.hasNext();)
					{
						String name = (String) j.next();
						this.authPublisher.register(name);
					} // for
				} // if
			} // if
		} // try
		catch (DataManagerException ex2)
		{
			if (infoLog.isActive())
			{
				infoLog.println(
					"Failed to get interface tracking plug-ins from ldap: ["
						+ ex2.getMessage()
						+ "] for the router "
						+ logName
						+ ". "
						+ "Could not register the plug-ins.");
			} // if
		} // catch
		// Save start time
		startTime = System.currentTimeMillis();
		// Send router connection up notification
		SspSM.getInstance().sendRouterConnectionUpNotify(
			this.getRouterName());
		// Register agent
		mipAgent = new MipAgent();
		syncLog.println(
			"Router driver created");
	} // JunosRouterDriver


	private void initFields()
	{
		messageParser = new BeepMessageParser();
		papMap = new HashMap();
		this.papByName = new HashMap();
		sapMap = new HashMap();
		shuttingDown = false;
		configCheckInProgress = false;
		startTime = 0L;
		numNotifications = 0;
		numProvisioningAttempts = 0;
		numProvisioningFailed = 0;
		numAddNotifications = 0;
		numChgNotifications = 0;
		numDelNotifications = 0;
		addHandleTime = 0;
		chgHandleTime = 0;
		delHandleTime = 0;
		jobQueueTime = 0;
		numJobsAdded = 0;
		numJobsRemoved = 0;
		numSessionsEstablished = 0;
		numSessionsRemoved = 0;
		this.configuration = null;
		this.shutdownHandled = false;
	} // initFields


	private class KeepAliveTimer
		extends Thread
	{

		private long lastActivityTime;

		private long timeoutMillis;

		private boolean interrupted;

		public void run()
		{
			long currentTime;
			long waitTime;
			infoLog.println(
				"Starting timer");
			// Whenever the timer is reset, the lastActivityTime is updated
			synchronized (this)
			{
				try
				{
					while (!shuttingDown)
					{
						currentTime = System.currentTimeMillis();
						// The remaining wait is always positive here, because the expiry case
						// breaks first; wait(0) would block with no timeout at all.
						if (currentTime >= (lastActivityTime + timeoutMillis))
						{
							// Timer expired
							break;
						}
						// Example: with a 30 s interval, last activity at 100000 and now 110000,
						// the timer waits 20000 ms. A reset during that wait moves the deadline,
						// and the loop recomputes it on wakeup.
						waitTime = lastActivityTime + timeoutMillis - currentTime;
						// wait releases the timer's monitor, so resetTimer, which synchronizes on
						// the timer, can update lastActivityTime in the meantime.
						wait(waitTime);
					}
				} //try
				catch (InterruptedException ex)
				{
					// this is normal in case the driver shuts down.
					interrupted = true;
				} // catch
			} //synchronized
			// A shutdown path interrupts the timer, which sets interrupted. Only a real timeout,
			// or an exit while not shutting down, runs the failure handling.
			if (!isShuttingDown() && !interrupted)
			{
				onKeepAliveFailure();
			} // if
			infoLog.println(
				"Terminating timer");
		} // run


		/*
		 * Called whenever a message is received from the router.
		 */
		synchronized void resetTimer()
		{
			lastActivityTime = System.currentTimeMillis();
		} // resetTimer


		private final void initFields()
		{
			lastActivityTime = System.currentTimeMillis();
			// short times int: 30 s gives 30000 ms. The largest short, 32767, gives 32767000, so
			// the product cannot overflow.
			timeoutMillis = JunosRouterDriver.this.keepAliveInterval * 1000;
			interrupted = false;
		} // initFields


		KeepAliveTimer()
		{
			initFields();
			setName("KATimer-" + JunosRouterDriver.this.routerAddress);
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY + 1);
			// The thread starts in its own constructor, so the keep-alive deadline runs from
			// driver construction, before the event handler exists.
			start();
		} // KeepAliveTimer

	} // KeepAliveTimer


	/*
	 * A pool of worker threads, each of which takes one event from the queue
	 * of pending interface events and handles it.
	 */
	private class InterfaceDispatcher
	{

		private class DispatchWorker
			extends Thread
		{

			private volatile boolean stopRequested;

			public void run()
			{
				try
				{
					while (!stopRequested)
					{
						// Unload task and handle this task
						Map task = null;
						synchronized (pendingEvents)
						{
							// Interrupting a worker blocked here is how stopWorkers ends it,
							// through the InterruptedException caught at the end of run.
							while (pendingEvents.isEmpty())
							{
								pendingEvents.wait();
							} // while
							task = (Map) pendingEvents.removeFirst();
						} // sync
						// A task taken after a stop request is discarded rather than handled.
						if (stopRequested || (task == null) || task.isEmpty())
						{
							continue;
						} // if
						// Each task holds exactly one command/interface pair, as built by
						// enqueueEvent.
						String command =
							(String) task.keySet().iterator().next();
						Interface intf = (Interface) task.get(command);
						try
						{
							if ("added".equals(command))
							{
								try
								{
									addInterface(intf);
								} catch (SessionException ex)
								{
									syncLog.println(
										"Interface Login failed: " + ex);
								} // catch
							} //if
							else if ("changed".equals(command))
							{
								changeInterface(intf);
							} //else if
							else if ("deleted".equals(command))
							{
								// Interface is removed by name
								deleteInterface(intf.getName());
							} //else if
						} // try
						catch (RouterException ex)
						{
							// Event processing failure
							errorLog.println(
								"Exception while configuring interface "
									+ intf.getName()
									+ ": "
									+ ex);
						} // catch
						catch (RuntimeException ex)
						{
							errorLog.println(
								"Unexpected Exception while configuring interface "
									+ intf.getName(),
								ex);
						} // catch
					} // while
				} // try
				catch (InterruptedException ex)
				{
					// termination
				} // catch
			} // run


			private final void requestStop()
			{
				stopRequested = true;
			} // requestStop


			private final void initFields()
			{
				stopRequested = false;
			} // initFields


			private DispatchWorker()
			{
				initFields();
			} // DispatchWorker

		} // DispatchWorker


		private boolean running;

		private final DispatchWorker[] workers;

		private final LinkedList pendingEvents;


		private final void startWorkers()
		{
			// New Thread objects are created on every start because a finished thread cannot be
			// started again; resumeWorkers depends on this.
			synchronized (workers)
			{
				// Create and start workers
				for (int i = 0; i < workers.length; i++)
				{
					DispatchWorker worker = new DispatchWorker();
					worker.setName(
						"IntfHandler-" + JunosRouterDriver.this.routerAddress + '-' + i);
					worker.setPriority(Thread.NORM_PRIORITY + 1);
					worker.start();
					// Add worker to collection
					workers[i] = worker;
				} // for
			} // sync
		} // startWorkers


		void stopWorkers()
		{
			stopWorkers(false);
		} // stopWorkers


		void stopWorkers(boolean synchronous)
		{
			// running is set while the workers are stopped
			synchronized (this)
			{
				// running is true while the workers are stopped, so a second stop does nothing.
				// When synchronous is true, the caller blocks until every worker has exited.
				if (running)
				{
					return;
				} // if
				running = true;
			} // sync
			synchronized (workers)
			{
				// Request stop from worker threads
				for (int i = 0; i < workers.length; i++)
				{
					workers[i].requestStop();
					workers[i].interrupt();
				} // for
				if (synchronous)
				{
					// Wait for all workers to exit
					for (int i = 0; i < workers.length; i++)
					{
						try
						{
							workers[i].join();
						} catch (InterruptedException ignore)
						{
						} // catch
					} // for
				} // if
			} // sync
		} // stopWorkers


		void resumeWorkers()
		{
			synchronized (this)
			{
				// Restarts only when the workers were stopped. pendingEvents is never cleared, so
				// events queued during a stop are handled by the new workers.
				if (!running)
				{
					return;
				} // if
				running = false;
			} // sync
			startWorkers();
		} // resumeWorkers


		void enqueueEvent(String aCommand, Interface anIntf)
		{
			synchronized (pendingEvents)
			{
				// FIFO queue. notify wakes one waiting worker per event.
				pendingEvents.addLast(
					Collections.singletonMap(aCommand, anIntf));
				pendingEvents.notify();
			} // sync
		} // enqueueEvent


		private final void initFields()
		{
			running = false;
		} // initFields


		InterfaceDispatcher()
		{
			initFields();
			// The number of workers equals transBatchSize, which the constructor requires to be
			// positive.
			workers = new DispatchWorker[transBatchSize];
			pendingEvents = new LinkedList();
			startWorkers();
		} // InterfaceDispatcher

	} // InterfaceDispatcher


	private class MipAgent
		extends RouterDriverMIPOA
	{

		boolean useFailOverIp;

		private int failOverIpAddress;

		private short failOverPortNumber;


		public int addNotificationHandleTime()
		{
			// Handle times are kept in ms and reported in hundredths of a second: 2500 ms gives
			// 250. The other time getters below use the same units.
			return (addHandleTime / 10);
		} // addNotificationHandleTime


		public int chgNotificationHandleTime()
		{
			return (chgHandleTime / 10);
		} // chgNotificationHandleTime


		public String clientId()
		{
			return getRouterName();
		} // clientId


		public int delNotificationHandleTime()
		{
			return (delHandleTime / 10);
		} // delNotificationHandleTime


		public int driverType()
		{
			return 1;
		} // driverType


		public String failOverIP()
		{
			String addr = IpAddressUtil.getString(failOverIpAddress);
			if (addr == null)
			{
				return "0.0.0.0";
			} // if
			return addr;
		} // failOverIP


		public void failOverIP(String aIpAddress)
		{
			try
			{
				this.failOverIpAddress = IpAddressUtil.getInt(aIpAddress);
			} catch (NumberFormatException ex)
			{
				errorLog.println(
					"Attempt to set an invalid fail-over IP address "
						+ aIpAddress
						+ " from SNMP: "
						+ ex.getMessage()
						+ ", old address is not changed.");
			} // catch
		} // failOverIP


		public int failOverPort()
		{
			// The port is stored in a short. Masking gives 0 to 65535, so 65535, stored as -1,
			// reads back as 65535.
			return (failOverPortNumber & 0xffff);
		} // failOverPort


		public void failOverPort(int aPort)
		{
			// Rejects anything outside 0 to 65535, including negatives, because those set a high
			// bit. For example, 70000 is rejected.
			if ((aPort & 0xffff0000) != 0)
			{
				errorLog.println(
					"Attempt to set an invalid fail-over port "
						+ aPort
						+ " from SNMP, old port is not changed.");
				return;
			} // if
			this.failOverPortNumber = (short) aPort;
		} // failOverPort


		public int jobQueueAge()
		{
			if (jobQueue == null)
			{
				return 0;
			} // if
			// An empty queue reports age 0.
			try
			{
				// retrive the head of the job list
				return ((QueuedJob) jobQueue.getFirst()).ageMillis() / 10;
			} catch (NoSuchElementException ex)
			{
				// List was empty
				return 0;
			} // catch
		} // jobQueueAge


		public int jobQueueTime()
		{
			return (jobQueueTime / 10);
		} // jobQueueTime


		public int msgHandleTime()
		{
			if (routerConnection == null)
			{
				return (0);
			} // if
			return (routerConnection.getWaitedMillis() / 10);
		} // msgHandleTime


		public int numberAddNotificationRecv()
		{
			return (numAddNotifications);
		} // numberAddNotificationRecv


		public int numberChgNotificationRecv()
		{
			return (numChgNotifications);
		} // numberChgNotificationRecv


		public int numberDelNotificationRecv()
		{
			return (numDelNotifications);
		} // numberDelNotificationRecv


		public int numberJobsAdded()
		{
			return (numJobsAdded);
		} // numberJobsAdded


		public int numberJobsRemoved()
		{
			return (numJobsRemoved);
		} // numberJobsRemoved


		public int numberManagedInterfaces()
		{
			if (sapMap == null)
			{
				return 0;
			} // if
			return (sapMap.size());
		} // numberManagedInterfaces


		public int numberMsgErrors()
		{
			if (routerConnection == null)
			{
				return (0);
			} // if
			return (routerConnection.getErrorCount());
		} // numberMsgErrors


		public int numberMsgSent()
		{
			if (routerConnection == null)
			{
				return (0);
			} // if
			return (routerConnection.getSendErrors());
		} // numberMsgSent


		public int numberMsgTimeouts()
		{
			if (routerConnection == null)
			{
				return (0);
			} // if
			return (routerConnection.getTimeoutCount());
		} // numberMsgTimeouts


		public int numberUserSessionsEstablished()
		{
			return (numSessionsEstablished);
		} // numberUserSessionsEstablished


		public int numberUserSessionsRemoved()
		{
			return (numSessionsRemoved);
		} // numberUserSessionsRemoved


		public void shutdown(int aType)
		{
			// Types 1 and 2 both shut the driver down; any other value is ignored.
			if (aType == 1)
			{
				infoLog.println(
					"Received SNMP command to shutdown.");
				shutdownOnSnmp();
			} // if
			else if (aType == 2)
			{
				infoLog.println(
					"Received ADMIN command to shutdown.");
				shutdownOnSnmp();
			} // if
			// Ignore the request
			else
			{
				infoLog.println(
					"Ignore SNMP command to continue running (no action required).");
			} // else
		} // shutdown


		public int shutdown()
		{
			if (isShuttingDown())
			{
				return (1);
			} // if
			return (0);
		} // shutdown


		public int upTime()
		{
			return ((int) ((System.currentTimeMillis() - startTime) / 10L));
		} // upTime


		public int useFailOverIpPort()
		{
			if (useFailOverIp)
			{
				return (1);
			} // if
			return (0);
		} // useFailOverIpPort


		public void useFailOverIpPort(int aFlag)
		{
			// Only 0 and 1 are accepted.
			if (aFlag == 0)
			{
				useFailOverIp = false;
			} // if
			else if (aFlag == 1)
			{
				useFailOverIp = true;
			} // if
			else
			{
				errorLog.println(
					"Attempt to set an invalid useFailOverIpPort value "
						+ aFlag
						+ ", old setting is not changed.");
				return;
			} // else
		} // useFailOverIpPort


		public String getClassName()
		{
			return "RouterDriver";
		}


		public void unregister()
		{
			SspSM.getInstance().unregisterRouterDriver(this);
		} // unregister


		private final void initFields()
		{
			useFailOverIp = false;
			failOverIpAddress = 0;
			failOverPortNumber = 0;
		} // initFields


		MipAgent()
		{
			initFields();
			// Registered with SspSM on construction; unregister undoes the registration.
			SspSM.getInstance().registerRouterDriver(this);
		} // MipAgent

	} // MipAgent

} // JunosRouterDriver

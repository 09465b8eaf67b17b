package net.jalnero.smgt.sae.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * Performs a replay on the plug-ins' fail queues, followed by a replay of all
 * active users and services.
 */
class ReplayJob implements Runnable {
	private static final LogWriter log = LogWriter.getLogWriter("ReplayJob",
			(byte) 50);
	private static final LogWriter debugLog = LogWriter.getLogWriter(
			"ReplayJob", (byte) 10);
	private PluginManager pluginManager;
	/**
	 * Volatile so that cancel() from another thread is seen by the loops in run().
	 */
	private volatile boolean stopRequested;

	void cancel() {
		stopRequested = true;
	}

	/**
	 * Implements Runnable
	 */
	public void run() {
		RemotePlugin rp;
		Iterator itr;

		if (debugLog.isActive()) {
			debugLog.println("Start ReplayJob");
		}
		/*
		 * Wait until user state is synced before we start replaying
		 */
		while (true) {
			// An interrupt does not end this wait. The loop exits only once user restoration has
			// completed.
			try {
				UserManager.getInstance().waitForUserRestorationComplete();
				break;
			} catch (InterruptedException ex) {
				/* keep waiting */
			}
		}

		/*
		 * Process plugins
		 */
		itr = pluginManager.drainPendingPlugins().iterator();
		// Fail queues are replayed before any user or service state. This loop does not check
		// stopRequested.
		while (itr.hasNext()) {
			rp = (RemotePlugin) itr.next();
			if (rp.memFailQueue != null) {
				rp.memFailQueue.reset();
			}
		}

		/*
		 * Initiate delta replay to active users.
		 */
		itr = UserManager.getInstance().getAllActiveUsers().iterator();
		// Cancellation is checked between users and between sessions. A user's sync start is
		// published before those of its sessions.
		while (itr.hasNext() && (stopRequested == false)) {
			UserSession us;
			Iterator itr2;
			us = (UserSession) itr.next();
			us.publishSyncStart();
			itr2 = us.getAllSessions().iterator();
			while (itr2.hasNext() && (stopRequested == false)) {
				ServiceSession ss = (ServiceSession) itr2.next();
				ss.publishSyncStart();
			}
		}

		/*
		 * Initiate delta replay for services which are not connected to users.
		 */
		RouterRegistry rr = RouterRegistry.getInstance();
		Collection routers = new ArrayList();
		itr = rr.getRouterNames().iterator();
		while (itr.hasNext() && (stopRequested == false)) {
			String name = (String) itr.next();
			// The router is recorded before its SAPs are listed, so it still reaches finishSync if
			// its driver throws. Routers not reached before a cancel are left out.
			routers.add(name);
			try {
				Iterator itr2 = rr.getDriver(name).getAllSAPs().iterator();
				while ((itr2.hasNext()) && (stopRequested == false)) {
					ServiceActivationPoint sap = (ServiceActivationPoint) itr2
							.next();
					sap.publishSyncStart();
				}
			} catch (RouterDriverException rde) {
				/* should not happen, can be ignored */
			}
		}
		/*
		 * Ok, time to locally end the replay, everything has been sent to
		 * plug-in. Note, after this, we might get calls during the sync, so the
		 * end marks are actually end marks...there may be stuff coming after
		 * them.
		 */
		String[] sarr = new String[routers.size()];
		routers.toArray(sarr);
		// This runs even after cancel(), with only the routers visited so far.
		pluginManager.finishSync(sarr);
		if (debugLog.isActive()) {
			debugLog.println("End ReplayJob");
		}
		return;
	}

	private final void initState() {
		stopRequested = false;
	}

	/**
	 * Constructor
	 */
	ReplayJob(PluginManager pm) {
		initState();
		this.pluginManager = pm;
	}
}

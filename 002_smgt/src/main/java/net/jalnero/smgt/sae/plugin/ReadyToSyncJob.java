package net.jalnero.smgt.sae.plugin;

import java.util.Collection;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPlugin;

/**
 * Invokes the plug-in's readyToSync method.
 */
class ReadyToSyncJob implements Runnable {
	private static final LogWriter log = LogWriter.getLogWriter(
			"ReadyToSyncJob", (byte) 50);
	private static final LogWriter debugLog = LogWriter.getLogWriter(
			"ReadyToSyncJob", (byte) 9);
	private RemotePlugin remotePlugin;

	/**
	 * Constructor
	 */
	ReadyToSyncJob(RemotePlugin rp) {
		remotePlugin = rp;
	}

	/**
	 * Implements Runnable
	 */
	public void run() {

		// The job proceeds only while the fail queue is in the failed state. A plug-in without a
		// fail queue always proceeds.
		StateSyncPlugin stateSyncPlugin;
		Collection col;
		String[] routers;
		boolean canResend = false;

		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer("start readyToSync(").append(
					remotePlugin.name).append(')').toString());
		}
		/*
		 * Make sure plug-in link is in problem condition.
		 */
		if ((remotePlugin.memFailQueue != null)
				&& !remotePlugin.memFailQueue.isPaused()) {
			if (debugLog.isActive()) {
				debugLog.println("cancel: plug-in is not in fail state.");
			}
			return;
		}

		/*
		 * Try to acquire plug-in stub.
		 */
		stateSyncPlugin = remotePlugin.getStateSyncPlugin();

		/*
		 * If plug-in stub is not available, retry later. Otherwise the
		 * plug-in does not support state sync.
		 */
		if (stateSyncPlugin == null) {
			// No stub and no remote interface means the plug-in is unreachable, so try again
			// later. A remote interface without a stub means a read-only plug-in: the timer stops
			// and no retry is scheduled.
			if (remotePlugin.remoteInterface == null) {
				if (debugLog.isActive()) {
					debugLog.println("reschedule: plug-in not available.");
				}
				// Clearing and rescheduling happen under the plug-in's lock, so other code
				// synchronized on it never sees the timer between the two steps.
				synchronized (remotePlugin) {
					remotePlugin.clearReadyToSyncTimer();
					remotePlugin.scheduleReadyToSyncDefault();
				}
			} else {
				/*
				 * We got a read-only plug-in in this case
				 */
				if (debugLog.isActive()) {
					debugLog.println("cancel: not a sync state plug-in.");
				}
				remotePlugin.clearReadyToSyncTimer();
			}
			return;
		}

		try {

			/*
			 * We have two way plug-in.
			 */
			col = RouterRegistry.getInstance().getRouterNames();
			// The router names are snapshotted and stored on the plug-in before the call, so both
			// sides use the same list.
			routers = new String[col.size()];
			col.toArray(routers);
			remotePlugin.setSyncStateNames(routers);
			int count;

			if (remotePlugin.memFailQueue != null) {
				// Without a fail queue, canResend stays false.
				canResend = remotePlugin.memFailQueue.isEnabled();
			}

			count = stateSyncPlugin.readyToSync(routers, canResend);

			if (debugLog.isActive()) {
				debugLog
						.println(new StringBuffer("plug-in returned: ").append(
								count).toString());
			}

			// A negative count means not ready, so retry later. Zero means nothing to sync:
			// disconnect if the queue is not retryable, otherwise start pinging. A positive count
			// starts a sync capped at 200; for example, 350 gives 200.
			if (count < 0) {
				synchronized (remotePlugin) {
					/*
					 * Not ready yet. Scheduling retry for later
					 */
					remotePlugin.clearReadyToSyncTimer();
					remotePlugin.scheduleReadyToSyncDefault();
				}
			} else if (count == 0) {
				/*
				 * Nothing to be sent, cancel sync job. Start scheduled pings to
				 * detect if we need for re-sync again later
				 */
				remotePlugin.clearReadyToSyncTimer();
				if (remotePlugin.memFailQueue != null
						&& remotePlugin.memFailQueue.isEnabled() == false) {
					remotePlugin.disconnect();
				} else {
					remotePlugin.schedulePingJob();
				}
			} else {
				/*
				 * Ready to sync. Don't do more than 200 in one pass!
				 */
				remotePlugin.clearReadyToSyncTimer();
				PluginManager.getInstance().startSync(remotePlugin.name,
						Math.min(count, 200));
			}
		} catch (Exception e) {
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
						"reschedule: plug-in error [").append(e).append(']')
						.toString());
			}
			// Any failure, including one thrown by readyToSync, stops the timer and drops the
			// connection.
			remotePlugin.clearReadyToSyncTimer();
			remotePlugin.disconnect();
		}
	}
}

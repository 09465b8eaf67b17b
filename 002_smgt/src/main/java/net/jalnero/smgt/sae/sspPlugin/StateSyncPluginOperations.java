/*
 * Adds four state-sync operations to those of SyncPluginInterfaceOperations; StateSyncPluginPOA
 * dispatches all of them by name.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;

public interface StateSyncPluginOperations extends SyncPluginInterfaceOperations {

	/**
	 * The int result is written to the reply as a 32-bit IDL long.
	 */
	int readyToSync(String[] subId, boolean advancedSync);

	void trackBulk(PluginEvent[] events) throws OutOfSync;

	void syncComplete(String[] subId);

	void ping(String[] subId) throws OutOfSync;

}

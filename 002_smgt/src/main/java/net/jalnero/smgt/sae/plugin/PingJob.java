/*
 * Pings the remote plugin with every router name the registry currently knows and picks the next
 * step from the result. A successful ping schedules the next ping; OutOfSync asks for an immediate
 * sync; any other exception disconnects. With no StateSyncPlugin, a ping is rescheduled only when
 * remoteInterface is null; otherwise this job schedules nothing further.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Collection;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPlugin;

class PingJob implements Runnable {

    private static LogWriter errorLog = LogWriter.getLogWriter("PingJob", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("PingJob", (byte) 9);

    public void run () {
        if (debugLog.isActive())
            debugLog.println("ping(" + remotePlugin.name + ')');

        StateSyncPlugin rp = remotePlugin.getStateSyncPlugin();
        if (rp != null) {
            try {
                Collection s = RouterRegistry.getInstance().getRouterNames();
                // The array is sized from the collection so that toArray fills it in place.
                String[] routerNames = new String[s.size()];
                s.toArray(routerNames);
                rp.ping (routerNames);
                // The next ping is scheduled only after a successful one, so failures do not chain
                // further pings.
                remotePlugin.schedulePingJob();
            } catch (OutOfSync oos) {
                // remote plugin doesn't know everything we think it ought to
                remotePlugin.scheduleImmediateSync();
            } catch (Exception e) {
                // plugin got a communication problem
                remotePlugin.disconnect();
            }
        }
        else if (remotePlugin.remoteInterface == null)
            remotePlugin.schedulePingJob();
    }

    PingJob (RemotePlugin remotePlugin) {
        this.remotePlugin = remotePlugin;
    }

    private RemotePlugin remotePlugin;
}

/*
 * Wraps a locally hosted state-sync CORBA servant so it can be used like a remote plugin. The
 * constructor stores the servant. init turns the servant into a plugin interface reference in the
 * inherited remoteInterface field, then hands off to the inherited init.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfaceHelper;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPOA;

import org.omg.CORBA.ORB;

public class HostedStateSyncPluginAdapter extends
        RemotePlugin implements PluginEventListener
{
    private StateSyncPluginPOA stateSyncPluginServant;

    public PluginEventListener init(   String pluginName,   Properties props)
    {
        org.omg.CORBA.Object obj = null;
        // If creating or narrowing the reference throws, init logs the error and returns null
        // without calling super.init, so the adapter reports failure the way a failed plugin init
        // does.
        try{
            // Use the POA reference to set the remoteInterface
            remoteInterface = PluginInterfaceHelper.narrow(
                stateSyncPluginServant._this(orb));

        }
        catch( Exception e){
            errorLog.println("HostedStateSyncPluginAdapter failed: " + e);
            return null;
        }

        return super.init(pluginName, props);
    }

    public HostedStateSyncPluginAdapter(StateSyncPluginPOA stateSyncPluginServant,
            String type, PluginContext context, ORB orb)
	{
        super( context, type, orb);
        this.stateSyncPluginServant=stateSyncPluginServant;
	}

}

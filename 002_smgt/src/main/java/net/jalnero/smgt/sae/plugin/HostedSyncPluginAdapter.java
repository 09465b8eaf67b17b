/*
 * Adapts a locally hosted sync servant into a remote-style plugin. init obtains the servant's
 * CORBA reference through the inherited orb and narrows it into remoteInterface. Only after that
 * does it continue with the inherited init.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfaceHelper;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfacePOA;

import org.omg.CORBA.ORB;

public class HostedSyncPluginAdapter extends
        RemotePlugin implements PluginEventListener
{
    private SyncPluginInterfacePOA syncPluginServant;

    public PluginEventListener init(    String pluginName,  Properties props )
    {
        org.omg.CORBA.Object obj = null;
        // On any exception the error is logged and null is returned, so the inherited
        // initialization is skipped and the caller sees a failed init.
        try{
            // Use the POA reference to set the remoteInterface
            remoteInterface = PluginInterfaceHelper.narrow(
                syncPluginServant._this(orb));

        }
        catch( Exception e){
            errorLog.println("HostedSyncPluginAdapter failed: " + e);
            return null;
        }

        return super.init(pluginName, props);

    }


    public HostedSyncPluginAdapter( SyncPluginInterfacePOA syncPluginServant,
            String type, PluginContext context, ORB orb)
	{
        super( context, type, orb);
        this.syncPluginServant = syncPluginServant;

	}

}

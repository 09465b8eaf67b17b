/*
 * Presents a plugin servant running in this process as a RemotePlugin. init activates the servant
 * on the ORB, narrows the reference to PluginInterface and stores it as remoteInterface before the
 * base init runs. Any failure is logged and null is returned to abort the load.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterface;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfaceHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePOA;

import org.omg.CORBA.ORB;

public class HostedPluginAdapter extends RemotePlugin  implements PluginEventListener {

    private PluginInterfacePOA pluginServant;

	public PluginEventListener init(String name, Properties configProperties) {
		Object servantRef = null;
		try {
			servantRef = pluginServant._this(orb);
			PluginInterface hostedPlugin = PluginInterfaceHelper.narrow(((org.omg.CORBA.Object) servantRef));
			remoteInterface = hostedPlugin;
		} catch (Exception e) {
			errorLog.println("HostedPluginAdapter failed: " + e);
			return null;
		}
		return super.init(name, configProperties);
	}

	public HostedPluginAdapter(PluginInterfacePOA pluginServant, String adapterName, PluginContext pluginContext,
			ORB orb) {
		super(pluginContext, adapterName, orb);
		this.pluginServant = pluginServant;
	}
}

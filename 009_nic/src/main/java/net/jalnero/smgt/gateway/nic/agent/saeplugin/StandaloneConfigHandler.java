package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.agent.AgentUtil;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.GroupEvent;
import net.jalnero.smgt.lib.config.GroupListener;

/**
 * A utility class registered as a ConfigListener which is reponsible
 * for tracking changes in the /realms tree space and binding
 * push endponts in the protocol factory accordingly.
 */
final class StandaloneConfigHandler
    implements ConfigListener,
               GroupListener,
               SaePluginAgentConstants
{
    /** Config manager to register with. */
    private ConfigMgr confMan;

    /** Set of interested server names. */
    private Set interestedServers; 

    /** Checks whether the namespace names an entry directly below
     * the realms tree space. */
    private static final boolean isServerName(String aName)
    {
        // Expects a name starting with "/realms/" and strips those 8 characters. "/realms/s1"
        // leaves "s1" and is a server name; "/realms/s1/x" leaves "s1/x" and is not. A name
        // shorter than 8 characters throws StringIndexOutOfBoundsException.
        return aName.substring("/realms".length() + 1).indexOf('/') < 0;
    }

    /** Invoked by the config manager upon a change in a server's
     * configuration. Binds a new push endpoint for a given server
     * name. */
    @Override
	public final void configChanged(ConfigEvent e)
    {
        // Make sure we bind only a server namespace
        if (!isServerName(e.getConfigNamespace())) {
            // Changes to namespaces deeper than one level below /realms leave the endpoints alone.
            return;
        }
        // Bind the new location
        String evend =
            e.getConfig().getProperty("pushEndpoint");
        // A server config without a pushEndpoint property drops any endpoint bound under its
        // namespace.
        if (evend == null) {
            // Unbind the old push endpoint
            ProtocolFactory.getInstance().unbindPushEndpoint
                (e.getConfigNamespace());
        }
        else {
            ProtocolFactory.getInstance().bindPushEndpoint
                (e.getConfigNamespace(), evend);
        }
    }

    /** Invoked by the config manager upon a change in the realm
     * group. Adds or removes push endpoints from the
     * protocol factory according to the interested list. */
    @Override
	public final void groupChanged(GroupEvent e)
    {
        // Register push endpoints for new servers
        Iterator it = e.getAddedMembers().iterator();
        // Only servers already collected by bindPushEndpoints are listened to again. Other new
        // realm members are ignored.
        while (it.hasNext()) {
            String server = it.next().toString();
            if (interestedServers.contains(server)) {
                confMan.registerConfigListener(server, this, true);
            }
        }
        // Remove push endpoints for removed servers
        it = e.getDeletedMembers().iterator();
        // A removed server stops being listened to and loses its endpoint, but stays in
        // interestedServers. If it is added back later, groupChanged registers it again.
        while (it.hasNext()) {
            String server = it.next().toString();
            if (interestedServers.contains(server)) {
                confMan.unregisterConfigListener(server, this);
                ProtocolFactory.getInstance().unbindPushEndpoint(server);
            }
        }
    }

    /** Called on startup to bind endpoints to the protocol factory
     * taking the information from the configuration. */
    final void bindPushEndpoints(Properties aConfig)
        throws ConfigUnavailableException
    {
        // Get the servers to push from the config
        List pushto = AgentUtil.getServersToPush(aConfig);
        // Synchronize the masters and push endpoints
        Iterator it = pushto.iterator();
        // Duplicate names register a listener only once, because of the set check. Their endpoint
        // is still bound on each pass.
        while (it.hasNext()) {
            String server = it.next().toString();
            if (!interestedServers.contains(server)) {
                interestedServers.add(server);
                confMan.registerConfigListener(server, this, false);
            }
            // A ConfigUnavailableException here stops the loop. Servers handled earlier stay
            // registered and bound.
            Properties svconf = confMan.getConfig(server);
            String evend =
                svconf.getProperty("pushEndpoint");
            // A server with no endpoint yet stays registered, so a later configChanged can bind
            // it.
            if (evend == null) {
                continue;
            }
            ProtocolFactory.getInstance().bindPushEndpoint(server, evend);
        }
    }

    /** Initialize final fields of this class. */
    private final void initFields()
    {
        // The set is read by the listener callbacks and written at startup, so every add and
        // contains goes through the synchronized wrapper.
        interestedServers = Collections.synchronizedSet(new HashSet());
    }

    /** Constructor. Registers this as a group listener of the realms
     * tree space. */
    public StandaloneConfigHandler(ConfigMgr aConfigMan)
    {
        super();
        // The set and confMan must be ready before the group listener is registered, because
        // registering may deliver groupChanged at once.
        initFields();
        confMan = aConfigMan;
        // Keep updating the realms tree space
        confMan.registerGroupListener("/realms", this, true);
    }
}

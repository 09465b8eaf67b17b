package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo;
import net.jalnero.smgt.sae.sspPlugin.PluginContextPOA;

/**
 * A dummy context implementation. This instance
 * is handed to the eventing system together with the
 * mirror reference in order to create a link to the current
 * agent. All accessors return null.
 */
class DummyContext
    extends PluginContextPOA
{
    /**
     * The eventing side gets no directory or SAE access through this context.
     */
    public DirectoryAccessInfo getServiceDirectory() { return null; }
    public DirectoryAccessInfo getUserDirectory() { return null; }
    public ServiceActivationEngine getSAE() { return null; }
}

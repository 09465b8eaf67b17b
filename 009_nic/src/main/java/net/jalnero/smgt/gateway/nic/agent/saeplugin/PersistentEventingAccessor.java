package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Eventing;
import net.jalnero.smgt.lib.config.ConfigMgr;

/**
 * This interface encapsulates the access to the eventing system used
 * between the NIC agent callbacks and the NicDataProducer.
 */
interface PersistentEventingAccessor
    extends SaePluginAgentConstants
{
    Eventing getEventingSystem();

    /**
     * initializeEventing and shutdownEventing both take the producer that the eventing serves.
     */
    void initializeEventing(Properties theProps,
                            NicDataProducer aProd,
                            ConfigMgr aCfgMgr);

    CorbaORBWrapper getOrb();

    void shutdownEventing(NicDataProducer aProd);

    /**
     * registerListener and unregisterListener identify a listener by the same JNDI name and
     * callback pair.
     */
    List registerListener(String aJndiName,
                          ChainedAgentCallback aCllb);

    void unregisterListener(String aJndiName, ChainedAgentCallback aCllb);

    void resetVr(String aPepId);
}

package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;

/**
 * Plugins call obtainData once per producer for each event, and a null result skips that producer.
 * The state sync plugin checks sync state per VR and producer name.
 */
public interface NicDataProducer {
    /**
     * Synchronous method. Transforms an SAE event into a DataPair (which represents NIC data).
     * @param pet an SAE event
     * @param nvl invocation parameters received with the event
     * @return NIC data for the event, or null if the event yields no NIC data.
     */
    DataPair obtainData(PluginEventType pet, NameValue[] nvl);

    /**
     * Provide a short, unique description of the data producer.
     * This must be unique among all data providers serving the same VRs.
     */
    String getName();

    /**
     * Resets vr(s), i.e. cleans up the existing VR nic data.
     */
    void resetVrs(String[] pepIds);
}

/*
 * Contract for turning source DataPairs into consolidated objects; EventListener runs both
 * validate methods before calling getDataObject.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

public interface EventProcessor
{
    void validateSourceDataTypes(String networkData) throws IllegalArgumentException;
    void validateExpectedDataTypes(NetworkData keyDataType, NetworkData valType) throws IllegalArgumentException;
    Object getDataObject(DataPair pair);
}

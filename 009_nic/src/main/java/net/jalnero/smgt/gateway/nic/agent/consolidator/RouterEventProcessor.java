/*
 * Turns interface-keyed DataPairs from a source agent into Router objects built from each key's
 * router name. validateExpectedDataTypes must succeed first, because it stores the Router
 * prototype that getDataObject calls newInstance on. validateSourceDataTypes requires exactly two
 * configured source types, and the first must match the InterfaceId type name.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import java.util.List;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.InterfaceId;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Router;
import net.jalnero.smgt.lib.config.Util;

public class RouterEventProcessor implements EventProcessor
{
    /**
     * This instance is used only for its type name.
     */
    private static InterfaceId sourceType = new InterfaceId();
    private NetworkData expectedDataType;

     public void validateSourceDataTypes(String networkData) throws IllegalArgumentException
    {
        List typesList = Util.readDelimitedProperty(networkData, ",");
        if (typesList == null)
            throw new IllegalArgumentException("No data types were specified for source agent.");

        // Only the count is checked here; the second entry, the value type, is never examined.
        if(typesList.size() != 2)
            throw new IllegalArgumentException("Invalid number of data types were specified for source agent.");

        String keyString = (String)typesList.get(0);
        if( !keyString.equals(sourceType.getTypeName()))
            throw new IllegalArgumentException("Invalid data type for source agent. Processor expects an InterfaceId object as a key.");

    }

    public void validateExpectedDataTypes(NetworkData keyDataType, NetworkData valType) throws IllegalArgumentException
    {
        // The agent must declare a Router key type and no value type; otherwise expectedDataType
        // stays unset.
        if( (keyDataType instanceof Router) && (valType == null))
        {
            expectedDataType = keyDataType;
            return;
        }

        throw new IllegalArgumentException("Invalid expected data types from proccesor. Processor can only produce Router objects.");
    }

    public Object getDataObject(DataPair pair) throws RuntimeException
    {
        try
        {
            // A key that is not an InterfaceId becomes a RuntimeException, which EventListener
            // catches and logs.
            InterfaceId key = (InterfaceId)pair.getKey();
            return expectedDataType.newInstance(key.getRouterName());
        }
        catch(ClassCastException cce)
        {
            throw new RuntimeException("Invalid data pair object "+pair+" passed to proccessor from source agent.");
        }
    }
}

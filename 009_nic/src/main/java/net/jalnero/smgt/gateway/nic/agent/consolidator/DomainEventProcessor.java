/*
 * Turns login-keyed DataPairs from a source agent into Domain objects built from each key's
 * domain. validateExpectedDataTypes must succeed first, because it stores the Domain prototype
 * that getDataObject calls newInstance on. EventListener calls it when it loads the processor.
 * validateSourceDataTypes requires the source's configured type list to have exactly two entries,
 * the first naming a LoginName or DomainLoginName type.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import java.util.List;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.Domain;
import net.jalnero.smgt.gateway.nic.data.DomainLoginName;
import net.jalnero.smgt.gateway.nic.data.LoginName;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.Util;

public class DomainEventProcessor implements EventProcessor
{
    /**
     * These instances are used only for their type names in validateSourceDataTypes.
     */
    private static final LoginName superType = new LoginName();
    private static final DomainLoginName sourceType = new DomainLoginName();
    
    private NetworkData expectedDataType;

    public void validateSourceDataTypes(String networkData) throws IllegalArgumentException
    {
        List typesList = Util.readDelimitedProperty(networkData, ",");
        if (typesList == null)
            throw new IllegalArgumentException("No data types were specified for source agent.");

        if(typesList.size() != 2)
            throw new IllegalArgumentException("Invalid number of data types were specified for source agent.");

        // Only the key type, the first entry, is checked; the second entry is not examined.
        String keyString = (String)typesList.get(0);
        if( !keyString.equals(superType.getTypeName())
            && !keyString.equals(sourceType.getTypeName()))
            throw new IllegalArgumentException("Invalid data type for source agent. Processor expects a Login object as a key.");


    }

    public void validateExpectedDataTypes(NetworkData keyDataType, NetworkData valType) throws IllegalArgumentException
    {
        // The agent must declare a Domain key type and no value type; otherwise nothing is stored
        // and getDataObject cannot work.
        if( (keyDataType instanceof Domain) && (valType == null))
        {
            expectedDataType = keyDataType;
            return;
        }

        throw new IllegalArgumentException("Invalid expected data types from proccesor. Processor can only produce Domain objects.");
    }

    public Object getDataObject(DataPair pair) throws RuntimeException
    {
        try
        {
            // A key that is not a LoginName becomes a RuntimeException, which EventListener
            // catches and logs.
            LoginName key = (LoginName)pair.getKey();
            return expectedDataType.newInstance(key.getDomain());
        }
        catch(ClassCastException cce)
        {
            throw new RuntimeException("Invalid data pair object "+pair+" passed to proccessor from source agent.");
        }
    }
}

/*
 * Static converters between the local ResolverData and its CORBA forms: the ResolverDataUnion, and
 * the NicData wrapper that adds a component name. A union holds either a NetworkData sequence or a
 * DataPair sequence. getData turns the active branch into a list of local objects, and toCORBA
 * picks the branch from the kind of the first list element. Null data is encoded as the nothing
 * branch and comes back as null.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.ResolverData;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;

public class ResolverDataImpl
{
    public static ResolverData fromCORBA(NicData data) throws DataCorruptedException
    {
        // A null list from getData, meaning a union with no supported branch, becomes a null
        // result, and the component name is then dropped.
        List newData = getData(data.componentData);
        if (newData != null)
        {
            ResolverData rd = new ResolverData(newData);
            rd.setComponentName(data.componentName);
            return rd;
        }
        return null;
    }

    public static ResolverData fromCORBA(ResolverDataUnion data) throws DataCorruptedException
    {
        List newData = getData(data);
        if (newData != null)
            return new ResolverData(newData);
        return null;
    }

    /**
     * A null array gives an empty list. Otherwise the list has one entry per element, including
     * null entries for unions with no supported branch, so positions still match the array.
     */
    public static List fromCORBA(ResolverDataUnion[] dataAry) throws DataCorruptedException
    {
        List result = new ArrayList();
        if (dataAry != null)
        {
            int len = dataAry.length;
            for (int i = 0; i < len; i++)
            {
                ResolverData dat = ResolverDataImpl.fromCORBA(dataAry[i]);
                result.add(dat);
            }
            return result;
        }
        return result;
    }

    public static List fromCORBA(NicData[] dataAry) throws DataCorruptedException
    {
        List result = new ArrayList();
        if (dataAry != null)
        {
            int len = dataAry.length;
            for (int i = 0; i < len; i++)
            {
                ResolverData dat = ResolverDataImpl.fromCORBA(dataAry[i]);
                result.add(dat);
            }
            return result;
        }
        return result;
    }

    private final static List getData(ResolverDataUnion dataType) throws DataCorruptedException
    {
        List newData = null;

        // Any discriminator other than the two handled cases, such as the nothing branch that
        // toCORBA writes for null data, falls through the switch and leaves newData null. For
        // example, toCORBA(null, map) followed by fromCORBA on that union returns null.
        if (dataType.discriminator() == null)
            return null;
            
        
        switch (dataType.discriminator().value())
        {
            case DataType._NETWORK_DATA: {
                try
                {
                    NicNetworkData[] nd = dataType.netwData();
                    newData = new ArrayList();
                    for (int i = 0; i < nd.length; i++)
                        newData
                                .add((NetworkData) ((CorbaObject) nd[i])
                                        .fromCORBA());
                } catch (ClassCastException e)
                {
                    // The cause survives only as text in the message.
                    throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
                }
                break;
            }
            case DataType._DATA_PAIR: {
                try
                {
                    NicDataPair[] dp = dataType.pairData();
                    newData = new ArrayList();
                    for (int i = 0; i < dp.length; i++)
                        newData.add((DataPair) ((CorbaObject) dp[i])
                                .fromCORBA());
                } catch (ClassCastException e)
                {
                    throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
                }
                break;
            }
        }
        return newData;
    }

    /**
     * idMap is passed unchanged to CorbaFactory for every element.
     */
    public static ResolverDataUnion toCORBA(ResolverData rd, Map idMap) throws DataCorruptedException
    {
        ResolverDataUnion union = new ResolverDataUnion();
        if (rd != null)
        {
            List data = rd.getData();
            if (data != null && data.size() > 0) 
            {
                // The branch is chosen from the first element alone, so every element is expected
                // to be of that kind. An element of the other kind would make the array cast of
                // its converted form throw ClassCastException.
                if (data.get(0) instanceof NetworkData)
                {
                    int ll = data.size();
                    NicNetworkData[] out = new NicNetworkData[ll];
                    for (int j = 0; j < ll; j++)
                    {
                        out[j] = (NicNetworkData) CorbaFactory.getCORBAObject(data.get(j), idMap);
                    }
                    union.netwData(out);
                } else if (data.get(0) instanceof DataPair)
                {
                    int ll = data.size();
                    NicDataPair[] out = new NicDataPair[ll];
                    for (int j = 0; j < ll; j++)
                    {
                        out[j] = (NicDataPair) CorbaFactory.getCORBAObject(data.get(j), idMap);
                    }
                    union.pairData(out);
                }
            }
        } else 
        {
            // Selecting the nothing branch gives the union a defined discriminator even though
            // there is no data.
            union.nothing("");
        }
        return union;
    }
}

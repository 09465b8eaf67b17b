package net.jalnero.smgt.gateway.nic.resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/**
 * Keeps a single value per key. A later add or modify for the same key replaces the earlier value,
 * whichever source sent it.
 */
public class MappingResolver
    extends LocalResolver
{
    /**
     * Maps the key NetworkData object to the value, which is also a NetworkData.
     */
    private Map theMap;

    /**
     * Implements clearObjects.
     */
    public void clearObjects(NicServerInfo source,
                             boolean isSolicited)
    {
      // The passive agent is dropped first, so a resolve that misses the map can no longer consult
      // the departing source.
      removePassiveAgent(source);

      String tag = source.getTag();
      String server = source.getServerName();
      // Removing through the values() iterator removes the whole map entry. Entries are matched by
      // tag when the source has one, and otherwise by server name.
      Iterator it = theMap.values().iterator();
      while(it.hasNext())
      {
         LocalResolver.ValueTuple tp = (LocalResolver.ValueTuple)it.next();
         if( (tag!= null && tag.equals(tp.source.getTag())) ||
             (tag == null && tp.source.getServerName().equals(server)))
            it.remove();
      }
    }

    /**
     * Implements objectAdded. Only element 0 is type-checked.
     */
    public void objectAdded(NicServerInfo source,
                            DataPair[] pairs,
                            long timeToLive,
                            boolean isSolicited)
    {
        // An empty pairs array fails here with ArrayIndexOutOfBoundsException. Elements after
        // index 0 are stored without a type check.
        checkTypes(pairs[0].getKey(), pairs[0].getValue());
        for (int i = 0; i < pairs.length; i++)
        {
            // put overwrites any existing entry. If two pairs share a key, the later pair in the
            // array wins.
            theMap.put(pairs[i].getKey(),
                       new LocalResolver.ValueTuple(source,
                                                    pairs[i].getValue(),
                                                    timeToLive));
        }
    }

    /**
     * Implements objectAdded. This function should never get called. Its
     * purpose is to catch programming errors.
     */
    public void objectAdded(NicServerInfo source,
                            NetworkData[] data,
                            long timeToLive,
                            boolean isSolicited)
    {
        throw new IllegalArgumentException("Single-valued events cannot be " +
                                           "handled by resolvers for non-" +
                                           "compatible data types");
    }
    
    /**
     * Implements objectDeleted.  Only element 0 is type-checked.
     */
    public void objectDeleted(NicServerInfo source, DataPair[] pairs,
                              boolean isSolicited)
    {
        // Same precondition as objectAdded: pairs must hold at least one element.
        checkTypes(pairs[0].getKey(), pairs[0].getValue());
        // Removes by key only, whichever source first added the entry.
        for (int i = 0; i < pairs.length; i++)
            theMap.remove(pairs[i].getKey());
    }

    /**
     * Implements objectDeleted.  This function should never get called. Its
     * purpose is to catch programming errors.
     */
    public void objectDeleted(NicServerInfo source, NetworkData[] data,
                              boolean isSolicited)
    {
        throw new IllegalArgumentException("Single-valued events cannot be " +
                                           "handled by resolvers for non-" +
                                           "compatible data types");
    }

    /**
     * Implements objectModified.  For mappings, this is the same as an object
     * being added, except that the new object added overwrites the old one.
     */
    public void objectModified(NicServerInfo source, DataPair[] pairs,
                               long newtimeToLive, boolean isSolicited)
    {
        // Passing through objectAdded gives a modify the same type check and overwrite rules as an
        // add.
        objectAdded(source, pairs, newtimeToLive, isSolicited);
    }
    
    /**
     * Resolves a request to the corresponding value.
     */
    public NicRequest resolve(NicRequest req)
        throws UnavailableException, MappingNotFoundException
    {
        checkTypes(req.getInput(), req.getGoalType());
        // A local entry takes precedence over passive agents, which are asked only on a miss.
        ValueTuple tup = (ValueTuple)theMap.get(req.getInput());
        if(tup != null)
        {
           req.setGoal(tup.value);
           // The request keeps the smaller TTL. For example, a request TTL of 300 and an entry TTL
           // of 60 leave 60.
           if(tup.timeToLive < req.getTimeToLive())
              req.setTimeToLive(tup.timeToLive);
           return req;
        }
        
        // Check if passive agents, if any, can resolve
        if(hasPassiveAgents())
        {
           DataPair value = resolveRequest(req);
           if(value != null)
           {
              req.setGoal(value.getValue());
              if(value.getTimeToLive() < req.getTimeToLive())
                 req.setTimeToLive(value.getTimeToLive());
              return req;
           }
        }

        // Throw exception if not found
        if (debug.isActive())
            debug.println(getName() +
                          " failed to resolve. No goal found for request " +
                          req);
        // Reached when neither the map nor any passive agent gives a value.
        throw new MappingNotFoundException("No goal found for input " +
                                           req.getInput());
    }

    /**
     * Returns a list filled up to 'max' elements of DataPairs, or null if no
     * data.
     */
    public List getDataDump(int max)
    {
        // Stays null for an empty map, so callers must test for null rather than for an empty
        // list.
        List data = null;
        int counter = 0;
        if(theMap.size() > 0)
        {
           // max must not be negative. A negative max with data present makes the ArrayList
           // constructor throw.
           int size = Math.min(theMap.size(), max);
           data = new ArrayList(size);
           Iterator it = theMap.entrySet().iterator();
           while(it.hasNext() && counter < max)
           {
              counter++;
              Map.Entry entry = (Map.Entry) it.next();
              data.add(new DataPair((NetworkData)entry.getKey(),
                  ((LocalResolver.ValueTuple)entry.getValue()).value));
           }
        }
        return data;
    }
    
    /**
     * Returns how much data is available for dump.
     */
    public int getDataSize()
    {
        return theMap.size();
    }


    /**
     * Constructor.
     * @param aKeyType The NetworkData type of the key objects
     * @param aValueType The NetworkData type of the value objects
     */
    public MappingResolver(NetworkData aKeyType, NetworkData aValueType,
                           String aServerName)
    {
        super(aKeyType, aValueType, aServerName);
        // Sortable key types use a TreeMap, so dumps come out in key order. Other types use a
        // HashMap, whose order is unspecified.
        if (aKeyType.isSortable())
            theMap = new TreeMap();
        else
            theMap = new HashMap();

        // register for key/value change events
        EventManager.getInstance().register(this, this, aKeyType, aValueType);
    }
}

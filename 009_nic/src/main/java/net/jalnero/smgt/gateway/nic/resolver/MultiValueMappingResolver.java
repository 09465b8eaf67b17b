/*
 * Keeps a key-to-many-values table that is fed by add, modify, delete and clear events registered
 * with the EventManager, and resolves a request to every value stored under its input key. Each
 * stored value is wrapped in a ValueTuple holding its source, value and time-to-live, so clearing
 * can find a source's entries and resolving can narrow the request's time-to-live. When the key is
 * absent, resolve falls back to passive agents and then throws MappingNotFoundException. Events
 * carrying plain NetworkData arrays are rejected, since this table only holds key/value pairs.
 */
package net.jalnero.smgt.gateway.nic.resolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

import org.apache.commons.collections.MultiHashMap;

public class MultiValueMappingResolver
    extends LocalResolver
{
    /**
     * Maps the key NetworkData object to the value, which is also a NetworkData.
     */
    private MultiHashMap theMap;

    /**
     * Implements clearObjects
     */
    public void clearObjects(NicServerInfo source,
                             boolean isSolicited)
    {
      // Detaches the source's passive agent first, so requests no longer fall back to it once its
      // data is gone.
      removePassiveAgent(source);

      // With a tag, entries are matched by tag; without one, by server name, so entries of other
      // tagged sources on the same server are kept.
      String tag = source.getTag();
      String server = source.getServerName();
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
    public void objectAdded(NicServerInfo source, DataPair[] pairs,
                            long timeToLive,
                            boolean isSolicited)
    {
        // Assumes a non-empty array: an empty one fails at index 0 before anything is stored.
        checkTypes(pairs[0].getKey(), pairs[0].getValue());
        for (int i = 0; i < pairs.length; i++)
        {
            // MultiHashMap.put appends to the key's list instead of replacing it, so the same
            // key/value sent twice is stored twice.
            theMap.put(pairs[i].getKey(),
                       new LocalResolver.ValueTuple(source,
                                                    pairs[i].getValue(),
                                                    timeToLive));
        }
    }

    /**
     * Implements objectAdded.
     * This function should never get called. Its purpose is to catch 
     * programming errors.
     */
    public void objectAdded(NicServerInfo source, NetworkData[] data,
                            long timeToLive,
                            boolean isSolicited)
    {
        // Reaching here means a plain-data event was routed to a mapping resolver.
        throw new IllegalArgumentException("Single-valued events cannot be " +
                                           "handled by resolvers for non-" +
                                           "compatible data types");
    }
    
    /**
     * Implements objectDeleted.  Only element 0 is type-checked.
     */
    public void objectDeleted(NicServerInfo source,
                              DataPair[] pairs,
                              boolean isSolicited)
    {
        // Each pair removes only the tuple under its key that matches the probe tuple built from
        // this source and value; other values of that key stay.
        checkTypes(pairs[0].getKey(), pairs[0].getValue());
        for (int i = 0; i < pairs.length; i++)
            theMap.remove(pairs[i].getKey(), 
                          new LocalResolver.ValueTuple(source, 
                                                       pairs[i].getValue(), 0L));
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
     * being added.
     */
    public void objectModified(NicServerInfo source, DataPair[] pairs,
                               long newtimeToLive, boolean isSolicited)
    {
        // Because put appends, a modification adds the new value beside the old one rather than
        // overwriting it.
        objectAdded(source, pairs, newtimeToLive, isSolicited);
    }

    /**
     * Resolves a request to the corresponding values.  Throws a
     * MappingNotFoundException if the mapping is not found.
     */
    public NicRequest resolve(NicRequest req)
        throws UnavailableException, MappingNotFoundException
    {
        // Rejects requests whose input or goal type differs from this resolver's types before any
        // lookup.
        checkTypes(req.getInput(), req.getGoalType());
        List l = (List)theMap.get(req.getInput());
        if(l != null)
        {
            Iterator it = l.iterator();
            while(it.hasNext())
            {
              LocalResolver.ValueTuple tup = 
                (LocalResolver.ValueTuple)it.next();
              // Every stored value becomes a goal, and the request's time-to-live drops to the
              // smallest seen: request 300 with tuples of 600 and 120 ends at 120.
              req.addGoal(tup.value);
              if(tup.timeToLive < req.getTimeToLive())
                req.setTimeToLive(tup.timeToLive);
            }
            return req;
        }
        
        // Check if passive agents, if any, can resolve
        if(hasPassiveAgents())
        {
           // A null result from the agents falls through to the exception below.
           DataPair[] values = resolveRequestMultiValue(req);
           if(values != null)
           {
              for(int i=0; i < values.length; i++)
              {
                req.addGoal(values[i].getValue());
                if(values[i].getTimeToLive() < req.getTimeToLive())
                  req.setTimeToLive(values[i].getTimeToLive());
              }
              return req;
           }
        }

        // Throw exception if not found
        if (debug.isActive())
            debug.println(getName() +
                          " failed to resolve. No goal found for request " +
                          req);
        throw new MappingNotFoundException("No goal found for input " +
                                           req.getInput());
    }

    /**
     * Returns a list filled up to 'max' elements of DataPairs, or null if no
     * data.
     */
    public List getDataDump(int max)
    {
        List data = null;
        if(theMap.size() > 0)
        {
           // theMap.size() counts distinct keys, so this is only a capacity hint; the loop counts
           // values.
           int size = Math.min(theMap.size(), max);
           data = new ArrayList(size);
           int counter = 0;
           Iterator it = theMap.entrySet().iterator();
           while(it.hasNext() && counter < max)
           {
              Map.Entry entry = (Map.Entry) it.next();
              NetworkData nd = (NetworkData)entry.getKey();
              List l = (List)entry.getValue();
              Iterator valIt = l.iterator();
              // The limit applies across keys, so a key's list can be cut midway: max 3 with keys
              // A{a1,a2} and B{b1,b2} gives A-a1, A-a2 and one B pair when A comes first.
              while(valIt.hasNext() && counter < max)
              {
                  counter++;
                  data.add(new DataPair(nd,
                     ((LocalResolver.ValueTuple)valIt.next()).value));
              }
           }
        }
        // Null when the table is empty; a max of 0 on a non-empty table gives an empty list.
        return data;
    }
    
    /**
     * Returns how much data is available for dump.
     */
    public int getDataSize()
    {
        // Counts keys, not the values stored under them.
        return theMap.size();
    }


    /**
     * Constructor.
     */
    public MultiValueMappingResolver(NetworkData aKeyType,
                                     NetworkData aValueType,
                                     String aServerName)
    {
        super(aKeyType, aValueType, aServerName);
        // Created before registering below, so events delivered once registered find the map
        // ready.
        theMap = new MultiHashMap();

        // register for key/value change events
        EventManager.getInstance().register(this, this, aKeyType, aValueType);
    }
}

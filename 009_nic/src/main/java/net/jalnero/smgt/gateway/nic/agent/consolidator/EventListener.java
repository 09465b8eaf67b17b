/*
 * Acts as the consolidator agent's data source. It registers with a source agent and turns each
 * DataPair event into a consolidated object through a reflectively loaded EventProcessor. It then
 * reports those objects upward with reference counting. curObjects maps each produced object to
 * the number of source pairs that yielded it, so the agent sees a new-data report only for the
 * first such pair and a deleted-data report only when the last one goes. init must run before
 * loadData or any event, since it sets the processor and the expected source agent name. All
 * access to curObjects is synchronized on the map itself.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.agent.active.NicDataSource;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;

public class EventListener implements NicDataSource, ChainedAgentCallback
{
    /**
     * Separate writers for debug tracing and for error reports, sharing one log name.
     */
    private static LogWriter deb = LogWriter.getLogWriter("ConsolidatorAgent.EventListener",(byte) 10 );
    private static LogWriter err = LogWriter.getLogWriter("ConsolidatorAgent.EventListener",(byte) 50 );

    private Properties theProperties;
    private EventProcessor dataProcessor;
    private ConsolidatorAgent theAgent;
    private HostedAgent sourceAgent;
    private String sourceAgentName;

    /**
     * Maps each produced object to its MutuableInt count, so duplicates are found through the
     * produced objects' equals and hashCode.
     */
    private Map curObjects;

    /**
     * Any failure, including a type validation IllegalArgumentException from the processor, is
     * wrapped in a RuntimeException naming the class.
     */
    private final EventProcessor instantiateProcessor()
    {
        String  classname = theProperties.getProperty(ConsolidatorAgentConstants.AG_PROCESSOR_PR);
        if(classname == null)
        {
            throw new RuntimeException("No processor property was specified for consolidator agent.");
        }

        EventProcessor processor  = null;

        try
        {
            Class klass = Class.forName(classname);
            processor   = (EventProcessor)klass.newInstance();

            // validate correctness of types of objects processor expects to process and types of the
            // objects it generates
            processor.validateExpectedDataTypes(theAgent.getKeyDataType(),theAgent.getValDataType());
        }
        catch(Throwable e)
        {
            throw new RuntimeException("Failed to instantiate attribute processor class: "+classname+" due to "+e);
        }

        return processor;
    }

    /**
     * Also called from configChanged, so each config change replaces the processor with a fresh
     * instance; the processor is built before the sourceAgent property is checked.
     */
    public void init(ActiveAgent anAgent,Properties props)
    {
        theProperties = props;
        theAgent =  (ConsolidatorAgent)anAgent;

        dataProcessor = instantiateProcessor();
        sourceAgentName = theProperties.getProperty("sourceAgent");
        if(sourceAgentName == null)
        {
            throw new RuntimeException("No source agent property was specified for consolidator agent.");
        }
    }

    public void loadData()
    {
        // clear current data
        synchronized(curObjects)
        {
            if(curObjects.size() > 0)
            {
                curObjects.clear();
                
                // do not notify anyone just yet
            }
        }

        // With no processor or no source agent attached, the data simply stays empty.
        if(dataProcessor == null || sourceAgent == null)
        {
            return;
        }
        else
        {
            // A source agent whose name differs from the configured sourceAgent is attached but
            // not loaded.
            if(!isSourceAgentConsistent())
            {
                return;
            }
            // Source types are validated before registering, so a mismatch leaves this listener
            // unsubscribed and receiving no events.
            try
            {
                // get current data already loaded on source agent
                dataProcessor.validateSourceDataTypes(theAgent.getSourceAgentDataTypes(sourceAgentName));
                // registerListener subscribes this listener and returns the pairs the source
                // already holds; replaying them through objectAdded starts the reference counts
                // from the current state.
                List curData = sourceAgent.registerListener(this);
                Iterator it = curData.iterator();
                while(it.hasNext())
                {
                    DataPair pair = (DataPair)it.next();
                    // handle all initial data as added events
                    objectAdded(pair);
                }
            }
            catch(IllegalArgumentException iae)
            {
                err.println("Failed to load initial data from agent due to "+iae);        
            }
        }

    }

    public void close()
    {
        if(sourceAgent != null)
        {
            sourceAgent.unregisterListener(this);
            sourceAgent = null;
        }
    }

    /**
     * Reload when the processor class changed, or when the sourceAgent property changed and the
     * attached source matches the new name.
     */
    private final boolean isReloadRequired(ConfigEvent ev)
    {
        boolean result = false;

        if(Util.hasPropertyChanged(ev,ConsolidatorAgentConstants.AG_PROCESSOR_PR))
        {
            result = true;
        }
        else
        {
           if(Util.hasPropertyChanged(ev,"sourceAgent")
               && isSourceAgentConsistent())
           {
                result = true;
           }
        }
       return result;
    }

    public boolean configChanged(ConfigEvent ev,boolean agentReloadReq)
    {
        // init runs first, so isReloadRequired compares against the new sourceAgent name and the
        // processor is already replaced.
        init(theAgent,ev.getConfig());

        boolean result = false;
        // Returns true if either this listener's settings or the agent itself require a reload.
        if(isReloadRequired(ev) || agentReloadReq)
        {
            result = true;
        }
        return result;
    }

    /**
     * Reports a clear to the agent only when something was held, and does so while still holding
     * the curObjects lock.
     */
    public void clear()
    {
        synchronized(curObjects)
        {
            // do not clear more than once
            if(curObjects.size() == 0)
            {
                return;
            }

            curObjects.clear();

            theAgent.reportClearData();
        }
    }

    public void objectAdded(DataPair pair)
    {
        if(deb.isActive())
        {
            deb.println("Reporting new data for agent "+theAgent.getName()+" entry = "+pair);
        }

        try
        {
           // The processor may return null to skip a pair or throw; exceptions are only logged, so
           // one bad pair does not stop the replay loop in loadData.
           Object data = dataProcessor.getDataObject(pair);

           if(data == null)
           {
               deb.println("Ignoring new data "+pair+". Processor couldn't transform data to the expected data type.");
           }
           else
           {

               synchronized(curObjects)
               {
                   // Example: two pairs map to the same object; the first stores a count of 1 and
                   // reports it, the second raises the count to 2 without reporting.
                   MutuableInt refCount = (MutuableInt)curObjects.get(data);
                   if(refCount == null)
                   {
                       curObjects.put(data,new MutuableInt());
                       theAgent.reportNewData(data);
                   }
                   else
                   {
                       // we already have reported this object up. only count the extra reference
                       refCount.increment();
                   }
               }


           }
        }
        catch(Exception e)
        {
            err.println("Failed to report new data due to "+e);
        }

    }

    public void objectDeleted(DataPair pair)
    {
        if(deb.isActive())
        {
            deb.println("Reporting deleted data for agent "+theAgent.getName()+" entry = "+pair);
        }

        try
        {
           Object data = dataProcessor.getDataObject(pair);

           if(data == null)
           {
               deb.println("Ignoring deleted data "+pair+". Processor couldn't transform data to the expected data type.");
           }
           else
           {
               synchronized(curObjects)
               {
                   // No entry means a delete with no matching add, for instance after a clear, so
                   // it is ignored.
                   MutuableInt refCount = (MutuableInt)curObjects.get(data);
                   if(refCount == null)
                   {
                       deb.println("Ignoring deleted data "+ data+" for agent "+theAgent.getName()+" entry does not exist.");
                   }
                   else
                   {
                       // Example: a count of 2 drops to 1 and the object stays; a count of 1 drops
                       // to 0, so the entry is removed and the deletion reported.
                       refCount.decrement();
                       if(refCount.isZero()) // reference count reached 0
                       {
                           curObjects.remove(data);
                           theAgent.reportDeletedData(data);
                       }
                   }
               }


           }
        }
        catch(Exception e)
        {
            err.println("Failed to report deleted data due to "+e);
        }

    }

    /**
     * Pairs are handled one by one; a failure on one is logged inside objectDeleted and the rest
     * still proceed.
     */
    public void objectsDeleted(List pairs)
    {
        Iterator it = pairs.iterator();
        while(it.hasNext())
        {
            objectDeleted((DataPair)it.next());
        }
    }

    /**
     * False when no source is attached; otherwise true only if its name equals the configured
     * sourceAgent.
     */
    private final boolean isSourceAgentConsistent()
    {
        boolean result = false;
        if(sourceAgent != null)
        {
            result = sourceAgent.getName().equals(sourceAgentName);
        }
        return result;
    }

    // return true if data should be reloaded for the new source agent. false otherwise
    protected boolean setSourceAgent(HostedAgent ag)
    {
        // Re-attaching the same instance changes nothing and requests no reload.
        if(sourceAgent == ag) return false;

        if(sourceAgent != null)
        {
            // unregister ourselves to make sure we don't receive any events if reset by
            // discovery sequence
            sourceAgent.unregisterListener(this);
        }

        // A source is stored even if its name does not match; loadData then refuses it through
        // isSourceAgentConsistent.
        sourceAgent = ag;
        boolean result = true;
        if(ag != null)
        {
           result = isSourceAgentConsistent();
        }

        // if ag is null, load initial data from ag is OK. will do nothing
        // otherwise, data can only be loaded if the agent name matches
        return result;
    }

    /**
     * Reports attachment only; the source's name is not checked here.
     */
    public boolean connectedToDataSource()
    {
        boolean result = false;
        if(sourceAgent != null) result = true;
        return result;
    }

    public int getDataSize()
    {
        return curObjects.size();
    }

    /**
     * Per-object reference count that starts at 1 for the pair that created the entry; it is
     * touched only under the curObjects lock.
     */
    private class MutuableInt
    {
        int counter;
       void increment()
       {
           counter++;
       }

        void decrement()
        {
            counter--;
        }

        boolean isZero()
        {
            boolean result = false;
            if(counter == 0) result = true;
            return result;
        }

       private final void initCounter()
       {
           counter = 1;
       }

       private MutuableInt()
       {
           initCounter();
       }
    }

    /**
     * The map exists from construction on, so every synchronized block has a non-null monitor even
     * before init.
     */
    private final void initState()
    {
        curObjects = new HashMap();
    }

    public EventListener()
    {
        initState();
    }
}

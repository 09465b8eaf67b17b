/*
 * Publishes consolidated objects that its EventListener data source derives from another agent's
 * events, passing each to reportData with 0 for new data and 1 for deleted data. DataPair
 * instances and other NetworkData instances go to different reportData overloads. The source agent
 * is attached through setSourceAgent, which flags a data reload when the listener says the new
 * source can be loaded. Connection status is 1 only when both this agent and its listener are
 * connected, and 2 otherwise.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;

public class ConsolidatorAgent extends ActiveAgent
{

    public void setSourceAgent(HostedAgent ag)
    {
        // The cast relies on the constructor always passing an EventListener to the superclass.
        boolean reload = ((EventListener) getDataSource()).setSourceAgent(ag);
        if(reload)
        {
            setReloadData(true);
        }

    }

    @Override
    protected void reportNewData(Object data)
    {
       if (data instanceof DataPair)
       {
          reportData((DataPair) data, 0);
       }
       else
       {
          reportData((NetworkData) data, 0);
       }

    }

    @Override
    protected void reportDeletedData(Object data)
    {
        if (data instanceof DataPair)
        {
           reportData((DataPair) data, 1);
        }
        else
        {
           reportData((NetworkData) data, 1);
        }
    }

    @Override
    protected void reportClearData()
    {
        // clear superclass info.
        super.reportClearData();
    }
    
    /**
     * Returns the comma-separated networkDataTypes setting of the named agent, or null when its
     * config is unavailable; EventListener hands this to the processor's source type check.
     */
    protected String getSourceAgentDataTypes(String aAgent)
    {
        try
        {
            Properties props = getConfMan().getConfig(aAgent);
            return props.getProperty("networkDataTypes");
        }
        catch(ConfigUnavailableException cfe)
        {
            return null;
        }
    }

    @Override
    public int getConnectionToDataSourceStatus()
    {
        if(connectedToDataSource && ((EventListener) dataSource).connectedToDataSource())
        {
            return 1;
        }
        return 2;
    }

    public int getDataSize()
    {
        return ((EventListener) getDataSource()).getDataSize();
    }


    public ConsolidatorAgent()
    {
        super(new EventListener());
    }

}

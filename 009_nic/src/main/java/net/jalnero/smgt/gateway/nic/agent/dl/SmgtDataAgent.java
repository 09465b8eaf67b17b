/*
 * Active agent whose data source is a DataLayerConnection. The connection calls the protected
 * report methods with raw strings. These turn the strings into instances of the agent's key and
 * value NetworkData types and pass them to the inherited reportData with an ADD, MODIFY or DELETE
 * event type. Strings that the data type rejects with IllegalArgumentException are logged and
 * dropped.
 */
package net.jalnero.smgt.gateway.nic.agent.dl;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This agent accepts objects of type SmgtObject read through a
 * DataLayerConnection and reports them as key or key/value data.
 */

public class SmgtDataAgent extends ActiveAgent
{
    private static LogWriter error =
        LogWriter.getLogWriter("SmgtDataAgent",(byte) 50);

    /**
     * Returns 1 only when both the agent's own flag and the connection's last load report
     * connected, otherwise 2.
     */
    public int getConnectionToDataSourceStatus()
    {
        if (connectedToDataSource &&
            ((DataLayerConnection)dataSource).connectedToDataSource()) {
            return 1;
        }
        return 2;
    }

    public int getDataSize()
    {
        // The cast holds because the constructor installs a DataLayerConnection as the data
        // source.
        return ((DataLayerConnection) getDataSource()).getDataSize();
    }
    
    private final void reportData(String key,int evType)
    {
        NetworkData keyObj = null;
        try {
            keyObj = getKeyDataType().newInstance(key); 
        } catch (IllegalArgumentException e) {
            error.println
                ("Agent received invalid data (key="+key+"). Data will not be "+
                 "published. Original Message: "+e.getMessage());
            return;
        }
        reportData(keyObj,evType);
    }

    private final void reportData(String key,String val,int evType)
    {
        NetworkData keyObj = null;
        NetworkData valObj = null;      
        try {
            keyObj = getKeyDataType().newInstance(key); 
            // If the key converts but the value is rejected, the whole pair is dropped.
            valObj = getValDataType().newInstance(val); 
        } catch (IllegalArgumentException e) {
            error.println
                ("Agent received invalid data (key="+key+", value="+val+
                 "). Data will not be published. "+
                 "Original Message is: "+e.getMessage());

            return;
        }
        reportData(new DataPair(keyObj,valObj),evType);
    }

    protected void reportNewData(String key) 
    {
        reportData(key,NicEvent.ADD);
    }

    /**
     * Only the new key is reported, as a MODIFY; DataLayerConnection reports modifications as a
     * delete followed by an add instead.
     */
    protected void reportModifiedData(String oldKey,String newKey) 
    {
        reportData(newKey,NicEvent.MODIFY);
    }

    protected void reportDeletedData(String oldKey) 
    {
        reportData(oldKey,NicEvent.DELETE);
    }

    protected void reportNewData(String key,String val) 
    {
        reportData(key,val,NicEvent.ADD);
    }

    /**
     * Old key and old value are ignored; only the new pair is reported, as a MODIFY.
     */
    protected void reportModifiedData(String oldKey,String newKey,String oldVal,String newVal) 
    {
        reportData(newKey,newVal,NicEvent.MODIFY);
    }

    protected void reportDeletedData(String oldKey,String oldVal) 
    {
        reportData(oldKey,oldVal,NicEvent.DELETE);
    }
    
    public SmgtDataAgent()
    {
        super(new DataLayerConnection());
    }
}

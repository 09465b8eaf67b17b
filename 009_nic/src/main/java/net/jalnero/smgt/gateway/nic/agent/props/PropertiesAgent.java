package net.jalnero.smgt.gateway.nic.agent.props;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Agent that publishes data read from property files.
 */
public class PropertiesAgent extends ActiveAgent {

    private static final LogWriter error = 
                LogWriter.getLogWriter("DirClientAgent", 
                                       (byte) 50);

    /**
     * Returns 1 if connected to the data source, 2 otherwise.
     */
    public int getConnectionToDataSourceStatus(){
        int status = 2;

        // Status is 1 only when both the agent and its file data source report a connection.
        if (connectedToDataSource && ((FileDataSource)dataSource).connectedToDataSource()){
            status = 1;
        }

        return status;
    }

    /**
     * Returns the size of the data held by the data source.
     */
    public int getDataSize(){
        // Relies on the constructor having installed a FileDataSource.
        return ((FileDataSource)getDataSource()).getDataSize();
    }

    /**
     * Reports new key to Nic for publication. 
     * 
     * @param key key string to report
     * @param evType event type that characterizes the data change
     */
    private final void reportData(String key, int evType){
        // Event codes used by the callers below: 0 for new, 1 for deleted, 2 for modified. An
        // invalid key is logged and dropped, and no exception reaches the caller.
        NetworkData keyObj = null;
        
        try{
           keyObj = getKeyDataType().newInstance(key); 
        }
        catch (IllegalArgumentException ex){
               error.println("Agent received invalid data " + 
                             "(key=" + key + "). Data will not be published. " +
                             "Original Message: " + ex.getMessage());
               return;
        }

        reportData(keyObj, evType);
    }

    /**
     * Reports new key to Nic for publication. 
     * 
     * @param key key string to report
     * @param val value string to report
     * @param evType event type that characterizes the data change
     */
    private final void reportData(String key, String val, int evType){
        NetworkData keyObj = null;
        NetworkData valObj = null;
        
        try{
           // If either the key or the value fails to parse, the whole pair is dropped.
           keyObj = getKeyDataType().newInstance(key); 
           valObj = getValDataType().newInstance(val); 
        }
        catch (IllegalArgumentException ex){
               error.println("Agent received invalid data " + 
                             "(key=" + key + ", value=" + val + "). " +
                             "Data will not be published. Original Message is: " + 
                             ex.getMessage());                             
               return;
        }

        reportData(new DataPair(keyObj, valObj), evType);
    }

    /**
     * Used by FileDataSource to report new key.
     *  
     * @param newKey
     */
    protected void reportNewData(String newKey){
        reportData(newKey, 0);
    }

    /**
     * Reports key modification.
     *  
     * @param oldKey
     * @param newKey
     */
    protected void reportModifiedData(String oldKey, String newKey){
        // Only the new key is published, with code 2; oldKey is not used.
        reportData(newKey, 2);
    }

    /**
     * Used by FileDataSource to report deleted key.
     *  
     * @param key
     */
    protected void reportDeletedData(String key){
        reportData(key, 1);
    }

    /**
     * Used by FileDataSource to report new key and value.
     *  
     * @param key
     * @param value
     */
    protected void reportNewData(String key, String value){
        reportData(key, value, 0);
    }

    /**
     * Reports old and new key and values. 
     *  
     * @param oldKey
     * @param newKey
     * @param oldVal
     * @param newVal
     */
    protected void reportModifiedData(String oldKey, 
                                            String newKey, 
                                            String oldVal, 
                                            String newVal){
        reportData(newKey, newVal, 2);
    }

    /**
     * Used by FileDataSource to report deleted key and value. 
     *  
     * @param key
     * @param value
     */
    protected void reportDeletedData(String key, String value){
        reportData(key, value, 1);
    }

    public PropertiesAgent() {
       // Every PropertiesAgent reads its data through a FileDataSource.
       super(new FileDataSource());
    }

}

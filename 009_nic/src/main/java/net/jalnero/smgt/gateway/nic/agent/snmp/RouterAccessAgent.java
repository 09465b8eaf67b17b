/*
 * An ActiveAgent backed by a RouterConnection that turns raw string keys, or key/value pairs, into
 * NetworkData objects through the configured key and value types. It then hands them to the
 * inherited reportData with an event code: 0 for new, 1 for deleted and 2 for modified. Strings
 * that the types reject are logged and dropped, and nothing is published for them. Modified events
 * carry only the new key and value, while deleted events carry the old ones.
 */
package net.jalnero.smgt.gateway.nic.agent.snmp;

import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

public class RouterAccessAgent extends ActiveAgent {
    
    private final void reportData(String key, int evType){
        NetworkData keyObj = null;
            try{
                // If the key type rejects the string with an IllegalArgumentException, the error
                // is logged and the method returns without publishing.
                keyObj = getKeyDataType().newInstance(key);
            }catch(IllegalArgumentException ex){
                error.println("Agent received invalid data (key="+key+"). Data will not be published. Original Message: "+ex.getMessage());
                return;
            }
        reportData(keyObj, evType);
    }

    private static LogWriter error = LogWriter.getLogWriter("RouterAccessAgent", (byte) 50);
    private static LogWriter debug = LogWriter.getLogWriter("RouterAccessAgent", (byte) 10);
    private static LogWriter info = LogWriter.getLogWriter("RouterAccessAgent", (byte) 20);
    private String name;
    private Properties theProperties;

    private final void reportData(String key, String val, int evType){

        NetworkData keyObj = null;
        NetworkData valObj = null;

        // The key and the value are both parsed before anything is published, so if the value is
        // invalid the key is not reported either.
        try{
            keyObj = getKeyDataType().newInstance(key);
            valObj = getValDataType().newInstance(val);
        }catch(IllegalArgumentException ex){
            error.println("Agent received invalid data (key="+key+", value="+val+"). Data will not be published. Original Message is: "+ex.getMessage());
            return;
        }
        reportData(new DataPair(keyObj, valObj), evType);
    }

    // event types: 0 = new, 1 = deleted, 2 = modified
    protected void reportNewData(String key){
        reportData(key, 0);
    }

    /**
     * oldKey is not used; the change is reported as a modification of newKey alone.
     */
    protected void reportModifiedData(String oldKey, String newKey){
        reportData(newKey, 2);
    }

    protected void reportDeletedData(String oldKey){
        reportData(oldKey, 1);
    }

    protected void reportNewData(String key, String val){
        reportData(key, val, 0);
    }

    protected void reportModifiedData(String oldKey, String newKey, String oldVal, String newVal){
        reportData(newKey, newVal, 2);
    }

    protected void reportDeletedData(String oldKey, String oldVal){
        reportData(oldKey, oldVal, 1);
    }

    //reports connection status: 1 = ok, 2 = problem
    public int getConnectionToDataSourceStatus(){
        // Returns 1 only if the agent's own flag and the router connection both report a
        // connection; otherwise it returns 2.
        if( connectedToDataSource && ((RouterConnection )dataSource).connectedToDataSource() )
            return 1;
        else
            return 2;
    }

    /**
     * Returns the data size reported by the router connection.
     */
    public int getDataSize(){
        // The cast depends on dataSource being the RouterConnection passed to the superclass in
        // the constructor.
        return ((RouterConnection )dataSource).getDataSize();
    }

    public RouterAccessAgent() {
        super (new RouterConnection());
    }
}

package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.datalayer.DataAccessClientId;

/**
 * The client key is stored as a String, null until set.
 */
public class BasicClientIdImpl implements DataAccessClientId {
    
    /** The Key to the client ID */
    
    private String myClientIdValue;
    
    /** Set the value of the client ID in a general form that 
     *  can represent different ally specific clients. 
     */
    public void setClientIdKey(Object theKey) {
        
        // Only String keys are accepted; any other type throws ClassCastException.
        myClientIdValue = (String) theKey;
    }
    
    /** Get the Identifier string for this client ID, 
     *  where the identifier is a unique id for a client 
     *  a fully qualified URI is a good choice
     */
    public Object getClientIdKey() {
        
        return myClientIdValue;
    }
    
    private final void initFields() {
      myClientIdValue = null;
    }
    
    public BasicClientIdImpl() {
      initFields();
    }


}

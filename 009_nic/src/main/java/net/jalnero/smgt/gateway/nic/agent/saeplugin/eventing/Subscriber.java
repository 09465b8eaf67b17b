/*
 * A serializable value object for one subscriber event, built from the reporting agent's name and
 * a DataPair, with its id taken from the pair's key in normalized string form. The VR name and
 * add/delete flag can only be set from within this package, while the session id can be set by any
 * caller. equals and hashCode use id, VR name, data, owner and session id but not the add flag, so
 * an add and a delete of the same subscriber compare equal.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.Serializable;

import net.jalnero.smgt.gateway.nic.data.DataPair;

/**
 * Data class that represents a single subscriber.
 */
public final class Subscriber implements Serializable {
    private static final long serialVersionUID = -3461256628315539403L;
    
    private String id;           // normalized form of the data key
    private String vrName;
    private DataPair nicData;
    private String ownerAg;       // the agent that reported it
    private String sessionId;
    private boolean isAdd;       // event type: add or delete
    
    public final String getId() { return this.id; }
    public final String getVrName() { return this.vrName; }
    final void setVrName( String aVrName ) { this.vrName = aVrName; }
    public final DataPair getNicData() { return this.nicData; }
    public final String getOwnerAgent() { return this.ownerAg; }
    final boolean isAdd() { return this.isAdd; }
    final void setAdd( boolean aIsAdd ) { this.isAdd = aIsAdd; }
    
    public final String toString () {
        return new StringBuffer("Subscriber (id:")
            .append( id )
            .append( ", action:" ).append( isAdd ? "add" : "delete" )
            .append( ", data:" ).append( nicData )
            .append( ", VR:" ).append( vrName )
            .append( ", owner:" ).append( ownerAg )
            .append( ')')
            .toString();
    }
    
    public final String getSessionId() { return this.sessionId; }
    
    public final void setSessionId( String newSession ) { this.sessionId = newSession; }
    
    /**
     * Checks each field null-safely in a fixed order and returns false at the first mismatch.
     */
    public final boolean equals( Object o ) {
        try {
            Subscriber sub = (Subscriber) o;
            // A null argument passes the cast, so it has to be rejected here rather than by the
            // catch below.
            if( sub == null )
                return false;
            if( this.id == null ? sub.id != null : ! this.id.equals( sub.id ))
                return false;
            if( this.vrName == null ? sub.vrName != null : ! this.vrName.equals( sub.vrName ))
                return false;
            if( this.nicData == null ? sub.nicData != null : ! this.nicData.equals( sub.nicData ))
                return false;
            if( this.ownerAg == null ? sub.ownerAg != null : ! this.ownerAg.equals( sub.ownerAg ))
                return false;
            // The session id is the last field checked, so its result decides equality: two null
            // session ids match, and a null never matches a non-null one.
            if( this.sessionId == null ? sub.sessionId == null : this.sessionId.equals( sub.sessionId ))
                return true;
            else
                return false;
        } catch( ClassCastException x ) {
            return false;
        }
    }
    
    /**
     * Folds the same five fields that equals compares, using the usual 31-multiplier scheme, so
     * equal objects get equal hashes.
     */
    public final int hashCode() {
        int hash = 7;
        // Unlike the other fields, id has no null guard; it relies on the constructor having set
        // it from the key.
        hash = 31 * hash + id.hashCode();
        hash = 31 * hash + (null == vrName ? 0 : vrName.hashCode());
        hash = 31 * hash + (null == nicData ? 0 : nicData.hashCode());
        hash = 31 * hash + (null == ownerAg ? 0 : ownerAg.hashCode());
        hash = 31 * hash + (null == sessionId ? 0 : sessionId.hashCode());
        return hash;
    }
    
    public Subscriber( String aOwnerAgent, DataPair aNicData ) {
        // aNicData and its key must be non-null, because the id is read from them here.
        this.id = aNicData.getKey().normalizedStringForm();
        this.nicData = aNicData;
        this.ownerAg = aOwnerAgent;
    }
    
}

package net.jalnero.smgt.datalayer.impl;

import java.net.URI;

import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;

/** An implementation of the Context Identifier interface  */
public class BasicContextIdImpl implements DataAccessContextId {
    
    /** The actual context ID stored as a string*/
    
    private String theContextId;
    
    /** The clinetID to which this contextID belongs */
    
    private DataAccessClientId clientId;
    
    /** A URI identifying the resource */
    private URI theURI;
    
    /** Returns the context ID string */
    public Object getContextIdKey() {
        
        // The key is built once in the constructor and never changes afterwards.
        return theContextId;
    }
    
    
    public URI getResourceIdentifier() {
        
        return theURI;
    }
    
    /** get the client Id for this context Id */
    public DataAccessClientId getClientId() {
        
        return clientId;
    }
    
    
    
    private final void initFields() {
      theContextId = null;
      clientId = null;
      theURI = null;
    }
    /** Construct a simple context Id */
    public BasicContextIdImpl(DataAccessClientId theClientId, URI theURI) {
        
        // The key is the client key, '-', and the URI path. Client "c1" with path "/x/y" gives
        // "c1-/x/y". Host, scheme and query are not part of it, so URIs that differ only in those
        // give equal keys.
        initFields();
        
        // Neither argument may be null; the key construction below dereferences both.
        clientId = theClientId;
        
        /* Some basic magic here, not much, just adding two keys from the underlying layers
         * and dumping them in a single string.
         */
        
        theContextId =  new String(new StringBuffer().append(theClientId.getClientIdKey()).append('-')
                .append(theURI.getPath()).toString());
        
        this.theURI = theURI;
    }
}

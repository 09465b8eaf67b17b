package net.jalnero.smgt.datalayer.impl;

import java.net.URI;

import net.jalnero.smgt.common.xmljndi.XMLContext;
import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;

/** 
* The same as BasicContextIdImpl except that an XMLContext can also be
* stored with it.
*/
public class BasicXmlContextIdImpl implements DataAccessContextId {
    
    /** The actual context ID stored as a string*/
    private String theContextId;
    
    /** The clinetID to which this contextID belongs */
    private DataAccessClientId clientId;
    
    /** The XMLContext associated with this context ID */
    private XMLContext theXmlContext;
    
    /** A URI identifying the resource */
    private URI theURI;
    
    /** Returns the context ID string */
    public Object getContextIdKey() {
        // Built in the constructor from the client key and URI path; unaffected by the XML
        // context.
        return theContextId;
    }
    
    /**
     * Sets the theXmlContext
     * @param theXmlContext The XML context
     */
    public void setContextId(XMLContext theXmlContext) {
        // Stores only the XML context; getContextIdKey keeps returning the key built in the
        // constructor.
        this.theXmlContext = theXmlContext;
    }
    
    /**
     * Gets theXmlContext
     * @return Gets theXmlContext or null if one is not set
     */
    public XMLContext getXmlContext() {
        // Null until setContextId has been called.
        return this.theXmlContext;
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
      theXmlContext = null;
      theURI = null;
    }

    /** Construct a simple context Id */
    public BasicXmlContextIdImpl(DataAccessClientId theClientId, URI theURI) {
        // Same key format as BasicContextIdImpl: client key, '-', URI path, e.g. "c1-/x/y". Both
        // arguments must be non-null, and the XML context starts out null.
        initFields();
        
        clientId = theClientId;
        
        /* Some basic magic here, not much, just adding two keys from the underlying layers
         * and dumping them in a single string.
         */
        
        theContextId =  new String(new StringBuffer().append(theClientId.getClientIdKey()).append('-')
                .append(theURI.getPath()).toString());
        
        this.theURI = theURI;
    }
}

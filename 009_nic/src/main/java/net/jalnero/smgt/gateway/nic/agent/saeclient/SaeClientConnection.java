package net.jalnero.smgt.gateway.nic.agent.saeclient;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.agent.util.DirConnection;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sae.FeatureNotInstalled;
import net.jalnero.smgt.sae.sae.SAEAccess;
import net.jalnero.smgt.sae.sae.SAEAccessHelper;
import net.jalnero.smgt.sae.sae.SAEFeature;
import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;

import org.omg.CORBA.SystemException;

/**
 * Common connector for Sae Clients. It provides common functionality for 
 * generalized Sae connections and holds common code to work SAE References. 
 */
public class SaeClientConnection extends DirConnection implements SaeClientConstants {
    protected static LogWriter debug9=LogWriter.getLogWriter("PassiveAgent",(byte) 9); 
    
    /**
     * Reference to the <code>SaeClintAgent</code> owning this connection.
     */
    private SaeClientAgent theAgent;
    
    /**
     * The list of currently registered SAE references. This is a map of SaeReference objects
     * keyed by their id.
     */
    private Map saeRefs;
    
    /**
     * The name of the attribute the Agent usues to get the key value.
     */
    private String keyAttrName;
    
    /**
     * The name of the attribute to be used as a value to construct the SAE reference
     * IOR.
     */
    private String valueAttrName;
    
    /**
     * Read-write lock for the data 
     */
    protected ReadWriteLock lock;

	/**
	* Time before we retry a failed SAE.
	*/
	private long failureThreshold;
    
	/**
	 * Re-reads the configuration and drops all SAE references when a reload is required.
	 */
	public boolean configChanged(ConfigEvent ev) {
		// init runs before the reload check, so the key and value attribute names and the retry
		// interval follow the new configuration whether or not a reload happens.
		this.init(theAgent, ev.getConfig());
		boolean reloadRequired = isReloadRequired(ev);
		if (reloadRequired) {
			  // Each reference is destroyed before the map is cleared so its CORBA references get
			  // released; clearing alone would drop them unreleased.
			  for (Iterator it = saeRefs.values().iterator(); it.hasNext();) {
					SaeReference saeRef = (SaeReference) it.next();
					saeRef.destroy();
			  }
		  saeRefs.clear();
	      } else {
		      // Without a reload the existing references are kept and only the directory listener
		      // is recreated.
		      createDirListener();
		  }
		return reloadRequired;
	}
	
	   
	
	/**
     * @return the milisecond value taken from the properties <code>props</code>
     * @param props Properties
     * @param defaultVal the default value from Properties
     */
    private final long getFailureThreshold(Properties props, long defaultVal) {
        String intervalStr=props.getProperty(AG_FAILURE_THRESHOLD);
        // The property is in seconds: "30" gives 30000 ms, the same as DEF_FAILURE_THRESHOLD. A
        // non-numeric value throws NumberFormatException.
        return (intervalStr!=null)?(Integer.parseInt(intervalStr)*1000):defaultVal;
    }
    
    /**
     * Initializes the connection for the given agent from its properties.
     */
    public void init(HostedAgent anAgent, Properties props) {
        theAgent=(SaeClientAgent) anAgent;
        // The lookups below read theProperties, which comes from the superclass, not props
        // directly.
        init(props, 2);
        failureThreshold=getFailureThreshold(props, DEF_FAILURE_THRESHOLD);
        List keyAttrs=Util.readDelimitedProperty(theProperties.getProperty("key.attrNames"),",");
        // Exactly one key attribute name is allowed; an empty list or several names fail with
        // IllegalArgumentException.
        if (keyAttrs.size()!=1) {
            throw new IllegalArgumentException("Invalid number of key attributes specified for agent.");
        }
        keyAttrName=(String) keyAttrs.get(0);
        List valAttrs=Util.readDelimitedProperty(theProperties.getProperty("value.attrNames"),",");
        if (valAttrs.size()!=1) {
            throw new IllegalArgumentException("Invalid number of value attributes specified for agent.");
        }
        valueAttrName=(String) valAttrs.get(0);
    }

    /**
     * Used by <code>reportNewData</code> and <code>reportDeletedData</code>
     * to obtain the value for the specified attribute <code>attrName</code>.
     */
    private final String getAttributeValue(String dn, Attributes attrs,String attrName) throws NamingException {
    	Attribute attr=attrs.get(attrName);
    	// A missing or multi-valued attribute yields null; the caller then skips the entry.
    	if (attr==null || attr.size()!=1) {
    		info.println("Skipping entry "+dn+". Entry has no key/value attributes defined or formats are invalid.");
    		return null;
    	}
     	return attr.get(0).toString();        
    }
    /**
     * Create/update the Sae reference data in the cache. If the appropriate reference
     * already exists, and does not have different IOR, it will be reused.
     */
    protected void reportNewData(String dn, Attributes attrs) {
		try {
	    		// Map changes are made under the write lock so getSaes readers see a consistent
	    		// map.
	    		lock.writeLock().acquire();
		} catch (InterruptedException e) {
            info.println("Agent "+getAgent().getName()+ " was interrupted and failed to acquire write lock.");                
            return;
		}
        try {
    	try {
    		String key = getAttributeValue(dn, attrs, keyAttrName);
    		// An entry without a key is ignored; the finally block still releases the lock.
    		if (key == null) {
    			return;
    		}
    		String ior = getAttributeValue(dn, attrs, valueAttrName);
    		SaeReference curSae = (SaeReference) saeRefs.get(key);
    		if (curSae != null) {
    			// An unchanged IOR keeps the existing reference and its connection state. A
    			// different one first releases the old reference.
    			if (curSae.getIor().equals(ior)) {
    				return;
    			}
    			curSae.destroy();
    			saeRefs.remove(key);
    		}
    		// A missing value attribute creates no new reference.
    		if (ior != null) {
    			// The constructor tries the CORBA connection at once, while the write lock is
    			// still held.
    			saeRefs.put(key, new SaeReference(key, ior));
    		}
    	} catch (NamingException e) {
    		err.println("Failed in accessing the ldap attributes for entry "+dn+" due to " + e);
    	}
        } finally {
                lock.writeLock().release();
        } 
    }
    /**
     * Remove (destroy!) the Sae reference. 
     */
    protected void reportDeletedData(String dn, Attributes attrs, boolean notify) {
			try {
	    		lock.writeLock().acquire();
			} catch (InterruptedException e) {
            	info.println("Agent "+getAgent().getName()+ " was interrupted and failed to acquire write lock.");                
            	return;
			}
        try {
	    	try {
				String key=getAttributeValue(dn,attrs,keyAttrName);
				if (key!=null) {
					// An unknown key removes nothing and destroys nothing.
					SaeReference curSae=(SaeReference) saeRefs.remove(key);
					if (curSae!=null) {
					    curSae.destroy();	
					}
				}
			} catch (NamingException e) {
				err.println("Failed in accessing the ldap attributes for entry "+dn+" due to "+e);
			}
        } finally {
	        lock.writeLock().release();
	    } 
    }
    
    protected HostedAgent getAgent() {
        return theAgent;
    }
    
    /**
     * @return collection of SAE details. SAE details are instances of <code>SaeReference</code>
     */
    protected Collection getSaes() {
    	// On success the read lock stays held and the caller must call releaseSaes after
    	// iterating. On interruption null is returned without the lock, so releaseSaes must not
    	// follow.
    	try {
    		lock.readLock().acquire();
    	} catch (InterruptedException e) {
    		info.println("Agent "+getAgent().getName()+ " was interrupted and failed to acquire write lock.");
    		Thread.currentThread().interrupt();
    		return null;

    	}
        // This is the live values view, not a copy, and is consistent only while the read lock is
        // held.
        return saeRefs.values();
    }
    
    protected void releaseSaes() {
    	// Must pair with a getSaes call that returned non-null.
    	lock.readLock().release();
    }
    
    
    protected ReadWriteLock getLock() {
    	return lock;
    }
    
    /**
     * Initialise the fields of the class
     */
    private final void initFields() {
    	// With writer preference, waiting writers block new readers, so directory updates are not
    	// held back by a steady flow of readers.
    	lock = new WriterPreferenceReadWriteLock();  
    	failureThreshold=DEF_FAILURE_THRESHOLD;
    }
    /**
     * creates a new Sae connection instance
     */
    public SaeClientConnection() {
    	super();
    	initFields();
  	    saeRefs=new HashMap();
    }
    
    /**
     * Represents a connection to a single SAE. Every individual reference of this type
     * has an associated <code>ServiceActivationEngine</code> and a <code>SAEAccess</code>
     * feature.
     * This is a mutable object.
     */
    protected class SaeReference {
        /**
         * The servant name - the id - of the services activation engine.
         * This is read from the key attribute of the directory entry.
         */
        private String key;
        
        /**
         * The ior string of the SAE servant
         */
        private String ior;
        
        /**
         * The SAEAccess feature of the SAE.
         */
        private SAEAccess accessFeature;
        
        /**
         * The SAE interface. This is kept around
         * so we know to destroy it when needed.
         */
        private ServiceActivationEngine engine;
        
	    /**
	     * Time when the last SAE connection attempt failed. 
	     */
	    private long lastFailure;
	
		/**
	     * Initialise the fields of the class
	     */
	    private final void initFields() {
		    // -1 means no failure yet: -1 + 30000 <= now holds for any current clock, so the first
		    // getAccessFeature may connect at once.
		    lastFailure=-1;
	    }
        
        /**
         * Connects to the SAE and initializes the accessFeature we need.
         */
        private final void connectToSae() {
            try {
                // A SystemException or FeatureNotInstalled records the failure time, so the retry
                // interval applies to both.
                if (engine!=null) {
                    engine._release();
                    engine=null;
                }
                org.omg.CORBA.Object obj=CorbaORBAccessor.getORB().string_to_object(ior);
                engine=ServiceActivationEngineHelper.narrow(obj);
                SAEFeature saeFeature=engine.getFeature("SAEAccess");
                accessFeature=SAEAccessHelper.narrow(saeFeature);                
                // A successful connect clears the failure time.
                lastFailure=-1;
           		if (debug9.isActive()) {
           		    debug9.println("Attempt to connect to SAE "+key+" succeeded.");
           		}
            } catch (SystemException ex) {
           		if (debug9.isActive()) {
           		    debug9.println("Attempt to connect to SAE "+key+" failed. Will retry later.");
           		}
	            updateLastFailure(System.currentTimeMillis());          	            
            } catch (FeatureNotInstalled ex) {
                info.println("SAE "+key+" has no SAEAccess feature installed. Will retry later.");
                updateLastFailure(System.currentTimeMillis());
            }            
        }
        
        /**
         * Called when a request failed to be delivered to the SAE indicating
         * we have lost connection.
         *
         * @param time the value of <code>System.currentTimeMillis()</code>
         * taken by the caller as the time of the failed communication
         * 
         */
	    protected void updateLastFailure(long time) {
	    	// Only a later time is kept, so a late report with an older time cannot pull the retry
	    	// window back.
	    	if (time>lastFailure) {
	    		lastFailure=time;
	    	}
	    	// Clearing the feature makes the next getAccessFeature reconnect once the threshold
	    	// has passed.
	    	accessFeature=null;
	    }
	    
	    /**
	     * Releases the CORBA references held by this reference.
	     */
	    protected void destroy() {
            // Each reference is released if it is set.
            if (accessFeature!=null) {
                accessFeature._release();
                accessFeature=null;
            }	        
            if (engine!=null) {
                engine._release();
                engine=null;
            }
	    }
        
        /**
         * Synchronized so concurrent callers don't connect twice. With lastFailure 100000 and
         * threshold 30000, a reconnect is attempted from 130000 on; before that null is returned.
         */
        public synchronized SAEAccess getAccessFeature() {
            if (accessFeature==null && lastFailure+failureThreshold<=System.currentTimeMillis()) {
                connectToSae();
            }
            return accessFeature;
        }
        
        public String getIor() {
            return ior;
        }
        
        public String getKey() {
            return key;
        }
        
        /**
         * @return the key
         */
        public String toString() {
            return getKey();
        }
        
        /**
         * Create a new SAE client feature providing a remote CORBA object
         * reference to the SAE and its description.
         * @param saeIor the IOR of the SAE CORBA servant
         * @param saeKey the Id of this SAE connection
         */
	private SaeReference(String saeKey, String saeIor) {
	    initFields();
            ior=saeIor;
            key=saeKey;
            // A failed connect does not throw; it records the failure time and leaves
            // accessFeature null.
            connectToSae();
        }
        
        
    } // SaeReference
}

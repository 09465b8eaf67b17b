package net.jalnero.smgt.gateway.gal.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.gal.AmbiguousKeyException;
import net.jalnero.smgt.gateway.gal.CorbaRefSaeId;
import net.jalnero.smgt.gateway.gal.NicInternalException;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.NicValue;
import net.jalnero.smgt.gateway.gal.SaeId;
import net.jalnero.smgt.gateway.gal.mbeans.NicProxyMgmtMBean;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Provides basic implementation of NicProxy interface, that
 * can be returned by dynamic proxies in case they failed in
 * provisioning of dynamic NIC proxy to provide some misconfigured
 * response during administration. Lookups are answered from
 * the local set of SAE ids taken from the configuration properties
 * and from registered SAEs.
 */
public class NicProxyStub implements NicProxy {

	/**
     * Error logger instance.
     */
    private static LogWriter error = 
        LogWriter.getLogWriter("NicProxyStub", (byte) 50);
    
    /**
     * Info logger instance.
     */
    private static LogWriter info = 
        LogWriter.getLogWriter("NicProxyStub", (byte) 20);
	
    /**
     * Namespace of this proxy.
     */
    private String name;
	
	/**
	 * Maps key strings to SAE id strings. It is the same Properties object passed to initialize,
	 * so registerSae writes into it.
	 */
	private Properties currentSaeIds;
	
	/**
	 * Key type used for this proxy.
	 */
	private NetworkData keyType;

    /**
     * Returns the name of this NicProxy.
     * @return the name of this NicProxy.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * getName().
     */
    public String getName() {
        return name;
    }

    /**
     * Initializes this proxy.
     * @param nicNameSpace NIC namespace.
     * @param props configuration properties of abstraction layer.
     * @param mgr configuration manager instance to use during configuration
     * of proxy and its underlying classes. Can be shared with other
     * subsystems.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * initialize(String, java.util.Properties, ConfigMgr).
     */
    public void initialize(String nicNameSpace, 
            Properties props,
            ConfigMgr mgr) {
        name = nicNameSpace;
        // The caller's properties are kept by reference, not copied.
        currentSaeIds = props;
        try{
        	String keyStr=
        		props.getProperty(NicProxy.INPUT);
        	if(keyStr!= null){
        		// An unparsable key type is logged and keyType stays null. An absent one is logged
        		// as info and also leaves it null.
        		keyType=
        			NetworkDataFactory.instantiate(keyStr, "");
        	}else{
        		info.println("Key type not provided " +
	                "for NIC Proxy Stub.");
        	}
        }catch(DataCorruptedException e){
        	error.println("Could not set NIC Proxy Stub key type " +
        		"due to " + e + ". Property will be ignored.");
        }
    }

    /**
     * No-op method.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * invalidateLookup(NicKey, NicValue)
     */
    public void invalidateLookup(NicKey key, NicValue value) {
        // NO-OP
    }

    /**
     * Looks up each of the provided keys.
     * @param key lookup parameter
     * @return map of key to lookup results.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * lookup(java.util.Collection)
     */
    public Map lookup(Collection key) throws UnsupportedOperationException, IllegalArgumentException, NicInternalException {
        // Each key maps to its own result, an empty list when nothing matched. Keys that are equal
        // to each other collapse into one map entry.
        Map result = new HashMap();
        for(Iterator it = key.iterator(); it.hasNext(); ) {
            NicKey nextKey = (NicKey)it.next();
            Collection goalVals = lookup(nextKey);
            result.put(nextKey, goalVals);
        }
        return result;
    }

    /**
     * Looks up a key in the local data set of SAEs.
     * @param key lookup parameter
     * @return collection with the found value, or empty collection.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * lookup(NicKey)
     */
    public Collection lookup(NicKey key) throws IllegalArgumentException, NicInternalException  {
        NicValue val = lookupSingle(key);
        // Callers get an immutable list in both cases.
        return (val != null ? Collections.singletonList(val) : Collections.EMPTY_LIST);
    }

    /**
     * Looks up a key in the local data set of SAEs.
     * @param key lookup parameter
     * @return found SAE id or null value
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * lookupSae(NicKey)
     */
    public SaeId lookupSae(NicKey key) throws AmbiguousKeyException, IllegalArgumentException, NicInternalException {
        // lookupSingle only returns a CorbaRefSaeId or null, so null means no match.
        return (SaeId)lookupSingle(key);
    }

    /**
     * Looks up a key in the local data set of SAEs.
     * @return array of found SAE ids, possibly empty.
     * @see net.jalnero.smgt.gateway.gal.SaeLocator#
     * lookupSaes(NicKey)
     */
    public SaeId[] lookupSaes(NicKey key) throws IllegalArgumentException, NicInternalException {
        Collection result = lookup(key);
        SaeId[] res = new SaeId[0];
        try{
        	// A result element that is not a SaeId makes toArray throw. The runtime exception is
        	// rethrown as NicInternalException.
        	res = (SaeId[])result.toArray(new SaeId[0]);
        }catch(RuntimeException e){
        	throw new NicInternalException(e.getMessage());
        }
        return res; 
    }

    /**
     * Looks up key in the local data set of SAEs.
     * @return null if value was not found.
     */
    public NicValue lookupSingle(NicKey key) throws NicInternalException {
    	// The key's string form is looked up first. Without a match the "ANY_KEY" entry serves as
    	// a catch-all, and with neither entry the lookup misses.
    	String idVal=
    		(String)currentSaeIds.get(key.getKey());
    	if(idVal==null){
    		idVal=(String)currentSaeIds.get("ANY_KEY");
    		if(idVal==null){
    			return null;
    		}
    	}
    	// Records a single "SaeId" step holding the id string.
    	Map steps=new HashMap(2);
		List values=new ArrayList(2);
		values.add(idVal);
		steps.put("SaeId", values);
    	return new CorbaRefSaeId(idVal, steps);
    }
    
    /**
     * Registers a new SAE in the data set.
     * @param key SAE key.
     * @param IOR value.
     */
    public void registerSae(String key, String IOR){
    	// A later registration under the same key replaces the earlier IOR.
    	currentSaeIds.put(key, IOR);
    }

    /**
     * Destroys this NicProxy. This operation should be called to
     * gracefully stop this proxy and make it release all its 
     * resources and listeners.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * destroy().
     */
    public void destroy() {
        // NO-OP
    }

    /**
     * Clears this proxy cache.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * clearCache().
     */
    public void clearCache() {
        // NO-OP
    }

    /**
     * Gets proxy management mbean for this proxy.
     * @throws RuntimeException always, as management is not supported
     * by this class.
     * @return management mbean for this proxy.
     * @see net.jalnero.smgt.gateway.gal.proxy.NicProxy#
     * getManagement()
     */
    public NicProxyMgmtMBean getManagement() {
        // Always throws. The stub has no management bean.
        throw new RuntimeException("Method getManagement is not " +
                "supported by NicProxyStub class.");
    }
    
    /**
     * Gets a copy of configuration properties of this dynamic
     * proxy, that are used for initialization of this proxy.
     * @return a copy of configuration properties
     * used for this proxy.
     */
	public Properties getProxyConfig(){
		// Returns fresh properties describing the stub, not the ones passed to initialize.
		Properties props=new Properties();
		props.put("name", name);
		props.put("misconfigured", new Boolean(true).toString());
		props.put("localServer", new Boolean(false).toString());
		return props;
	}
	
	/**
     * Gets parsed key type netdata type for 
     * this proxy.
     * @return NetworkData instance for key type
     * of this proxy.
    */
   public NetworkData getKeyType(){
	   return keyType;
   }

}

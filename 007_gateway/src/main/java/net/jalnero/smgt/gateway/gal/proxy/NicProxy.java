package net.jalnero.smgt.gateway.gal.proxy;

import java.util.Properties;

import net.jalnero.smgt.gateway.gal.SaeLocator;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.ConfigMgr;

/**
 * Proxy that provides remote access to NIC abstraction layer data. 
 * It acts as a client to abstraction layer data that is exported 
 * over some transport.
 */
public interface NicProxy extends SaeLocator { 

	/**
     * Key type property name.
     */
	public static final String INPUT = "nic.keytype";
    
    /**
     * Value type property name.
     */
    public static final String GOAL = "nic.valuetype";
    
    /**
     * Integrity constraints property name.
     */
    public static final String CONSTRAINTS = "nic.constraints";
    
    /**
     * Realm property name.
     */
    public static final String REALM = "nic.realm";
    
    /**
     * Property for notifying that multiple
     * value results should be expected even 
     * if the resolution strategy is configured
     * to resolve one value.
     */
    public static final String EXPECT_MULTIPLE = "nic.expectmultiple";
    
    /**
     * Server IOR property name.
     */
    public static final String SERVER = "nic.server";
    
    /**
     * IOR for configuration query resolver.
     */
    public static final String IOR = "queryEndpoint";
    
    /**
     * Max cache size parameter.
     */
    public static final String MAX_CACHE_SIZE =
            "nic.maxCacheSize";
    
    /**
     * Cache cleanup interval parameter name.
     */
    public static final String CLEANUP_INT =
            "nic.cleanupInterval";
    
    /**
     * Max cache entry age parameter name.
     */
    public static final String MAX_ENTRY_AGE =
            "nic.maxCacheEntryAge";
    
    /**
     * Default max cache size.
     */
    public static final int DEF_MAX_CACHE_SIZE = 10000;
    
    /**
     * Minimum time to cleanup cache periodically.
     */
    public static final int DEF_MIN_CLEANUP_TIME = 
    		5 * 1000;
    
    /**
     * Default NIC cache cleanup time.
     */
    public static final int DEF_CLEANUP_TIME = 
    		15 * 1000;
    
    /**
     * Ignore time order option.
     */
    public static final long IGNORE_TIME =-1;
    
    /**
     * Namespaces or groups property name.
     */
    public static final String NAMESPACES  = "nic.groups";
    
    /**
     * Directory prefix.
     */
    public static final String DIR_PREFIX  = "ou=";
    
    /**
     * Property that specifies the replication
     * strategy to use for query resolver.
     */
    public static final String REP_STRATEGY = "nic.repStrategy";
    
    /**
     * Default replication strategy
     */
    public static final String DEF_REP_STRATEGY = "roundRobin";
    
    /**
     * Will try next namespace on error property.
     */
    public static final String TRY_NEXT = "nic.tryNextOnError";
    
    /**
     * Black listing property.
     */
    public static final String IS_BLACKLISTING = "nic.blacklist";
    
    /**
     * This property controls the number of times
     * a particular NS is tried before it is tagged as down
     * by the query resolver before it is removed from list
     * of available servers for the load balancing algorithms.
     */
    public final static String NUM_OF_RETRIES = 
    	"nic.numOfRetries";
    
    /**
     * This property controls the interval in seconds
     * between successive tries to the host that is down.
     */
    public final static String RETRY_INT = 
    	"nic.retryInterval";
    
    /**
     * This is the default retry interval time 
     * between successive connections to a server
     * that is tagged as down.
     */
    public final static long DEF_RETRY_TIME = 
    	15 * 1000;
    
    /**
     * This is default number of retries after which a host
     * is tagged as down.
     */
    public final static int DEF_RETRY_NUM = 3;
    
    /**
     * Name of this specific nic proxy.
     * @return name of this specific nic proxy.
     */
    public String getName();

    /**
     * Initializes NIC proxy.
     * @param nicNameSpace NIC namespace.
     * @param props abstraction layer configuration parameters.
     * @param mgr a shared instance of configuration manager 
     * to be used while configuring proxy or factor classes.
     */
    public void initialize(String nicNameSpace,
            Properties props,
            ConfigMgr mgr);

    /**
     * Clears NIC cache.
     */
    public void clearCache();
    
    /**
     * Gets a copy of configuration properties of this dynamic
     * proxy, that are used for initialization of this proxy.
     * @return a copy of configuration properties
     * used for this proxy.
     */
    public Properties getProxyConfig();
    
    /**
     * Gets parsed key type netdata type for 
     * this proxy.
     * @return NetworkData instance for key type
     * of this proxy.
    */
   public NetworkData getKeyType();
}

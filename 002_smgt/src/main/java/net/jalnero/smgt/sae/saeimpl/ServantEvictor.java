/*
 * Supplies servants to a POA on demand and keeps them in an LRU cache limited by size and idle
 * time. Each invocation looks up the object id in the cache, keyed by a ByteBuffer wrapping the id
 * so equal byte contents match. On a miss, the factory creates the servant and it is cached.
 * Before each insert, timed-out servants are evicted, and then, if the cache has reached
 * threshold, enough of the oldest to make room. The limits and the factory are static, so
 * configure and the latest constructor affect every instance.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.nio.ByteBuffer;
import java.util.Properties;

import net.jalnero.smgt.sae.util.LRUCache;

import org.omg.CORBA.LocalObject;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * A ServantEvictor provides a ServantLocator interface for a
 * POA that maintains a servant cache and evicts idle servants
 */

public class ServantEvictor extends LocalObject implements ServantCache, ServantLocator {
    private static ServantFactory servantFactory;
    private LRUCache cache;

    // Maximum no of servants before we start evicting (less timed out)
    private static int threshold = 1024;

    // max idle milliseconds
    private static long timeoutMillis = 30 * 1000;

    // evict in this quantity
    private static int cleanCount = 1;

    /**
     * Called by the ORB on an invocation.
     */
    public Servant preinvoke(byte[] oid,
			     POA adapter,
			     java.lang.String operation,
			     CookieHolder cookie) throws
        ForwardRequest {
        // Lookup, creation and insertion form one step under the cache monitor, so concurrent
        // calls for the same id create only one servant.
        synchronized(cache) {
            Servant serv = (Servant)cache.get(ByteBuffer.wrap(oid));
            if (serv == null) {
                if (ExtInterfaceLogs.debugLog.isActive()) {
                    ExtInterfaceLogs.debugLog.println("Recreating servant");
                }
                serv = servantFactory.createServant(oid, adapter, this);
                cacheServant(oid, serv);
            }
            return serv;
        }
    }

    public void postinvoke(byte[] oid,
			   POA adapter,
			   java.lang.String operation,
			   java.lang.Object cookie,
			   Servant servant) {
        // Nothing to do after a call; the servant stays cached until evicted.
        return;
    }

    public void evict(byte[] oid) {
        cache.remove(ByteBuffer.wrap(oid));
    }

    public void cacheServant(byte[] oid, Servant srv) {
	// Evict the timed out servants
	int cleaned = cache.cleanOldest(cache.size(), timeoutMillis);
	if (ExtInterfaceLogs.debugLog.isActive()) {
	    ExtInterfaceLogs.debugLog.println(
		new StringBuffer("Evicted ").append(cleaned).append(" timed out servants").toString());
	}

	int csize;
	if ((csize = cache.size()) >= threshold) {
	    // Evicts enough of the oldest that the put below leaves the size at
	    // threshold-cleanCount+1. For example, threshold 1024, cleanCount 1 and size 1024 evict 1,
	    // giving 1024 after the put.
	    cleaned = cache.cleanOldest(csize - threshold + cleanCount);
	    if (ExtInterfaceLogs.debugLog.isActive()) {
		ExtInterfaceLogs.debugLog.println(
		    new StringBuffer("Evicted ").append(cleaned).append(" not timed out servants").toString());
	    }
	}

	cache.put(ByteBuffer.wrap(oid), srv);
	if (ExtInterfaceLogs.debugLog.isActive()) {
	    ExtInterfaceLogs.debugLog.println(
		new StringBuffer("cache size: ").append(cache.size()).toString());
	}
    }

    /**
     * Configure from a Properties object. Currently read:
     * <pre>
     * cache_timeout: max idle time in seconds
     * cache_threshold: max queue size
     * cache_clean: min no to evict
     * </pre>
     */
    public void configure(Properties p) {
    	// Each property is parsed separately. A missing or non-numeric value throws, is logged,
    	// and leaves the previous setting in place.
    	try {
	    threshold = Integer.parseInt(p.getProperty("cache_threshold"));
    	}
    	catch (Exception e) {
    		ExtInterfaceLogs.debugLog.println(new StringBuffer("Invalid cache_threshold property [").append(e).append(']').toString());
    	}
    	try {
	    // Given in seconds and stored in milliseconds; for example, 30 becomes 30000.
	    timeoutMillis = Long.parseLong(p.getProperty("cache_timeout")) * 1000L;
    	}
    	catch (Exception e) {
    		ExtInterfaceLogs.debugLog.println(new StringBuffer("Invalid cache_timeout property [").append(e).append(']').toString());
    	}
    	try {
	    cleanCount = Integer.parseInt(p.getProperty("cache_clean"));
    	}
    	catch (Exception e) {
    		ExtInterfaceLogs.debugLog.println(new StringBuffer("Invalid cache_clean property [").append(e).append(']').toString());
    	}

	if (ExtInterfaceLogs.debugLog.isActive()) {
	    ExtInterfaceLogs.debugLog.println(
		new StringBuffer("Evictor Parameters: ").
		append("threshold=").append(threshold).
		append(" clean=").append(cleanCount).
		append(" timeout=").append(timeoutMillis).toString());
	}
    }

    public ServantEvictor(ServantFactory servfact) {
        super();
        // Overwrites the shared static factory that every evictor's preinvoke uses.
        servantFactory = servfact;
        cache = new LRUCache();
    }
}

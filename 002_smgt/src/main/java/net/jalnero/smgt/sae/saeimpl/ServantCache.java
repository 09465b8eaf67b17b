package net.jalnero.smgt.sae.saeimpl;

import java.util.Properties;

import org.omg.PortableServer.Servant;

/**
 * Interface implemented by a CORBA ServantLocator that provides a cache.
 * A servantLocator might cache servants, so removing one from the associated
 * POA might need the evict() method to be sensible.
 *
 */

public interface ServantCache
{
    /**
     * Removes any cached servant for the object id, so a deactivated object is no longer served
     * from the cache.
     */
    public void evict(byte[] oid);
    public void cacheServant(byte[] oid, Servant srv);
    public void configure(Properties p);
}

/*
 * Concrete NicEnterprise that converts between the CORBA enterprise name and the gateway's Java
 * Enterprise data. fromCORBA builds the Java object from name on its first call and caches it.
 * toCORBA copies an Enterprise's name into a fresh NicEnterpriseImpl and leaves this instance
 * unchanged.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.Enterprise;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * NicEnterprise Implementation for CORBA communication
 *
 */
public class NicEnterpriseImpl extends NicEnterprise implements CorbaObject
{
    /**
     * A regular <code>NetworkData</code> version of this IDL valuetype
     */
    private NetworkData ent;

    public NicEnterpriseImpl()
    {
    }

    /**
     * Returns java-based network data
     *
     * @see net.jalnero.smgt.gateway.nic.protocol.CorbaObject#fromCORBA()
     * @return returns java-based network data
     */
    public Object fromCORBA() throws DataCorruptedException
    {
        // Later calls return the cached object, so a change to name after the first conversion has
        // no effect.
        if(ent != null)
            return ent;

        // Asks NetworkDataFactory for the type "Enterprise" built from name, and any
        // DataCorruptedException it raises propagates to the caller.
        ent = NetworkDataFactory.instantiate("Enterprise", name);
               
        return ent;
    }

      /**
     * @return name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @see net.jalnero.smgt.gateway.nic.protocol.CorbaObject#toCORBA()
     */
    public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
    {
        NicEnterpriseImpl entCorba = new NicEnterpriseImpl();
        try
        { 
            // A non-Enterprise object fails the cast and is rethrown as DataCorruptedException,
            // while a null obj throws an uncaught NullPointerException from getName().
            entCorba.name = ((Enterprise)obj).getName();
        }
        catch (ClassCastException e)
        {
            throw new DataCorruptedException("Failed to translate object " +
                obj + "to CORBA due to " + e);
        }
        return entCorba;    
    }  
}

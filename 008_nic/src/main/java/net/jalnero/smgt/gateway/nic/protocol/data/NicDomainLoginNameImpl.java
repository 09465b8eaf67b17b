/*
 * Concrete NicDomainLoginName that converts between the CORBA login, held in the inherited name
 * and domain fields, and the gateway's Java login data. fromCORBA builds a DomainLoginName from
 * the two strings on its first call and caches it. toCORBA copies name and domain from a LoginName
 * into a fresh instance.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.LoginName;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * Domain Login (aka Domain Login Name) Implementation for CORBA communication
 *
 */
public class NicDomainLoginNameImpl extends NicDomainLoginName implements CorbaObject
{
    /**
     * A regular <code>NetworkData</code> version of this IDL valuetype
     */
    private NetworkData login;

    public NicDomainLoginNameImpl()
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
        // Later calls return the cached object, so changes to name or domain after the first call
        // are ignored.
        if(login != null)
            return login;

        // Joins name and domain with a single space; for example, name "admin" and domain "sales"
        // give "admin sales". A null part appears as the text "null".
        login = NetworkDataFactory.instantiate("DomainLoginName", name + ' ' + domain);
               
        return login;
    }

      /**
     * @return name
     */
    public String getName() {
        return name;
    }
      /**
     * @return domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @see net.jalnero.smgt.gateway.nic.protocol.CorbaObject#toCORBA()
     */
    public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
    {
        NicDomainLoginNameImpl logCorba = new NicDomainLoginNameImpl();
        try
        { 
            // A non-LoginName object fails this first cast and is reported as
            // DataCorruptedException, so no half-filled instance is ever returned. A null obj
            // throws an uncaught NullPointerException instead.
            logCorba.name = ((LoginName)obj).getName();
            // Casts again and reads domain from the same object whose name was read on the line
            // above.
            logCorba.domain = ((LoginName)obj).getDomain();
        }
        catch (ClassCastException e)
        {
            throw new DataCorruptedException("Failed to translate object " +
                obj + "to CORBA due to " + e);
        }
        return logCorba;    
    }  
}

/*
 * Concrete NicDomain that converts between the CORBA domain name and the gateway's Java Domain.
 * fromCORBA creates an empty Domain on its first call, copies the received name into the Domain's
 * declared name field by reflection, and caches the result. toCORBA copies a Domain's name into a
 * fresh NicDomainImpl.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.Domain;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * NicDomain Implementation for CORBA communication
 *
 */
public class NicDomainImpl extends NicDomain implements CorbaObject
{
    /**
     * A regular <code>NetworkData</code> version of this IDL valuetype
     */
    private net.jalnero.smgt.gateway.nic.data.NetworkData dmn;

    public NicDomainImpl()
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
        // Later calls return the cached Domain, so a change to name after the first call is not
        // picked up.
        if(dmn != null)
            return dmn;

        dmn = new Domain(); 

       // sets the Domain's private "name" field by reflection
       Field[] ff = dmn.getClass().getDeclaredFields();
       // Makes every declared field accessible in one call, so the reflective set below can reach
       // a private field.
       AccessibleObject.setAccessible(ff, true);

       for(int i = 0; i < ff.length; i++)
       {
           try
           {
               // Only a field named exactly "name" is written. If Domain declares no such field,
               // or the set throws IllegalAccessException, the Domain is returned without the
               // name.
               if(ff[i].getName().equals("name"))
                   ff[i].set(dmn, this.name);
           }
            catch(IllegalAccessException iae){}
        }

        return dmn;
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
        NicDomainImpl dmnCorba = new NicDomainImpl();
        try
        { 
            // A null obj passes the cast and then throws NullPointerException from getName(),
            // which is not caught. Any object that is not a Domain becomes a
            // DataCorruptedException.
            dmnCorba.name = ((Domain)obj).getName();       
        }
        catch (ClassCastException e)
        {
            throw new DataCorruptedException("Failed to translate object " +
                obj + "to CORBA due to " + e);
        }
        return dmnCorba;    
    }  
}

/*
 * Concrete NicDn that converts between the CORBA dn string and the gateway's Java Dn data.
 * fromCORBA builds the Java object from the received string on its first call and caches it.
 * toCORBA ignores this instance and returns a fresh NicDnImpl whose dn is the given Dn's string
 * form.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.Dn;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

/**
 * NicDn Implementation for CORBA communication
 *
 */
public class NicDnImpl extends NicDn implements CorbaObject
{
    /**
     * A regular <code>NetworkData</code> version of this IDL valuetype
     */
    private net.jalnero.smgt.gateway.nic.data.NetworkData dnJava;

    public NicDnImpl()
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
        // Later calls return the cached object, so a change to dn after the first conversion is
        // not reflected.
        if(dnJava != null)
            return dnJava;

        // Hands the type name "Dn" and the received string to NetworkDataFactory, and any
        // DataCorruptedException it raises propagates to the caller.
        dnJava = NetworkDataFactory.instantiate("Dn", this.dn);
        return dnJava;
    }
    
      /**
     * @return dn
     */
    public String getDn() {
        return dn;
    }
    
    /**
     * @see net.jalnero.smgt.gateway.nic.protocol.CorbaObject#toCORBA()
     */
    public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
    {
        NicDnImpl dnCorba = new NicDnImpl();
        try
        { 
            // A null obj passes the cast and then fails on stringForm() with a
            // NullPointerException, which is not caught here. Any object that is not a Dn fails
            // the cast and is rethrown as DataCorruptedException.
            dnCorba.dn = ((Dn)obj).stringForm();
        }
        catch (ClassCastException e)
        {
            throw new DataCorruptedException("Failed to translate object " +
                obj + "to CORBA due to " + e);
        }
        return dnCorba;    
    }  
}

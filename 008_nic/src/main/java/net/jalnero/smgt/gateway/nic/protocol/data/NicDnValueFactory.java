package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 * Factory for instantiating valuetypes Dn
 *
 */
public interface NicDnValueFactory extends org.omg.CORBA.portable.ValueFactory
{
    /**
     * Instantiates new Dn value type
     * @return returns the object instantiated
     */
    NicDn create();
}

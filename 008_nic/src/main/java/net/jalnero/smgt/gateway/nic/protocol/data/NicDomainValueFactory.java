package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 * Factory for instantiating valuetypes NicDomain
 *
 */
public interface NicDomainValueFactory extends org.omg.CORBA.portable.ValueFactory
{
    /**
     * Instantiates new NicDomain value type
     * @return returns the object instantiated
     */
    NicDomain create();
}

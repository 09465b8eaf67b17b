package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 * Factory for instantiating valuetypes Domain Login (aka Domain Login Name)
 *
 */
public interface NicDomainLoginNameValueFactory extends org.omg.CORBA.portable.ValueFactory
{
    /**
     * Instantiates new Domain Login (aka Domain Login Name) value type
     * @return returns the object instantiated
     */
    NicDomainLoginName create();
}

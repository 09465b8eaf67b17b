package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 * Factory for instantiating valuetypes NicEnterprise
 *
 */
public interface NicEnterpriseValueFactory extends org.omg.CORBA.portable.ValueFactory
{
    /**
     * Instantiates new NicEnterprise value type
     * @return returns the object instantiated
     */
    NicEnterprise create();
}

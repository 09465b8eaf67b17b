package net.jalnero.smgt.gateway.nic.protocol;

/**
 * Holds a reference to a ProtocolFactory.
 */
final class ProtocolFactoryHolder {
    /**
     * Set once in the constructor and never reassigned.
     */
    final ProtocolFactory owner;

    ProtocolFactoryHolder(ProtocolFactory factory) {
	owner = factory;
    }
}

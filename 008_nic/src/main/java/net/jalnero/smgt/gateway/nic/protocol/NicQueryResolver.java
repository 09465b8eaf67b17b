/*
 * Remote reference type for the query resolver, combining its operations with CORBA object
 * behaviour.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicQueryResolver extends NicQueryResolverOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}

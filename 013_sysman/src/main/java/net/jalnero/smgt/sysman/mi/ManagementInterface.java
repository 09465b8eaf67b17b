/*
 * Remote reference type for the base management interface, which adds CORBA object behaviour.
 */
package net.jalnero.smgt.sysman.mi;

public interface ManagementInterface
	extends ManagementInterfaceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}

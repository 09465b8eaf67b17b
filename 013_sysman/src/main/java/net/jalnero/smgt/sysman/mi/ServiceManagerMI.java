/*
 * The remote reference type for the service manager's management interface, which is also a
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface ServiceManagerMI
        extends ServiceManagerMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface {
} // interface ServiceManagerMI

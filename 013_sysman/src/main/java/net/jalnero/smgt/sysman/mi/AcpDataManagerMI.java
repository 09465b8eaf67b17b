/*
 * Remote CORBA object type combining AcpDataManagerMIOperations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface AcpDataManagerMI extends AcpDataManagerMIOperations,org.omg.CORBA.Object, IDLEntity,ManagementInterface
{
}

/*
 * Remote CORBA object type combining AccRadiusPeerMIOperations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface AccRadiusPeerMI
    extends AccRadiusPeerMIOperations,org.omg.CORBA.Object, IDLEntity, ManagementInterface
{

}

package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

/** *  Interface  inherits attributes and operations  *  from ManagementInterface * */
public interface JpsRKSInterfaceMI
	extends JpsRKSInterfaceMIOperations,
		org.omg.CORBA.Object,
		IDLEntity,
        ManagementInterface {
}

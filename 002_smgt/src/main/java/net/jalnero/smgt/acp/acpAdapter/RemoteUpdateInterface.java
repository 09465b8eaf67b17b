/*
 * Remote reference type combining the operations interface with CORBA object behavior.
 */
package net.jalnero.smgt.acp.acpAdapter;

public interface RemoteUpdateInterface
	extends RemoteUpdateInterfaceOperations,
			org.omg.CORBA.Object,
			org.omg.CORBA.portable.IDLEntity
{
} // interface RemoteUpdateInterface

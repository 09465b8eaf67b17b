/*
 * Joins the StateSyncPlugin operations with the CORBA object and IDL entity types.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.portable.IDLEntity;

public interface StateSyncPlugin extends StateSyncPluginOperations,
		org.omg.CORBA.Object, IDLEntity,
		SyncPluginInterface {
}

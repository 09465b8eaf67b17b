/*
 * Remote object type for the engine, combining its operations with the CORBA object and IDL entity
 * interfaces.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public interface ServiceActivationEngine extends ServiceActivationEngineOperations, org.omg.CORBA.Object, IDLEntity {
}

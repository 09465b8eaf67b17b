/*
 * CORBA object interface that combines SAEAccessOperations and SAEFeature with the base CORBA
 * object type.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public interface SAEAccess extends SAEAccessOperations, org.omg.CORBA.Object, IDLEntity, SAEFeature {
}

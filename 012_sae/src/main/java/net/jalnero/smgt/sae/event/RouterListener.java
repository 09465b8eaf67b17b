/*
 * Remote callback reference type that combines RouterListenerOperations with CORBA object identity
 * and IDLEntity.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.portable.IDLEntity;

public abstract interface RouterListener extends RouterListenerOperations, org.omg.CORBA.Object, IDLEntity
{
}

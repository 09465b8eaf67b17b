/*
 * Remote reference type that combines EventNotificationOperations with CORBA object identity,
 * IDLEntity and SAEFeature.
 */
package net.jalnero.smgt.sae.event;

import net.jalnero.smgt.sae.sae.SAEFeature;

import org.omg.CORBA.portable.IDLEntity;

public abstract interface EventNotification extends EventNotificationOperations, org.omg.CORBA.Object, IDLEntity, SAEFeature
{
}

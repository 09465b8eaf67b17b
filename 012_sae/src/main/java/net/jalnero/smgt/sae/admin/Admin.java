/*
 * Joins the Admin operations with CORBA object, IDL entity and feature typing.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.sae.SAEFeature;

import org.omg.CORBA.portable.IDLEntity;

public interface Admin extends AdminOperations, org.omg.CORBA.Object, IDLEntity, SAEFeature {}

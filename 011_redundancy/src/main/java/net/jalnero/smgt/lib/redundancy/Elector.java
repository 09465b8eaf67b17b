package net.jalnero.smgt.lib.redundancy;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The Elector interface is the CORBA interface implemented by invidual
 * Elector objects.
 *
 * @see	RedundancyManager
 */

public interface Elector extends ElectorOperations, org.omg.CORBA.Object, IDLEntity
{
}

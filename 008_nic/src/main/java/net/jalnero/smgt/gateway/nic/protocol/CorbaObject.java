/*
 * Two-way conversion contract. toCORBA builds a CORBA form from a program object using a shared
 * identity map, and fromCORBA turns that form back into a program object.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;

public interface CorbaObject {
   Object fromCORBA() throws DataCorruptedException;
   CorbaObject toCORBA(Object obj,Map idMap) throws DataCorruptedException;
}

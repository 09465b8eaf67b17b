/*
 * Declares the CORBA object type whose operations come from SubscriberIteratorOperations.
 */
package net.jalnero.smgt.sae.sae;

public interface SubscriberIterator
      extends SubscriberIteratorOperations, 
              org.omg.CORBA.Object, 
              org.omg.CORBA.portable.IDLEntity
{
} // interface SubscriberIterator

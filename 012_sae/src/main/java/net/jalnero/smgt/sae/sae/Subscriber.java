/*
 * Declares the CORBA object type whose operations come from SubscriberOperations.
 */
package net.jalnero.smgt.sae.sae;

public interface Subscriber
      extends SubscriberOperations, 
              org.omg.CORBA.Object, 
              org.omg.CORBA.portable.IDLEntity
{
} // interface Subscriber

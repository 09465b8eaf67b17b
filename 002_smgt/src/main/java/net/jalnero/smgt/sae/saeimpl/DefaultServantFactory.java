package net.jalnero.smgt.sae.saeimpl;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Default implementation of a ServantFactory
 */
public class DefaultServantFactory implements ServantFactory{

	/*
	 * Creates a Servant based on ObjectId. 
	 *  
	 */  
	public Servant createServant(byte[] oid, POA poa,  ServantCache servantCache){
		// poa and servantCache are not used; every call returns a new SubscriberImpl for oid.
		return new SubscriberImpl(oid);
	}
	
}

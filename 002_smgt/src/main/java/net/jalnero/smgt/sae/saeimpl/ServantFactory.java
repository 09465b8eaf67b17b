package net.jalnero.smgt.sae.saeimpl;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Supplies the servant for an object id, with access to the existing servants.
 */
public interface ServantFactory {
	
	/**
	 * 
	 * @param oid Object Id of Servant
	 * @param poa if needed, will provide POA  
	 * @param servantCache Access to all exisiting servants
	 * @return Servant 
	 */
	public Servant createServant(byte[] oid, POA poa,  ServantCache servantCache);
	
}

package net.jalnero.smgt.gateway.nic;

import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/** This interface represents component that resolves OID-s to NetworkData */
public interface QueryResolver {    
	/** This method is invoked to get a resolution for oid. The resolution
	 *  may return additional data to be stored remotely. 
     */
	NicRequest resolve(NicRequest request) throws
	           UnavailableException, NoPathToResolveException,
	           MappingNotFoundException, NonUniqueMappingException,
	           DataCorruptedException;
}

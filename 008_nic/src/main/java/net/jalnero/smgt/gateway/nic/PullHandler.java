package net.jalnero.smgt.gateway.nic;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/** This interface represents component that pulls from certain network 
 *  hosts.
 */
public interface PullHandler {    
	/** This method is invoked to request for updates */
    void requestUpdate(NicServerInfo serverName, String componentName) throws
	           UnavailableException, DataCorruptedException,
	           SourceNotFoundException;
    
    /** This method is invoked to pass arbitrary data to resolver
     *  if it is requested by resolver engine.
     */
    DataPair requestUpdate(String serverName, String componentName,
    		                   DataPair data) throws UnavailableException,
    	           DataCorruptedException, SourceNotFoundException,
    	           NotSupportedException;
    
    /** Same as above, but returns multiple data pairs. */
    DataPair[] requestUpdates(String serverName, String componentName,
    		                      DataPair data)
    	          throws UnavailableException,
      	             DataCorruptedException, SourceNotFoundException,
      	             NotSupportedException;
    
    /** This method is invoked to pass network data to resolver
    *  if it is requested by resolver engine.
    */
    NetworkData[] requestUpdate(String serverName, String componentName,
                   		            NetworkData data) 
               throws UnavailableException, DataCorruptedException, 
      		              SourceNotFoundException, NotSupportedException;
}

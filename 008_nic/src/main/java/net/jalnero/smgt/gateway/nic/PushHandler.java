package net.jalnero.smgt.gateway.nic;

import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/** This interface must be support by a class to be able to pass 
 *  NicEvent-s to push engine, i.e. handler by which network data
 *  is supplied for further delivery through the system. 
 */
public interface PushHandler {
	/** This method is invoked with event data to be delivered. */
	void notify(NicEvent event) throws DataCorruptedException,
	                                   UnavailableException;
	
	/** This methods performs operation similar to above method,
	 *  only it operates on multiple network events.
	 */
	void notify(NicEvent[] events) throws DataCorruptedException,
	                                       UnavailableException;
}

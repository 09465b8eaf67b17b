/*
 * Retries a dummy request against a blacklisted host on a daemon thread, sleeping between
 * attempts, then reports the host available to its strategy; an interrupt while sleeping ends it
 * without that report.
 */
package net.jalnero.smgt.gateway.gal.proxy;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

final class HostMonitor extends Thread{
	
	private long retryInterval;
	
	private ReplicationStrategy owner;
	
	private NicRequest request;
	
	private String namespace;
	
	private QueryResolver resolver;
	
	public final void run(){
		try{
		while(true){
			try{
				resolver.resolve(request);
				break;
			}catch(UnavailableException e){
				sleep(retryInterval);
			}catch(NicException e){
				// Any other NIC error also ends the retries and still leads to the availability
				// report.
				break;
			}
		}
		owner.hostIsAvailiable(namespace);
		}catch(InterruptedException e){
		}
	}
	
	HostMonitor(ReplicationStrategy strategy,
			String hostNS,
			QueryResolver res,
			NicRequest dummyReq,
			long retryInt){
		retryInterval=retryInt;
		request=dummyReq;
		resolver=res;
		owner=strategy;
		namespace=hostNS;
		setName("ResolverMonitor_"+hostNS);
		setDaemon(true);
		// Started last so every field is set before run reads it.
		start();
	}
}

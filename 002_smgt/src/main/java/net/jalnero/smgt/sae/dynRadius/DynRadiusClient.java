/*
 * Sends RADIUS requests to peers chosen per call, keeping one DynRadiusConnection per combination
 * of local address, remote address and secret in a size-bounded cache. sendRequest fills a default
 * local address from system properties, fetches or creates the connection under the cache lock,
 * and wraps any reply as a DynRadiusResponse. It also stores the NAS identity that
 * DynRadiusServerComponent sets and DynRadiusEvent reads back. The single instance is created
 * lazily under the class lock.
 */
package net.jalnero.smgt.sae.dynRadius;

import java.net.InetSocketAddress;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.scriptservice.RadiusResponse;
import net.jalnero.smgt.sae.util.LRUCache;

public class DynRadiusClient {
	
		//////////////////////////////////////////////////////////////////////////
		// "Singleton" design patterns
		
	private static DynRadiusClient instance = null;
	public static synchronized DynRadiusClient getInstance() {
	    if (instance == null) {
	        instance = new DynRadiusClient();
	    }
	    return instance;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// 
	public RadiusResponse sendRequest(
			InetSocketAddress localAddress,
			byte code, int id, Map attributes, String authenticator, 
			InetSocketAddress remoteAddress, String secret,
			int retryCount, DynRadiusEvent event
			) throws RadiusException {
		
		// A null local address means the AccountingMgr.local.address and AccountingMgr.local.port
		// properties are used; any failure building it, such as a missing or non-numeric port, is
		// rethrown as IllegalArgumentException carrying the cause text.
		if (localAddress == null) {
			// use the default
			String hostIp = 
				Main.theSystemProperties.getProperty(
						"AccountingMgr.local.address");
			String portStr = 
				Main.theSystemProperties.getProperty(
						"AccountingMgr.local.port");
			try {
				localAddress = new InetSocketAddress(hostIp, 
						Integer.parseInt(portStr));	
			}
			catch (Throwable t) { 
				throw new IllegalArgumentException("Dynamic radius server " +
						"source address is miss-configured " + t);
			}
		}
		
		RadiusPacket response = getClient(
				new PeerKey(localAddress, remoteAddress, secret)).send(
						code, id, attributes, authenticator, retryCount, event);
		
		// A null packet from the connection is passed back as null rather than wrapped.
		if (response == null) {
			return null;
		}
		else {
			return new DynRadiusResponse(response);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public String getNasId() {
		return nasId;
	}

	public long getNasIp() {
		return nasIp;
	}

	public void setNasId(String nasId) {
		this.nasId = nasId;
	}

	public void setNasIp(long nasIp) {
		this.nasIp = nasIp;
	}

	public void setPeerLimit(int peerLimit) {
		this.peerLimit = peerLimit;
	}
	//////////////////////////////////////////////////////////////////////////
	
	private final DynRadiusConnection getClient(PeerKey key)
	{
		// Lookup and insert run under one lock so two threads cannot create separate connections
		// for the same key.
		synchronized(cache) 
		{
			if (cache.size() >= peerLimit) {
				// Once the cache holds peerLimit entries, cleanOldest is called with the current
				// size and one hour in milliseconds (1000*60*60 = 3,600,000) before the lookup.
				cache.cleanOldest(cache.size(), (long)1000 * 60 * 60);
			}
			DynRadiusConnection connection = 
				(DynRadiusConnection)cache.get(key);
			if(connection == null)
			{
				connection = new DynRadiusConnection(
						key.localAddress, key.remoteAddress, key.secret);
				cache.put(key, connection);
			}
	
			return connection;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	private LogWriter log;
	/**
	 * Starts at DEFAULT_PEER_LIMIT and is replaced through setPeerLimit.
	 */
	private int peerLimit; // bound of the cache
	private static final int DEFAULT_PEER_LIMIT = 20;
	private LRUCache cache;
	private String nasId;
	/**
	 * Holds -1 until setNasIp is called.
	 */
	private long nasIp;

	private final void initFields() {
		log = LogWriter.getLogWriter("DynRadiusServer", (byte) 10);
		peerLimit = DEFAULT_PEER_LIMIT;
		cache = new LRUCache();
		nasIp = -1;
	}

	private DynRadiusClient() { 
		initFields(); 
	}
	
	//////////////////////////////////////////////////////////////////////////
	// inner class
	
	private class PeerKey {
		private InetSocketAddress localAddress;
		private InetSocketAddress remoteAddress;
		private String secret;
		
		public boolean equals(Object object) {
			if (!(object instanceof PeerKey)) {
				return false;
			}
			boolean result = false;
			PeerKey key = (PeerKey)object;
			if (localAddress.equals(key.localAddress) &&
				    remoteAddress.equals(key.remoteAddress) &&
				    secret.equals(key.secret)) {
				result = true;
			}
			
			return result;
		}
		
		public int hashCode() {
			// Summing the three hashes keeps equal keys on equal hashes, since equals compares the
			// same three fields.
			return localAddress.hashCode() + remoteAddress.hashCode() +
				   secret.hashCode();
		}
		
		PeerKey(InetSocketAddress local, InetSocketAddress remote, 
				String secret) {
			this.localAddress = local;
			this.remoteAddress = remote;
			this.secret = secret;
		}
	}
}

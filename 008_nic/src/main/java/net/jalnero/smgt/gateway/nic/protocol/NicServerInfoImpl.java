/*
 * Converts between NicServerInfo and its CORBA value form, where the tag is carried as a string.
 * toCORBA turns a null tag into "", and fromCORBA turns "" back into null. The converted
 * NicServerInfo is cached in server.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;

public class NicServerInfoImpl extends NicServerInfoVal implements CorbaObject {
	private static NicServerInfoImpl emptyObject;
	private NicServerInfo server;
	
	/**
	 * Creates one shared instance on first use, with name and tag both "", which isEmpty reports
	 * as empty.
	 */
	protected static NicServerInfoImpl getEmptyObject() {
		if(emptyObject == null) {
			emptyObject = new NicServerInfoImpl();
			emptyObject.serverName = "";
			emptyObject.tag = "";
		}
		return emptyObject;
	}
	
	/**
	 * True only when serverName and tag both equal "".
	 */
	public boolean isEmpty() {
		boolean res = false;
		if(this.serverName.equals("") && this.tag.equals(""))
			res = true;
		return res;
	}
	
	public Object fromCORBA() {
		if(server != null) {
			return server;
		}
		String newTag;
		if(this.tag.equals(""))
			newTag = null;
		else 
			newTag = this.tag;
		this.server = new NicServerInfo(this.serverName, newTag);
		return this.server;
	}
	
	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @return Returns the tag.
	 */
	public String getTag() {
		return tag;	
	}

	/**
	 * Returns a new instance; this one serves only as a converter.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
		NicServerInfo server;
		try {
			server = (NicServerInfo) obj;
		}catch(ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + e);
		}
		
		NicServerInfoImpl serverCORBA = new NicServerInfoImpl();
		
		serverCORBA.serverName = server.getServerName();
		serverCORBA.tag = server.getTag();
		if(serverCORBA.tag==null)
			serverCORBA.tag = "";
		
		return serverCORBA;
	}
}

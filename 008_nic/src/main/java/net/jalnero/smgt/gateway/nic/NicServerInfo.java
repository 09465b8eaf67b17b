/*
 * Identifies a target server by name plus an optional tag; equals and hashCode cover both fields,
 * and a tagless instance also equals a String holding its name.
 */
package net.jalnero.smgt.gateway.nic;

public class NicServerInfo {
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A String matches only when tag is null, so hashCode leaves out the tag term then, giving
		// the name's own String hash.
		if (o instanceof String) {
			return (tag != null) ? false : 
					  (serverName == null) ? (o == null) : serverName.equals(o);
		}
		// A null or non-NicServerInfo argument fails in the cast or the field read, is caught, and
		// yields false.
		try {
			NicServerInfo si = (NicServerInfo) o;
			if ((serverName == null) ? (si.serverName != null) :
				!serverName.equals(si.serverName)) {
				return false;
			}
			return (tag == null) ? (si.tag == null) : tag.equals(si.tag);
		} catch (Exception ex) {}
		return false;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int hashCode() {
		int nameHash = (serverName != null) ? serverName.hashCode() : 0;
		return (tag != null) ? (nameHash ^ tag.hashCode()) : nameHash;
	}
	
	public String toString() {
		return new StringBuffer("ServerInfo <")
					.append(serverName)
					.append((tag != null) ? 
							new StringBuffer(",tag=").append(tag).
									toString() : "")
					.append('>').toString();
	}
	
	public NicServerInfo(String aName) {
		serverName = aName;
		tag = null;
	}
	
	public NicServerInfo(String aName, String aTag) {
		serverName = aName;
		tag = aTag;
	}
	
	private String serverName; // Target server name
	private String tag;        // Target server-specific tag
}

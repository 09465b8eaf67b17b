package net.jalnero.smgt.gateway.nic.agent.dir;

import java.util.List;

import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * Interface to process an LDAP entry's attributes into the string forms
 * reported by the DirClientAgent. Depending on the implementation the strings
 * come from attribute values or, for example, from the DN of the entry.
 */
public interface DirAttributeProcessor {
	
	/**
	 * Sets the data type and the names of the LDAP attributes to process.
	 */
	public void setAttributeNames(NetworkData dataType, List attrs);
	
	/**
	 * Convert the attributes of an entry to a string array.
	 */
	public String[] getStringForms(String dn, Attributes attrs);
}

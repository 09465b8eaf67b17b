/*
 * Key processor that reports the entry's DN itself and ignores the attributes.
 */
package net.jalnero.smgt.gateway.nic.agent.dir;

import java.util.List;

import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.data.NetworkData;

public class DnAttributeProcessor implements DirAttributeProcessor {
	/**
	 * Always returns one element holding the dn as given.
	 */
	public String[] getStringForms(String dn, Attributes attrs) {
		String[] keys = new String[1];
		keys[0] = dn;
		return keys;
	}

	/**
	 * Requires exactly one attribute name but stores nothing.
	 */
	public void setAttributeNames(NetworkData dataType, List attrNames) {
		if (attrNames == null || attrNames.size() != 1)
			throw new IllegalArgumentException("Invalid number of attributes specified for the DN attribute processor."
											   + "Class only supports one attribute.");
	}
}

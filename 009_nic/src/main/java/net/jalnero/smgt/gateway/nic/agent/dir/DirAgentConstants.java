/*
 * Names the connection properties read by the directory agent, with their defaults. The default
 * search filter matches entries with any objectclass, and the default scope covers the whole
 * subtree.
 */
package net.jalnero.smgt.gateway.nic.agent.dir;

import javax.naming.directory.SearchControls;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgentConstants;

public interface DirAgentConstants extends ActiveAgentConstants {
	public static final String AG_BASEDN_PR = "baseDN";
	public static final String AG_SEARCH_FILTER_PR = "searchFilter";
	public static final String AG_SEARCH_FILTER_DEFAULT = "(objectclass=*)";
	public static final String AG_SEARCH_SCOPE_PR = "searchScope";
	public static final int AG_SEARCH_SCOPE_DEFAULT = SearchControls.SUBTREE_SCOPE;
	public static final String AG_KEY_ATTR_NAMES_PR = "key.attrNames";
	public static final String AG_KEY_PROCESSOR_PR = "key.processor.classname";
	public static final String AG_MAPPING_PROCESSOR_PR = "mapping.processor.classname";
	public static final String AG_VAL_ATTR_NAMES_PR = "value.attrNames";
	/**
	 * Uses the binary name with the dollar sign so that Class.forName can load the nested class.
	 */
	public static final String AG_ATTR_PROCESSOR_DEFAULT =
		"net.jalnero.smgt.gateway.nic.agent.dir.DirAgentConnection$DefaultAttributeProcessor";
	public static final String AG_VAL_PROCESSOR_PR = "value.processor.classname";
}

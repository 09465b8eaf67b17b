package net.jalnero.smgt.gateway.nic.agent.dl;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgentConstants;

/**
 * Used for defining constants for the specific configuration parameters
 * every data layer agent will have.
 */

public interface SmgtDataAgentConstants extends ActiveAgentConstants
{
    // Data source name. This must be used to create connection to
    // the data layer.
    public static final String AG_DATASOURCE_PR         = "dataSource";

    /**
     * Name where the lookup starts; it is passed to ObjectNameFactory.createName.
     */
    public static final String AG_BASEDN_PR             = "base";

    // Filter specifying the objects which will be processed by the
    // agent.
    public static final String AG_SEARCH_FILTER_PR      = "searchFilter";

    // Default filter used when no filter is specified.
    public static final String AG_SEARCH_FILTER_DEFAULT = "(type=*)";

    // Search scope of the lookup.
    public static final String AG_SEARCH_SCOPE_PR       = "searchScope";

    // Scope to use when no scope is specified.
    public static final int AG_SEARCH_SCOPE_DEFAULT     = 2;

    /**
     * Comma-separated names; required, and init fails when absent.
     */
    public static final String AG_KEY_ATTR_NAMES_PR     = "key.attrNames";

    /* Attribute processor class that formats the attributes.
     * The default processor supports exactly one attribute in the
     * key.attrNames property.
     */
    public static final String AG_KEY_PROCESSOR_PR      = "key.processor.classname";
    
    /**
     * Comma-separated; read, and then required, only when the agent has two data types.
     */
    public static final String AG_VAL_ATTR_NAMES_PR     = "value.attrNames";
    /**
     * Binary name with $, the form Class.forName needs for a nested class.
     */
    public static final String AG_ATTR_PROCESSOR_DEFAULT =
        "net.jalnero.smgt.gateway.nic.agent.dl.DataLayerConnection$DefaultAttributeProcessor";

    /* Attribute processor class that formats the attributes.
     * The default processor supports exactly one attribute in the
     * value.attrNames property.
     */
    public static final String AG_VAL_PROCESSOR_PR       = "value.processor.classname";

    // Enables the listener that processes add/delete/modify events.
    public static final String AG_ENABLE_EVENTS_PR       = "enableEvents";

    // XML mapping file 
	public static final String AG_MAPPING_FILE_PR        = "mappingFile";
	/**
	 * Defaults to body; any other value with no mapping file selects the container mapping.
	 */
	public static final String AG_ROOT_TAG_PR            = "rootTag";

}

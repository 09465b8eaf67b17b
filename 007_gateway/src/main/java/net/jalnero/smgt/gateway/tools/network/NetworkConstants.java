package net.jalnero.smgt.gateway.tools.network;

/**
 * Default configuration namespaces are used when the root properties lack routersNs, dirNs,
 * loggingNs or transformNs. The filter property names are read from the transform namespace, and
 * these defaults apply when they are absent.
 */
public interface NetworkConstants
{
    /**
     * The default configuration namespace for the routers
     */
    public final static String ROUTERS_NS = "/routers";
    /**
     * The default configuration namespace for directory connection
     */
    public final static String DIRECTORY_NS = "/dir";
    /**
     * The default configuration namespace for logging configuration
     */
    public final static String LOGGING_NS = "/logging";
    /**
     * The default configuration namespace for data transformation
     */
    public final static String TRANSFORM_NS = "/transform";
    //The default filters
    /**
     * The default routing table filter
     */
    public final static String RT_TABLE_DEFAULT_FILTER = "table-name=*inet.0";
    /**
     * The property for the user-specified routing table filter
     */
    public final static String RT_TABLE_FILTER_PR = "route_table_filter";
    /**
     * The default routing entry filter
     */
    public final static String RT_ENTRY_DEFAULT_FILTER = "protocol-name=*";
    /**
     * The property for the user-specified routing entry filter
     */
    public final static String RT_ENTRY_FILTER_PR = "route_entry_filter";
}

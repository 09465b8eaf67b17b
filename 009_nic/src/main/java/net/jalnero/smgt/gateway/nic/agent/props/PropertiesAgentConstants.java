package net.jalnero.smgt.gateway.nic.agent.props;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgentConstants;

/**
 * Constants used by various Agent Utility components.
 */
public interface PropertiesAgentConstants extends ActiveAgentConstants {
   /**
    * A comma-delimited list of repositories that store 
    * the data for this agent. Each element in the list 
    * can be a filename or a file URL.
    */
   static final String AG_DATASOURCE_PR = 
                   "dataSource";

   /**
    * AG_REVERSE_VALUES_PR is a flag that specifies 
    * whether the keys and values need to be exchanged
    * before being reported.  
    */
    static final String AG_REVERSE_VALUES_PR = 
                    "reverseValues";

    /**
     * Defines the namespace where the agent's rules reside. If no namespace is set,
     * root is used as the default one.
     */
    static final String AG_NAMESPACE_PR = "namespace";

    /**
     * Used when no namespace is set; FileDataSource registers its change listener under this
     * namespace.
     */
    static final String AG_NAMESPACE_DEFAULT = "/";

}

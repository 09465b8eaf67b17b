package net.jalnero.smgt.gateway.nic.agent.saeclient;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgentConstants;

/**
 * This is a constants interface for use with SAE Client agents.
 */
public interface SaeClientConstants extends ActiveAgentConstants {
	/**
	 * The agent property used for the number of threads in the polling thread pool.
	 */
	public static final String AG_POOLSIZE_PR="threadPoolSize";
	
	/**
	 * The default number of threads in the agent's SAE monitoring pool.
	 * This is used when the aforementioned property is not available in 
	 * the NIC configuration.
	 */
	public static final int AG_POOL_SIZE_DEFAULT=5;
	
	/**
	* The default number of miliseconds before we attempt to reconnect
	* to a failed SAE.
	*/
	public static final long DEF_FAILURE_THRESHOLD=30000L;
	
	/**
	 * The agent property holding the number of seconds before a failed SAE
	 * is retried.
	 */
	public static final String AG_FAILURE_THRESHOLD="saeRetryInterval";

	/**
	* The attribute name for finding the subscriber id attribute.
	*/
	public static final String AG_SUB_ID="subscriberId";
}

package net.jalnero.smgt.gateway.nic.agent.active;

import net.jalnero.smgt.gateway.nic.agent.AgentConstants;

/**
 * <p>Constants used by agent internal functions.</p>
 *
 * 
 */
public interface ActiveAgentConstants extends AgentConstants {
	
	/** 
	* The agent's property which specifies the interval in seconds
	* to wait between two consequent notifications<br>
	*@see #AG_PUBLISHING_INTERVAL_DEFAULT 
	*/
	public final static String AG_PUBLISHING_INTERVAL_PR = "publishingInterval";
	
	/**
	* The default publishing interval in milliseconds - thirty seconds.
	*@see ActiveAgentConstants#AG_PUBLISHING_INTERVAL_PR
	*/
	public final static long AG_PUBLISHING_INTERVAL_DEFAULT = 30000L;
		
}

package net.jalnero.smgt.gateway.nic.agent;

/** 
 * <p>Constants used by agent internal functions.</p>
 *
 * 
 */
public interface AgentConstants {

	/** Agent's configuration property to specify direct interface to pull from */
	public final static String AG_PULLENDPOINT_PR = "pullEndpoint";

	/** Agent's configuration property to specify the name of the class which implements 
	 * an agent 
	 */
	public final static String AG_HOSTEDCLASS_PR = "classname";
	
	/** Delimiter used to limit property values */ 
	final static String AG_DELIMETER = ",";
	
	/** Delimiter used to limit scoped role values */
	final static char AG_ROLESCOPEDELIM = ':';	
	
	/** Agent's property to specify which server to push to */
	public final static String AG_PUSHTOSERVER_PR = "pushtoServer";
	
	/** Agent's property to specify which roles to push to (other than servers) */
	public final static String AG_PUSHTOROLE_PR = "pushtoRole";
	
	/** Agent's property to eventLifeExpectancy (i.e., the time to live for the events of a given agents.
	*<br>Its default value is zero */
	public final static String AG_TIMETOLIVE_PR = "eventLifeExpectancy"; 
	
	/** Agent's property to specify the agent name which is used for pulling data.<br>*/ 
	public final static String AG_SOURCEAGENT_PR = "sourceAgent";
	
	/** The agent property that specifies the type(s) of data which this agent handles:<br> 
	* a key data type and optionally a value data type. */
	public final static String AG_DATATYPE_PR = "networkDataTypes";
	
}

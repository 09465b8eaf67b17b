package net.jalnero.smgt.gateway.nic.agent;

import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.PullHandler;
import net.jalnero.smgt.gateway.nic.host.AgentHost;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;

/** 
 * <p>An interface that must be implemented by any class which gathers data in order to push/pull it
 * to/from other servers.</p>
 * <p>The requirement is to contain a <code>run()</code> method. The method should monitor
 * incoming network data in a legitimate interval,  and report this
 * data to the server via the <code>AgentHost</code> interface.<br>
 * Each Agent runs in its own thread for concurrency and isolation. The also must implement
 * the <code>PullHandler</code>interface in order to provide synchronous methods to the
 * NIC server.</p>
 * <p>
 * When the method's implementation reports new data to the hosting NIC server, it should
 * use the event codes stated in the NicConstants interface: CREATE_DATA, DELETE_DATA
 *	and UPDATE_DATA.
 * </p>
 * Upon construction, an actual implementation will accept a proxy implementing the 
 * AgentHost interface (to	report data and information back to NICServer), and a string 
 * representing the implementing's name (unique within the hosting server).
 * The latter parameter is used by
 * the hosting server when requesting a soft shutdown from the agent. (The name and
 * the implementation's class are provided by the configuration manager once the implementing class is
 * initiated.)
 *
 */
public interface HostedAgent extends Runnable, PullHandler, ConfigListener {
	
	/**
	*Initializes the agent. A call to this method should be made before
	*the start() method is called to run the hosted agent's thread.
	*@param aHost The proxy used for communication with the NIC server.
	*@param aAgentName The name of the agent instance being initialized.
	*@param aConfig The actual configuration for the agent. Note that at this point
	*	the configuration will not change.
	*@param aConfigMan The configuration manager. is used to register this agent as
	*	a listener to configuration events.
	*/
	public void initialize(AgentHost aHost, String aAgentName, Properties aConfig, ConfigMgr aConfigMan);
	
	/** Requests the agent to do a soft shutdown.
	 * @param clearedData Indicates whether the agent should send a clear message
	 * to its subscribers before shutting down.
	 */
	public void shutdown(boolean clearedData);
	
	/**
	 * Returns the name of the hosted agent.
	 * @return The name of the agent which was provided at construction time.
	 * 
	 */
	public String getName();
	
	/**
	 * Returns the type of the agent. Value is one of: TYPE_ACTIVE or TYPE_REACTIVE.
	 * @return The agent info type: TYPE_ACTIVE or TYPE_REACTIVE.
	 */
	public int getType();
	/**
	* Returns the status of the connection of the agent an external source that it is
	* obtaining data from.
	*/
	public int getConnectionToDataSourceStatus();
	/** 
	* Returns the number of data objects currently maintained by the agents.
	* If the agent does not maintain any data then zero will be returned.
	*/
	public int getDataSize();
	
	/**This method must be called when a new server in a given role is
	* added to the NIC server. The agent chooses if, and how to use the added server.
	* If more than one concurrent server is added for a single role than upon contact
	* the agent pushes data to all of them it is up to the hosed agent to avoid pushing
	* the same data to the same server multiple times. 
	*@param role The role to which a new server is added 
	*@param serverName The name of the new server added 
	*/
	public void serverAdded(String role, String serverName);
	
	/**This method must be called when a member in a given role is
	*to be removed from the NIcServer.  The hosted agent is responsible for
	*removing any affected server if it is currently using a given server
	*in the removed role.
	*@param role the role from which the given server was removed.
	*@param serverName The name of the server to be removed.
	*/
	public void serverDeleted(String role, String serverName);	
	
	/**Requests the hosted agent to set aSource as the source agent
	 * it should pull data from.This method should be used to request an agent
	 * to act as a listener agent and pull data from an associated source agent.
	 *@param aSource The source agent which the hosted agent should become a listener of.
	 *@throws UnsupportedOperationException If the hosted agent cannot accept
	 *	a source agent for pulling data from.
	 */
	public void setSourceAgent(HostedAgent aSource) throws UnsupportedOperationException;
	
	/** Registers a given listener with the agent.
	 * @see ChainedAgentCallback
	 * @param listener A ChainedAgentCallback interface that will be notified upon changes
	 *			made to the agent's data.
	 * @return A list of all stored data objects. Note that this list may be
	 * empty if the agent does not store data or if no data is currently available.
	 * @throws UnsupportedOperationException If the agent does not support data caching.
	 */
	public List registerListener(ChainedAgentCallback listener) throws UnsupportedOperationException;
		
	/** Removes the given listener from the agent.
	 * @param listener The given listener that wishes to be removed.
	 * @throws UnsupportedOperationException If the agent does not support data caching.
	 */
	public void unregisterListener(ChainedAgentCallback listener) throws UnsupportedOperationException;
	
	/**
	 * Returns a collection of data objects currently stored within this agent.
	 * @param maxResults The maximal number of data object to return.
	 * @return A collection of Data objects. The size of this collection should
	 * not be larger than the value of maxResults. If no data objects were found then a
	 * zero-length array should be returned by implementations (<b>not</b> null).
	 */
	public List getDataDump(int maxResults);
}

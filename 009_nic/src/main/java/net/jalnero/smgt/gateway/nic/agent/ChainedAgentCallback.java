package net.jalnero.smgt.gateway.nic.agent;

import java.util.List;

import net.jalnero.smgt.gateway.nic.data.DataPair;

/**
*An interface that should be implemented by agents that want
*to be notified about events from another agent.<br>
*Note that it is recommended that users of this interface do not 
*perform any processing when they receive notifications. Otherwise
*notifications from a source agent to another one might be delayed.
*
*/
public interface ChainedAgentCallback {
	
	/**
	* Indicates that a data object has been added to the source agent.
	*@param aDataObj The data object from the source agent.
	*/
	public void objectAdded(DataPair aDataObj);
	/**
	* Indicates that a data object has been deleted from the source agent.
	*@param aDataObj The data object from the source agent. Only the key
	*	will be filled, the value will be null.
	*/
	public void objectDeleted(DataPair aDataObj);
	/**
	* Indicates that several data objects has been deleted from the source agent.
	*@param aDataObj A collection of "key" objects implementing
	*			the NetworkData interface. Each object is a pending data
	*			object in the source agent's events list that has expired.
	*/
	public void objectsDeleted(List aDataObj);
	/**
	* Informs the implementing class that all data items have been removed from
	* the source agent.
	* The action taken by an implementing class should be similar to objectsDeleted().
	*/
	public void clear();
}

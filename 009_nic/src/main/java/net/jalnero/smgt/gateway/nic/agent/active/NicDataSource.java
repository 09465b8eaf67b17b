package net.jalnero.smgt.gateway.nic.agent.active;

import java.util.Properties;

import net.jalnero.smgt.lib.config.ConfigEvent;

/**
 * <p>An interface used to abstract data sources for the active agents.
 * Such sources can be external hosts, external script, etc.</p>
 * 
 */
public interface NicDataSource {
	
	/**
	* Initializes the source to allow start of data reporting to parent agent.<br>
	* <code>loadData()</code> is expected to be called when data reporting should
	*start after source is initialized.
	*@param parentAgent The parent hosted agent that will receive notifications (or events)
	* from this data source.
	* @param props The configuratio properties for the parent agent.
	*/
	public void init(ActiveAgent parentAgent, Properties props);
	
	/**
	*Load all data for the agent. After this method returns, the parent agent 
	*is assumed to be informed with all data of this agent via the parent's
	*reportData() methods.
	*/
	public void loadData();
	
	
	/**
	* Releases all maintained resources. Any exceptions during this phase
	* should be ignored. After this call the agent's data is invalid and
	* no more communication with the data source is expected.
	*/
	public void close();
	
	/**
	* Notification that the parent hsoted agent configuration has changed.
	*@return <code>true</code> if the data source should reload data
	*after configuration change is done; <code>false</code> otherwise
	*@see ActiveAgent
	*@see net.jalnero.smgt.lib.config.ConfigEvent
	*/
	public boolean configChanged(ConfigEvent ev,  boolean dataTypesChanged);
	
	/**
	*Indicates whether the connection to the data source is normal.
	*This helps the end-user's know if there is a protential problem with data
	*which the agent reports to the servers.
	*/
	public boolean connectedToDataSource();
	
	/**
	*Indicates how much registered data is currently cached in memory.
	*/
	public int getDataSize();
}

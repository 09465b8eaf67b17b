package net.jalnero.smgt.gateway.nic;

import java.util.List;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * Holds one list of resolved results, filed as NetworkData or DataPair by its first element; at
 * most one of the two lists is set.
 */
public class ResolverData {
	public boolean containsNetworkData() {
		return (networkDatas != null);
	}
	
	/** This method returns underlying collection for current ResolverData
	 *  Returned collection could be either List of NetworkData or DataPair
	 *  as told by containsNetworkData() method.
	 */
	public List getData() {
		// Prefers networkDatas; null when neither list was set.
		return (networkDatas != null) ? networkDatas : ((pairDatas != null) ? 
				pairDatas : null);
	}
	
	public String toString() {
		return (networkDatas != null) ? networkDatas.toString() : 
			((pairDatas != null) ? pairDatas.toString() : "");
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
	public List getNetworkDatas() {
		return networkDatas;
	}
	
	public List getDataPairs() {
		return pairDatas;
	}
	
	public ResolverData(List data) { 
		init();
		// An empty list, or one whose first element is neither type, leaves both lists null. Only
		// the first element is checked.
		if (data.size() > 0) {
			if (data.get(0) instanceof NetworkData) {
				networkDatas = data;
			} else if (data.get(0) instanceof DataPair) {
				pairDatas = data;
			}
		}
	}
	
	private final void init() {
		networkDatas = null;
		pairDatas = null;
	}
	
	private List networkDatas;   // Collection of resolved NetworkData objects
	private List pairDatas;		 // Collection of DataPair objects
	                             // for cases where input is not NetworkData
	private String componentName;
}

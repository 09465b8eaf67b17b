/*
 * Pairs a component name with its statistics map; toString renders name{map}, so "cpu" with a
 * HashMap of load=1 gives cpu{{load=1}}.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.Map;

public class StatisticsData {

	public Map getComponentStats() {
		return componentStats;
	}
	
	public String toString() {
		return new StringBuffer().append(componentName)
				.append('{').append(componentStats)
				.append('}').toString();
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}	
	
	/**
	 * The name stays null until setComponentName is called.
	 */
	public StatisticsData(Map stats) {
		init();
		componentStats = stats;
	}

	private final void init() {
		componentStats = null;
	}
	
	private String componentName;
	private Map componentStats;         // Component statistics map
}

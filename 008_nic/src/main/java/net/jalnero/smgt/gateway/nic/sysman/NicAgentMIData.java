package net.jalnero.smgt.gateway.nic.sysman;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.sysman.mi.NicAgentMIPOA;

/**
 * This class implements the interface to represent the NicAgent
 * Management Information for SysMan.
 */
public class NicAgentMIData extends NicAgentMIPOA {

	/**
	 * Captured once in the constructor, so a later rename of the agent is not reflected.
	 */
	private String name;
	private HostedAgent agent;

	/**
	 * Returns the class name.
	 * @return the class name
	 */
	public String getClassName() {
		return "NicAgent";
	}
	/**
	 * Returns the NicAgent name.
	 * @return name
	 */
	public String name() {
		return name;
	}

	/**
	 * Returns the HostedAgent type.
	 * @return type
	 */
	public int agentType() {
		// Logs on every call, including the call made by getStatistics.
		int type = agent.getType();
	    NicSM.debug.println("NicAgent "+name+": Agent type is "+type);
	    return type;
	}

	/**
	 * Returns the size of the data in this agent.
	 * @return dataSize
	 */
	public int dataSize() {
		return  agent.getDataSize();
	}


	/**
	 * Returns the connection status to the data source.
	 * @return connectStatus
	 */
	public int connectionToDataSourceStatus() {
	    return agent.getConnectionToDataSourceStatus();
	}

	/**
	 * Returns the statistics.
	 * @return datasource statistics
	 */
	public StatisticsData getStatistics() {
		Map stats = new HashMap();
		// Type 1 is reported as Active and every other value as Passive; likewise status 1 is Up
		// and every other value Down.
		String type = agentType() == 1 ? "Active" : "Passive";
		stats.put("Agent Type", type);

		String status = connectionToDataSourceStatus() == 1 ? "Up" : "Down";
		stats.put("Connection to Data Source", status);

		stats.put("Data Size", String.valueOf(dataSize()));
		StatisticsData sd = new StatisticsData(stats);
		sd.setComponentName(name);
		return sd;
	}



	/**
	 * Constructor.
	 * @param hostedAgent the agent this management information describes
	 */
	public NicAgentMIData(HostedAgent hostedAgent) {
		// hostedAgent must be non-null, since its name is read here.
		agent = hostedAgent;
		name =  hostedAgent.getName();
		NicSM.debug.println("NicAgentMIData for "+name+" instanciated.");
	}

}

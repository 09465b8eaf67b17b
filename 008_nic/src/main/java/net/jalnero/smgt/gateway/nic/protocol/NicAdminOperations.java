/*
 * Operations of the NicAdmin remote interface; NicAdminServant implements them through
 * NicAdminPOA, and NicAdminImpl calls them through a NicAdmin reference. Each failure is reported
 * as NicAdminError.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicAdminOperations {

	public void shutdownHost() throws NicAdminError; 

	public void restartComponent(String componentName) throws NicAdminError;
	
	public net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] dump(String resolverName, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion dataType) throws NicAdminError;

	/**
	 * maxResults travels on the wire as an IDL unsigned long and is read into a Java int.
	 */
	public net.jalnero.smgt.gateway.nic.protocol.NicData[] getComponentData(String componentName, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion dataType, int maxResults) throws NicAdminError;

	public String getHostStatus() throws NicAdminError;
	
	public String getComponentStatus(String componentName) throws NicAdminError;

	public String[] getComponentNames(String componentType) throws NicAdminError;

	public String[] getDataTypes() throws NicAdminError;

	
	public NicStatisticsData[] getComponentStats(String componentName) throws NicAdminError;
}

/*
 * NIC agent operations: a name, three integer values and the inherited getClassName.
 */
package net.jalnero.smgt.sysman.mi;

public interface NicAgentMIOperations
	extends ManagementInterfaceOperations
{
	public String name ();
	public int agentType ();
	public int dataSize ();
	public int connectionToDataSourceStatus ();
}

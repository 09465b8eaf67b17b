/*
 * NicResolverMI attribute getters, served by NicResolverMIPOA as _get_ requests.
 */
package net.jalnero.smgt.sysman.mi;

public interface NicResolverMIOperations
	extends ManagementInterfaceOperations
{
    public String name();
    public int numberOfExpandedEdges();
    public int resolverSize();
    public int numberOfDataSources();
}

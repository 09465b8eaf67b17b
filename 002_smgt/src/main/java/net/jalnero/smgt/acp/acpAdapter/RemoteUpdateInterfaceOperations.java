/*
 * Declares the single operation that the stub, the POA skeleton and the tie delegate all
 * implement.
 */
package net.jalnero.smgt.acp.acpAdapter;

public interface RemoteUpdateInterfaceOperations 
{


	/**
	 * Takes one RemoteUpdateType hint and a sequence of tag/value pairs, and returns nothing.
	 */
	public void update(RemoteUpdateType hint, TagValue [] list);

} // interface RemoteUpdateInterfaceOperations

/*
 * Operation common to every management interface: reporting a class name string.
 */
package net.jalnero.smgt.sysman.mi;

public interface ManagementInterfaceOperations
{
	public String getClassName ();
}

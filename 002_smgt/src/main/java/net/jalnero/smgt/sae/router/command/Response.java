/*
 * Command result type whose only declared member is toString.
 */
package net.jalnero.smgt.sae.router.command;

public interface Response 
{
	public String toString();

}

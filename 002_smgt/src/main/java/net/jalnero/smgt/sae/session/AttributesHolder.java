/*
 * Package-private holder that keeps a fixed reference to one ServiceSessionAttributes instance.
 */
package net.jalnero.smgt.sae.session;

final class AttributesHolder
{

	final ServiceSessionAttributes owner;

	AttributesHolder(ServiceSessionAttributes owner)
	{
		this.owner = owner;
	}
}

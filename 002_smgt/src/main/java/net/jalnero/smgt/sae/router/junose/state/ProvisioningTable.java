package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collection;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Defines the behavior expected of an object that hands out provisioning IDs.
 * 
 */
public interface ProvisioningTable {
	/**
	 * Returns a provisioning descriptor for the given object.
	 * 
	 * @param commonRole
	 *            The role of the requested ID.
	 * @param specificRole
	 *            The object to provision.
	 * @param transaction
	 *            The transaction to attach a new atom to.
	 * @param caller
	 *            The SAP requesting the ID.
	 */
	public ProvisioningDescriptor createDescriptor(final XDRRole commonRole,
			final XDRProvisioningObject specificRole,
			final Transaction transaction,
			final InterfaceServiceActivationPoint caller);

	/**
	 * Looks up the provisioning object with the given ID.
	 */
	public XDRProvisioningObject findObject(XDRRole desc, final JunosEXDRProvisioningId id, boolean retain);
	
	/**
	 * Called when a ProvisioningID should be released.
	 */
	public void release( XDRRole role, final JunosEXDRProvisioningId id );
	
	/**
	 * Called when a ProvisioningID is assigned within the given transaction.
	 */
	public void assign( XDRRole role, final JunosEXDRProvisioningId id, final Transaction transaction, final InterfaceServiceActivationPoint caller );

	/**
	 * Resets the table.
	 */
	public void reset();

	/**
	 * Loads table state from the given XDR items.
	 */
	public void synchronize(Collection xdrItems);
	
	/**
	 * Update a table entry with a new XDR 
	 */
	public void update(final XDRRole currObj, final PolicyRuleId id, final XDRObject xdr);
	
	/**
	 * Associates a role with a floating context base. AssignmentContext treats both the shared
	 * floating context and an interface context as FloatingContextBase when choosing where IDs
	 * come from.
	 */
	public void bind( XDRRole role, FloatingContextBase context );
	
	/**
	 * Returns whether the table contains any active atoms.
	 */
	public boolean isActive();
}

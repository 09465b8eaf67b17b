package net.jalnero.smgt.sae.router.junose.state;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.om.InterfaceSpec;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.IpInterfaceContext;
import net.jalnero.smgt.sae.router.junose.JobTimings;

/**
 * Provisioning context that hands out provisioning IDs from either the shared
 * floating context or the interface context, within a primary and a secondary
 * transaction.
 * 
 */
public class AssignmentContext implements ProvisioningContext {

	/**
	 * The floating context used for sharable roles.
	 */
	private final FloatingContext floatingContext;

	/**
	 * The primary transaction used while assigning IDs.
	 */
	private Transaction primaryTransaction;

	/**
	 * The secondary transaction used while assigning IDs.
	 */
	private Transaction secondaryTransaction;

	private final TransactionManager transactionManager;

	private final IpInterfaceContext interfaceContext;

	final InterfaceServiceActivationPoint context;

	/**
	 * If true, sharable ingress roles are also assigned on the primary
	 * transaction, and the secondary transaction is not resumed on start.
	 */
	private final boolean shareIngress;

	private boolean started;

	private boolean terminated;

	private JobTimings listener;

	/**
	 * @see net.jalnero.smgt.policy.po.ProvisioningContext#getAccountingId(net.jalnero.smgt.policy.po.PlacementDescriptor)
	 */
	public ProvisioningID getAccountingId(PlacementDescriptor placement) {
		return null;
	}

	/**
	 * Resolves the interface spec to an interface index. Returns -1 if the
	 * interface spec cannot be resolved to an interface.
	 */
	public long getInterfaceUid(InterfaceSpec spec) {
		try {
			// Spec type 3 carries a numeric SAP id. Types 0, 1 and 2 are matched against the
			// alias, description or name of each SAP found for the spec value.
			if (spec.getSpecType() != 3) {
				// Iterate over the found saps and compare one of: alias, desc, name
				Iterator saps = null;
				List sl = floatingContext.context.getOwner().getPointsByName(
						spec.getSpecValue());
				if (sl != null) {
					saps = sl.iterator();
					while (saps.hasNext()) {
						ServiceActivationPoint sap = (ServiceActivationPoint) saps
								.next();
						String interfaceId = null;
						switch (spec.getSpecType()) {
						case 1:
							interfaceId = sap.getICC().getIfDesc();
							break;
						case 2:
							interfaceId = sap.getICC().getInterfaceName();
							break;
						case 0:
							interfaceId = sap.getICC().getIfAlias();
							break;
						default:
							throw new AssertionError(
									"Invalid interface spec type: "
											+ spec.getSpecType());
						}
						// The first SAP whose chosen field equals the spec value wins; later
						// matches are ignored.
						if (interfaceId.equals(spec.getSpecValue())) {
							return sap.getICC().getIfIndex();
						}
					}
				}
			} else {
				// Must be a SAP id
				int sapNum = Integer.parseInt(spec.getSpecValue());
				ServiceActivationPoint sap = floatingContext.context.getOwner().getPointByIndex(sapNum);
				if (sap != null) {
					return sap.getICC().getIfIndex();
				}
			}
		} catch (SMCException e) {
			// SMCException is checked, so it is rethrown as an AssertionError. Callers receive -1
			// only when nothing matched.
			throw new AssertionError("Got exception while parsing IF SPEC "
					+ e);
		}
		// No results
		return -1;
	}

	/**
	 * Returns a provisioning descriptor for the given object. Throws
	 * IllegalStateException if the context has not been started or has
	 * already been terminated.
	 */
	public ProvisioningDescriptor getProvisioningId(PlacementDescriptor spd,
			ProvisioningObject xdrRole) {
		if (!started) {
			throw new IllegalStateException(
					"Must start context before requesting IDs");
		} else if (terminated) {
			throw new IllegalStateException("Context already terminated");
		} else {
			// Find the transaction and base context to use
			final FloatingContextBase base = spd.isSharable() ? (FloatingContextBase) floatingContext
					: (FloatingContextBase) interfaceContext;
			final XDRRole desc = (XDRRole) spd;
			// The primary transaction is used for ingress roles that are not sharable, and for
			// sharable ingress roles when shareIngress is set. All other roles use the secondary
			// transaction.
			final Transaction transaction = (desc.isIngress() && (!desc
					.isSharable() || this.shareIngress)) ? primaryTransaction
					: secondaryTransaction;
			// spd must also be an XDRRole and xdrRole an XDRProvisioningObject; otherwise a
			// ClassCastException is thrown.
			return base.createProcessor((XDRRole) spd).createDescriptor(
					(XDRRole) spd, (XDRProvisioningObject) xdrRole,
					transaction, context);
		}
	}

	/**
	 * Begins the primary and secondary transactions and marks the context as
	 * started.
	 * 
	 */
	public void startAssignment() throws InterruptedException {
		if (this.terminated) {
			throw new IllegalStateException(
					"Cannot restart a terminated context");
		} else if (this.started) {
			throw new IllegalStateException("Context already started");
		} else {
			// The policy-engine stop time is stamped before beginTransaction, which can block. The
			// processing-start time is stamped after, so the wait for a free transaction falls
			// between the two stamps.
			if (this.listener != null) {
				this.listener.stopPolicyEngine(System.currentTimeMillis());
			}
			this.primaryTransaction = this.transactionManager
					.beginTransaction();
			this.primaryTransaction
					.setTarget(this.interfaceContext);
			this.secondaryTransaction = this.primaryTransaction.getSecondary();
			// beginSecondary requires the primary to still be pending and then makes the secondary
			// the manager's pending transaction.
			this.secondaryTransaction = this.transactionManager
					.beginSecondary(this.primaryTransaction);
			this.secondaryTransaction.setOwnedTarget(this.interfaceContext);
			if (!this.shareIngress) {
				this.secondaryTransaction.resume();
			}
			this.started = true;
			if (this.listener != null) {
				this.listener.setProcessingStart(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Marks the context as terminated and drops the listener. Throws
	 * IllegalStateException unless the context has been started.
	 * 
	 */
	public void terminateAssignment() {
		if (!started) {
			throw new IllegalStateException(
					"Must start context before terminating it");
		}
		// Neither transaction is finished or aborted here. getTransaction only works after this
		// call.
		this.terminated = true;
		this.listener = null;
	}

	/**
	 * @param listener
	 *            The listener to set.
	 */
	public void setListener(JobTimings listener) {
		this.listener = listener;
	}

	/**
	 * @return Returns the started.
	 */
	public boolean isStarted() {
		return started;
	}

	public Transaction getTransaction() {
		if (!terminated) {
			throw new IllegalStateException(
					"Cannot obtain a transaction from a non-terminated context");
		} else {
			return primaryTransaction;
		}
	}

	private final void resetFlags() {
		started = false;
		terminated = false;
	}

	/**
	 * Creates a new instance with the given floating context reference.
	 */
	public AssignmentContext(final FloatingContext floatingContext,
			final IpInterfaceContext interfaceContext,
			final TransactionManager transactionManager,
			InterfaceServiceActivationPoint caller, boolean shareIngress) {
		this.resetFlags();
		this.floatingContext = floatingContext;
		this.interfaceContext = interfaceContext;
		this.transactionManager = transactionManager;
		this.context = caller;
		this.shareIngress = shareIngress;
	}

}

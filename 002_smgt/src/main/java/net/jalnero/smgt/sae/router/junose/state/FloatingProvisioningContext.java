/*
 * Supplies provisioning descriptors for policy execution against a shared context, all under one
 * transaction per instance. Calls must come in order. startAssignment opens the transaction and
 * targets it at the owner. getProvisioningId has the owner's processor for the role create each
 * descriptor inside it. terminateAssignment closes the context, after which getTransaction hands
 * the transaction out. The started and terminated flags enforce this order and forbid a restart.
 * getInterfaceUid separately resolves an interface spec to an interface index through the owner's
 * service activation points.
 */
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
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.JobTimings;

/**
 * Provisioning context that creates the provisioning descriptors through the
 * owner's processors within a single transaction.
 * 
 */
public class FloatingProvisioningContext implements ProvisioningContext {

    /**
     * The context associated with this provisioning context
     */
    private final SharedContext owner;

    /**
     * Source of the single transaction opened in startAssignment.
     */
    private final TransactionManager transactionFactory;

    private Transaction transaction;

    /**
     * Passed to every descriptor the owner's processor creates for this context.
     */
    final InterfaceServiceActivationPoint provisioningTracker;

    private boolean started;

    private boolean terminated;

    /**
     * Optional; when set, startAssignment stamps the end of policy-engine time and the start of
     * processing, and terminateAssignment clears it.
     */
    private JobTimings timer;

    public void setTimer(JobTimings timer) {
        this.timer = timer;
    }

    /**
     * No accounting id is given for any role; always null.
     */
    public ProvisioningID getAccountingId(PlacementDescriptor role) {
        return null;
    }

    /**
     * Obtain the provisioning object id that will be used to assign a
     * provisioning object during policy execution
     */
    public ProvisioningDescriptor getProvisioningId(PlacementDescriptor role, ProvisioningObject content) {
        // Ids can be requested only between startAssignment and terminateAssignment.
        if (!started) {
            throw new IllegalStateException("Must start context before requesting IDs");
        }
        if (terminated) {
            throw new IllegalStateException("Context already terminated");
        }
        JunoseRole ourRole = (JunoseRole) role;
        // The role is cast to JunoseRole and the content to JunoseProvisioningObject, so other
        // types throw ClassCastException.
        return owner.getProcessor(ourRole).createDescriptor(ourRole,
                (JunoseProvisioningObject) content, this.transaction, provisioningTracker);
    }

    public void startAssignment() throws InterruptedException {
        if (terminated) {
            throw new IllegalStateException("Cannot restart a terminated context");
        }
        if (started) {
            throw new IllegalStateException("Context already started");
        }

        // Policy-engine time is stopped before beginTransaction, which can block; processing start
        // is stamped only once the transaction exists.
        if (timer != null) {
            timer.stopPolicyEngine(System.currentTimeMillis());
        }

        this.transaction = transactionFactory.beginTransaction();
        this.transaction.setTarget(owner);
        // started is set only after the transaction begins, so an interrupted wait leaves the
        // context able to start again.
        started = true;

        if (timer != null) {
            timer.setProcessingStart(System.currentTimeMillis());
        }
    }

    /**
     * The transaction is not ended here; it stays available through getTransaction. Calling this
     * twice is allowed.
     */
    public void terminateAssignment() {
        if (!started) {
            throw new IllegalStateException("Must start context before terminating it");
        }
        terminated = true;
        timer = null;
    }

    public boolean isStarted() {
        return started;
    }

    public Transaction getTransaction() {
        // The transaction is released only after termination, so no descriptor can be added to it
        // once a caller holds it.
        if (!terminated) {
            throw new IllegalStateException("Cannot obtain a transaction from a non-terminated context");
        }
        return transaction;
    }

    /**
     * Resolves an interface spec to the interface index, or -1 if no matching
     * interface is found. Spec type 3 is an index; 0, 1 and 2 match alias,
     * description and name.
     */
    public long getInterfaceUid(InterfaceSpec spec) {
        try {
            List ss = null;
            switch (spec.getSpecType()) {
            // Example: type 3 with value "12" looks up point index 12 and returns its ifIndex, or
            // -1 if absent; a non-numeric value throws NumberFormatException, which is not caught
            // here.
            case 3: {
                int index = Integer.parseInt(spec.getSpecValue());
                ServiceActivationPoint sap = owner.context.getOwner().getPointByIndex(index);
                if (sap != null) {
                    return sap.getICC().getIfIndex();
                }
                return -1;
            }
            default:
                // Each other type first collects candidate points by name and then filters them by
                // the field the type selects.
                ss = owner.context.getOwner().getPointsByName(spec.getSpecValue());
            }

            if (ss != null) {
                Iterator sit = ss.iterator();
                while (sit.hasNext()) {
                    ServiceActivationPoint sap = (ServiceActivationPoint) sit.next();
                    // Returns the ifIndex of the first candidate whose selected field equals the
                    // spec value exactly; a type outside 0 to 3 throws AssertionError once any
                    // candidate exists.
                    switch (spec.getSpecType()) {
                    case 0:
                        if (sap.getICC().getIfAlias().equals(spec.getSpecValue())) {
                            return sap.getICC().getIfIndex();
                        }
                        continue;
                    case 1:
                        if (sap.getICC().getIfDesc().equals(spec.getSpecValue())) {
                            return sap.getICC().getIfIndex();
                        }
                        continue;
                    case 2:
                        if (sap.getICC().getInterfaceName().equals(spec.getSpecValue())) {
                            return sap.getICC().getIfIndex();
                        }
                        continue;
                    default:
                        throw new AssertionError("Invalid interface spec type: " + spec.getSpecType());
                    }
                }
            }
        } catch (SMCException ex) {

            // An SMCException from the owner lookups becomes an AssertionError.
            throw new AssertionError("Got exception while parsing " + "IF SPEC " + ex);
        }
        // Reached when the name lookup returns null or no candidate matches.
        return -1;
    }

    private final void resetState() {
        started = false;
        terminated = false;
    }

    /**
     * Package-private; both lifecycle flags start false.
     */
    FloatingProvisioningContext(SharedContext owner, TransactionManager transactionFactory,
            InterfaceServiceActivationPoint provisioningTracker) {
        resetState();
        this.owner = owner;
        this.transactionFactory = transactionFactory;
        this.provisioningTracker = provisioningTracker;
    }

}

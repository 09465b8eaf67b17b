/*
 * Keeps the single QoS attachment entry on an interface context, which references a QoS profile
 * entry. It installs, replaces, fetches and removes that entry in secondary transactions under the
 * caller's transaction. Removing the profile itself is delegated to the processor that the shared
 * context returns for the profile's role. initialize must run first, because it supplies the
 * shared context and the transaction manager. The flags resyncing, dirty and syncFinished track
 * one sync cycle: recover, resynchronize or markDirtyAtoms start it, and collectGarbage ends it by
 * deleting attachments whose refcount has dropped to zero.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.po.junose.SingleProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosAttachmentEntry;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.InterfaceContext;
import net.jalnero.smgt.sae.router.junose.Replicator;

public class QoSAttachmentProcessor implements
		ProvisioningOperations {

	private static LogWriter debugLog = LogWriter.getLogWriter(
			"QoSAttachmentProcessor", (byte) 10);

	private static LogWriter infoLog = LogWriter.getLogWriter(
			"QoSAttachmentProcessor", (byte) 20);

	private static LogWriter errorLog = LogWriter.getLogWriter(
			"QoSAttachmentProcessor", (byte) 50);

	/**
	 * Taken from the shared context's state machine in initialize; it stays null until then.
	 */
	private TransactionManager transactionFactory;

	/**
	 * Cast from the ClientState passed to initialize. It supplies role and processor lookups, acts
	 * as the registry for attach and detach, and yields every SAP through its context owner.
	 */
	private SharedContext sapRegistry;
	
	/**
	 * Set by recover or resynchronize; cleared only by the collectGarbage call that runs the
	 * cleanup.
	 */
	private boolean resyncing;

	/**
	 * True iff resync has started and finished.
	 */
	private boolean syncFinished;

	/**
	 * Set by markDirtyAtoms or resynchronize. The next collectGarbage consumes it without cleaning
	 * up.
	 */
	private boolean dirty;

	/**
	 * This processor builds no descriptor, so every call returns null.
	 */
	public ProvisioningDescriptor createDescriptor(JunoseRole role,
			JunoseProvisioningObject _obj, Transaction trx,
			InterfaceServiceActivationPoint sap) {
		return null;
	}

	/**
	 * The list argument is ignored. After resynchronize (dirty and resyncing both true), the first
	 * call only clears dirty and the second runs the cleanup and sets syncFinished. After recover
	 * alone, the first call cleans up. Any later call throws.
	 */
	public void collectGarbage(List entries) {
		if (syncFinished) {
			throw new AssertionError("Cannot finish sync more than once");
		} else if (!resyncing && !dirty) {
			throw new AssertionError("Cannot finish sync before it started");
		}
		// A pending dirty mark postpones the cleanup by exactly one call.
		if (dirty) {
			dirty = false;
			return;
		}
		cleanupInvalidAttachments();
		resyncing = false;
		syncFinished = true;
	}

	/**
	 * Only the first attachment entry is examined. It is removed only if it references the given
	 * profile PRID; on a mismatch the entry is kept and the inconsistency is logged.
	 */
	public void invalidateObject(JunoseRole role, JunosEProvisioningId paid,
			InterfaceServiceActivationPoint sap) {
		InterfaceContext ic = (InterfaceContext) sap.context;
		Iterator qaeIter = ic.iterateEntries(JunoseIpQosAttachmentEntry.oid);
		if (qaeIter.hasNext()) {
			JunoseIpQosAttachmentEntry qae = (JunoseIpQosAttachmentEntry) qaeIter
					.next();
			FrwkReferenceEntry qrfe = (FrwkReferenceEntry) qae.junoseIpQosAttachmentProfileIdEntRef;
			if (!qrfe.frwkReferenceInstance.equals(paid.asPrid())) {
				errorLog.println("Inconsistent state on SAP " + sap
						+ " due to qos attachment points to qos profile "
						+ qrfe.frwkReferenceInstance + " instead of " + paid);
				return;
			}
			ic.removeEntry(qae.getPrid());
		} else {
			errorLog.println("No JunoseIpQosAttachmentEntry on interface context for attachment "
					+ role.toString() + " on SAP " + sap);
		}
	}

	public void installObjects(JunoseRole role,
			List group, Transaction trx,
			InterfaceServiceActivationPoint sap) throws RouterException {
		InterfaceContext ic = (InterfaceContext) sap.context;
		Iterator it = ic.iterateEntries(JunoseIpQosAttachmentEntry.oid);
		// Any existing attachment rejects the install with error code 1, before the group size is
		// checked.
		if (it.hasNext()) {
			RouterException e = new RouterException(
					"QoSAttachment already exists on the interface.");
			e.setErrorCode(1);
			JunoseIpQosAttachmentEntry qae = (JunoseIpQosAttachmentEntry) it
					.next();
			if (debugLog.isActive()) {
				debugLog.println("Failed to install QoSAttachment on interfaceCtx " + ic
						+ "on SAP " + sap
						+ ", QosAttachment already found in the interface:" + qae);
			}
			throw e;
		}

		if (group.size() != 1) {
			throw new IllegalArgumentException(
					"QoS group must have a single element only; role = " + role
							+ ", group = " + group);
		}

		net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair playQoSId = (net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair) group
				.get(0);
		JunoseProvisioningObject qosProfileObject = playQoSId.getObject();
		// A secondary already open on trx is reused, so several operations in one transaction
		// share it. A new secondary is aimed at this SAP's context.
		Transaction secondary = trx.getSecondary();
		if (secondary == null) {
			secondary = transactionFactory.beginSecondary(trx);
			secondary.setTarget(sap.context);
		}
		JunoseIpQosAttachmentEntry qae = new JunoseIpQosAttachmentEntry();
		qae.setjunoseIpQosAttachmentProfileId(qosProfileObject
				.getEntry());
		ic.attachEntry(qae, sapRegistry, secondary);
	}

	/**
	 * Walks every SAP of the shared context's owner. For each valid context, it deletes the first
	 * QoS attachment if its refcount is 0, using a fresh transaction per SAP. An
	 * InterruptedException while starting that transaction becomes a RuntimeException, which stops
	 * the walk for the remaining SAPs.
	 */
	private final void cleanupInvalidAttachments() {
		infoLog.println("Cleaning up invalid QoSAttachments...");

		List<InterfaceServiceActivationPoint> saps = (List<InterfaceServiceActivationPoint>) sapRegistry.context.getOwner()
				.getAllSAPs();
		for (Iterator<InterfaceServiceActivationPoint> si = saps.iterator(); si
				.hasNext();) {
			InterfaceServiceActivationPoint sap = si.next();
			if (((InterfaceContext) sap.context).isContextInvalid()) {
				// no point to iterate over group elements in this case
				continue;
			}
			Atom qosAttachment = ((InterfaceContext) sap.context)
					.firstQosAttachment();
			if (qosAttachment != null && qosAttachment.getRefCount() == 0) {
				BaseEntry entry = qosAttachment.getEntry();
				if (debugLog.isActive()) {
					debugLog.println("Invalid QosAttachment found: "
							+ entry + ", deleting...");
				}
				Transaction trx = null;
				try {
					trx = transactionFactory.beginTransaction();
					trx.setTarget((InterfaceContext) sap.context);
				} catch (InterruptedException ie) {
					throw new RuntimeException(
							"Failed to start QosAttachment clean-up transaction "
									+ ie.getMessage());
				}
				try {
					((InterfaceContext) sap.context).cleanupPri(
							qosAttachment.getEntry().getPrid(), trx);
					if (debugLog.isActive()) {
						debugLog.println("Cleaned up invalid QoS Attachment "
								+ entry + " from SAP " + sap);
					}
					// It finishes the last secondary rather than trx itself, which is the one
					// cleanupPri's work ends up in.
					transactionFactory.finishTransaction(trx
							.getLastSecondary());
				} catch (RouterException e) {
					// The transaction is aborted only if it has not already finished, so a
					// RouterException raised after completion does not abort it twice.
					if (!trx.isFinished()) {
						transactionFactory.abortTransaction(trx
								.getLastSecondary());
					}
					LogWriter logger = null;
					// Error code 2 is logged at info level and the context is marked deleted. Any
					// other code leaves the context as it is and is logged as an error.
					if (e.getErrorCode() == 2) {
						logger = infoLog;
						((InterfaceContext) sap.context).markDeleted();
					} else {
						logger = errorLog;
					}
					logger
							.println("Failed to cleanup QosAttachment for SAP "
									+ sap
									+ " due to "
									+ e
									+ "; QosA will remain inconsistent and service activations may fail on this SAP");
				}
			}
		}
		infoLog.println("Finished cleaning up invalid QoSAttachments.");
	}

	/**
	 * noRefcount is ignored. When the attachment exists in the context, its profile reference is
	 * removed from the shared context first, whether or not it matches paid. On a mismatch the
	 * attachment entry is also removed and null is returned.
	 */
	public JunoseProvisioningObject fetchObject(JunoseRole role,
			JunosEProvisioningId paid,
			InterfaceServiceActivationPoint sap, boolean noRefcount) {
		InterfaceContext ic = (InterfaceContext) sap.context;
		Iterator qaeIter = ic.iterateEntries(JunoseIpQosAttachmentEntry.oid);
		if (qaeIter.hasNext()) {
			JunoseIpQosAttachmentEntry qae = (JunoseIpQosAttachmentEntry) qaeIter
					.next();
			if (ic.findEntry(qae.getPrid()) != null) {
				FrwkReferenceEntry qrfe = (FrwkReferenceEntry) qae.junoseIpQosAttachmentProfileIdEntRef;
				sapRegistry.removeEntry(qrfe.frwkReferenceInstance);
				if (!qrfe.frwkReferenceInstance.equals(paid.asPrid())) {
					errorLog.println("QosAttachmentEntry on SAP " + sap
							+ " points to qos profile "
							+ qrfe.frwkReferenceInstance + " instead of " + paid);
					ic.removeEntry(qae.getPrid());
					return null;
				}
				return new SingleProvisioningObject(qae);
			}
		} else {
			errorLog.println("No JunoseIpQosAttachmentEntry on interface context for attachment "
					+ role.toString() + " on SAP " + sap);
		}
		return null;
	}

	/**
	 * Repeated calls during a resync do nothing. Once collectGarbage has finished the cycle,
	 * resyncing is false and syncFinished is true, so the call throws.
	 */
	public void recover() {
		if (!resyncing) {
			if (syncFinished) {
				throw new AssertionError(
						"Attempted to recover state after the sync phase completed");
			}
			resyncing = true;
		}
	}

	public final void remove(JunoseRole role,
			JunosEProvisioningId paid, Transaction trx,
			InterfaceServiceActivationPoint sap) {
		throw new UnsupportedOperationException(
				"Remove not supported in QoS processor");
	}

	/**
	 * The group must hold exactly one pair. When no attachment exists, next() throws
	 * NoSuchElementException, which is caught and logged.
	 */
	public void removeObjects(JunoseRole role,
			List group, Transaction trx,
			InterfaceServiceActivationPoint sap) {

		if (group.size() != 1)
			throw new IllegalArgumentException(
					"QoS group must have a single element only; role = " + role
							+ ", group = " + group);

		net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair playQoSId = (net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair) group
				.get(0);
		JunosEProvisioningId paid = (JunosEProvisioningId) playQoSId.getId();

		Iterator qaeIter = ((InterfaceContext) sap.context).iterateEntries(JunoseIpQosAttachmentEntry.oid);
		try {
			JunoseIpQosAttachmentEntry qae = (JunoseIpQosAttachmentEntry) qaeIter
					.next();
			FrwkReferenceEntry qrfe = (FrwkReferenceEntry) qae.junoseIpQosAttachmentProfileIdEntRef;
			Prid profileId = qrfe.frwkReferenceInstance;
			// A profile that no longer matches means the attachment was already replaced or
			// removed, so nothing is detached.
			if (!paid.asPrid().equals(profileId)) {
				if (debugLog.isActive()) {
					debugLog.println("QoS attachment to profile with ID " + paid
							+ " has already been removed; current profile ID " + profileId
							+ ": skipping removal");
				}
				return;
			}
			//Detach this profile
			JunosEProvisioningId playQoSId1 = JunosEProvisioningId
					.createJunosEProvisioningId(qae.getPrid());
			Transaction secondary = trx.getSecondary();
			if (secondary == null) {
				secondary = transactionFactory.beginSecondary(trx);
				secondary.setTarget(sap.context);
			}
			// The secondary is resumed before the detach, whether it was reused or newly begun.
			secondary.resume();
			((InterfaceContext) sap.context).detachEntry(playQoSId1, sapRegistry, secondary);
			if (debugLog.isActive()) {
				debugLog.println("Detached QoS profile from SAP " + sap);
			}
			//Do the actual QoS Profile removal
			JunoseRole qosProfRole = sapRegistry.getRoleByOid(paid.getContainerId());
			sapRegistry.getProcessor(qosProfRole).remove(qosProfRole, paid, trx, sap);
			if (debugLog.isActive()) {
				debugLog.println("Removed QoS profile with ID " + paid);
			}
		} catch (NoSuchElementException nsee) {
			errorLog.println("Unable to find QoS attachment entry on SAP " + sap);
		}

	}

	/**
	 * Entry-level sync is not supported, and neither is sync delete in removeId; both throw.
	 */
	public void applyEntry(JunoseRole role, BaseEntry container) {
		throw new UnsupportedOperationException(
				"Sync object is not supported for QoS attachment processor");
	}

	public void removeId(JunosEProvisioningId paid) {
		throw new UnsupportedOperationException(
				"Sync delete is not supported for QoS attachment processor");
	}

	/**
	 * Must precede any other call; until then both the shared context and the transaction manager
	 * are null.
	 */
	public void initialize(JunoseRole role, ClientState ctx) {
		sapRegistry = (SharedContext) ctx;
		transactionFactory = sapRegistry.getStateMachine();
	}

	/**
	 * Null lists count as empty. Example: old [A], new [B], attachment references A: the
	 * attachment is rewritten to B in a secondary, then A is removed in a secondary nested under
	 * it. If the attachment references some C instead, nothing is installed and A is removed under
	 * trx directly.
	 */
	public void replaceObjects(JunoseRole role,
			List newAttachments,
			List oldAttachments, Transaction trx,
			InterfaceServiceActivationPoint sap) throws RouterException {
		if(newAttachments == null) newAttachments = Collections.EMPTY_LIST;
		if(oldAttachments == null) oldAttachments = Collections.EMPTY_LIST;
		
		boolean secondaryForRemove = true;
		
		// Even when the lists are equal, a non-empty old list still leads to the profile removal
		// below, under trx itself.
		if(newAttachments.equals(oldAttachments)) {
			if (debugLog.isActive()) {
				debugLog.println("Skipping replacement since objects have not changed");
			}
			secondaryForRemove = false;
		} else {
			boolean needToInstallAttachment = true;
			//If old attachment is not empty, need to remove the old one
			if(!oldAttachments.isEmpty()) {
				net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair playQoSId = (net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair) oldAttachments
						.get(0);
				JunosEProvisioningId paid = (JunosEProvisioningId) playQoSId.getId();
				//Verify that the attachment is still attached
				Iterator qaeIter = ((InterfaceContext) sap.context).iterateEntries(JunoseIpQosAttachmentEntry.oid);
				try {
					JunoseIpQosAttachmentEntry qae = (JunoseIpQosAttachmentEntry) qaeIter
							.next();
					FrwkReferenceEntry qrfe = (FrwkReferenceEntry) qae.junoseIpQosAttachmentProfileIdEntRef;
					Prid attachedProfileId = qrfe.frwkReferenceInstance;
					if (!paid.asPrid().equals(attachedProfileId)) {
						if (debugLog.isActive()) {
							debugLog.println("QoS attachment to profile with ID " + paid
									+ " has already been removed; current profile ID " + attachedProfileId
									+ ": skipping replacement");
						}
						needToInstallAttachment = false;
						secondaryForRemove = false;
					} else {
						//New attachment list may be empty - then we may just
						//detach the current one. Otherwise the current one is rewritten
						//to point at the new profile, in the same transaction
						if(newAttachments.isEmpty()) {
							needToInstallAttachment = false;
							//Just detach the qos profile
							Transaction secondary = trx.getSecondary();
							if (secondary == null) {
								secondary = transactionFactory.beginSecondary(trx);
								secondary.setTarget(sap.context);
							}
							JunosEProvisioningId playQoSId1 = JunosEProvisioningId
									.createJunosEProvisioningId(qae.getPrid());
							((InterfaceContext) sap.context).detachEntry(playQoSId1, sapRegistry, secondary);
							if (debugLog.isActive()) {
								debugLog.println("Detached QoS profile from SAP " + sap);
							}
						} else {
							needToInstallAttachment = false;
							Transaction secondary = trx.getSecondary();
							if (secondary == null) {
								secondary = transactionFactory.beginSecondary(trx);
								secondary.setTarget(sap.context);
							}
							JunoseIpQosAttachmentEntry newQae = new JunoseIpQosAttachmentEntry();
							newQae.setjunoseIpQosAttachmentProfileId(((net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair) newAttachments
									.get(0)).getObject().getEntry());
							((InterfaceContext) sap.context).attachEntry(newQae, sapRegistry, secondary);
						}
					}
				} catch (NoSuchElementException nsee) {
					// When there is no attachment, needToInstallAttachment stays true, so
					// installObjects runs. secondaryForRemove also stays true.
					errorLog.println("Unable to find QoS attachment entry on SAP " + sap);
				}
			}
			if(needToInstallAttachment) {
				//A new attachment to be installed in the same transaction
				installObjects(role, newAttachments, trx, sap);
			}			
		}
		
		//Dereference the profile of old attachment
		if(oldAttachments.isEmpty()) {
			if (debugLog.isActive()) {
				debugLog.println("No QoS profile to remove during replacement");
			}
			return;
		}
		// The profile is removed in a secondary nested under trx's secondary and aimed at the
		// shared context. This relies on the detach, rewrite or install above having left a secondary on
		// trx.
		Transaction secondary = trx;
		if(secondaryForRemove) {
			// trx.getSecondary() is dereferenced without a null check.
			Transaction nestedSec = trx.getSecondary();
			secondary = nestedSec.getSecondary();
			if (secondary == null) {
				secondary = transactionFactory.beginSecondary(nestedSec);
				secondary.setTarget(sapRegistry);
			}			
		} 
		
		net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair playQoSId = (net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair) oldAttachments
				.get(0);
		JunosEProvisioningId paid = (JunosEProvisioningId) playQoSId.getId();

		//Do the actual QoS Profile removal
		JunoseRole qosProfRole = sapRegistry.getRoleByOid(paid.getContainerId());
		sapRegistry.getProcessor(qosProfRole).remove(qosProfRole, paid, secondary, sap);
		if (debugLog.isActive()) {
			debugLog.println("Removed QoS profile with ID " + paid);
		}		
	}

	/**
	 * Resync is not tracked here, so this returns null, as getStaleAtoms does.
	 */
	public Collection getPendingInstalls() {
		// currently - we do not support resync for this processor
		return null;
	}

	public Collection getStaleAtoms() {
		// currently - we do not support resync for this processor
		return null;
	}
	
	/**
	 * Both arguments are ignored. The first mark clears syncFinished, which reopens a completed
	 * cycle. Further marks throw only if the cycle has since finished.
	 */
	public void markDirtyAtoms(Collection dirtyObjects, Collection deletedObjects) {
		if (!dirty) {
			dirty = true;
			syncFinished = false;
		} else if (syncFinished) {
			throw new AssertionError(
					"Attempted to mark an object dirty after the resync phase completed");
		}
		if (debugLog.isActive()) {
			debugLog
					.println("Ignoring markDirty()");
		}
	}

	public void markDirty(Collection ids, Collection objects) {
		// The collections are ignored; this only drives the dirty and syncFinished flags.
		markDirtyAtoms(null, null);
	}
	
	/**
	 * Acts like markDirtyAtoms but also sets resyncing, so collectGarbage needs two calls to
	 * finish the cycle.
	 */
	public void resynchronize() {
		if (!dirty) {
			dirty = true;
			syncFinished = false;
			resyncing = true;
		} else if (syncFinished) {
			throw new AssertionError(
					"Attempted to resync state after the resync phase completed");
		}
	}

	/**
	 * This processor replicates nothing to the listener.
	 */
	public void replicateTo(Replicator listener) {
	}
	
	/**
	 * Initializes internal state to a clean one
	 */
	private final void resetState() {
		//Init state fields
		resyncing = false;
		syncFinished = false;
		dirty = false;
	}
	
    public QoSAttachmentProcessor() {
		super();
		// All three flags start false; the shared context and the transaction manager stay null
		// until initialize.
		resetState();
	}

}

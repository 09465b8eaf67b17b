package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.Replicator;

public interface ProvisioningOperations {

	ProvisioningDescriptor createDescriptor(JunoseRole role,
			JunoseProvisioningObject object,
			Transaction transaction, InterfaceServiceActivationPoint sap);

	void installObjects(JunoseRole role, List objects,
			Transaction transaction, InterfaceServiceActivationPoint sap)
			throws RouterException;

	JunoseProvisioningObject fetchObject(
			JunoseRole role, JunosEProvisioningId junoseId,
			InterfaceServiceActivationPoint sap, boolean tolerate);

	void invalidateObject(JunoseRole role, JunosEProvisioningId junoseId,
			InterfaceServiceActivationPoint sap);

	void remove(JunoseRole role, JunosEProvisioningId junoseId,
			Transaction transaction, InterfaceServiceActivationPoint sap);

	void recover();

	void collectGarbage(List atoms);

	void removeObjects(JunoseRole role, List objects,
			Transaction transaction, InterfaceServiceActivationPoint sap)
			throws RouterException;

	void replaceObjects(JunoseRole role, List objects,
			List previous, Transaction transaction,
			InterfaceServiceActivationPoint sap)
			throws RouterException;

	void applyEntry(JunoseRole role, BaseEntry update);

	void initialize(JunoseRole role, ClientState context);

	/** Marks the atoms of the given removed and installed PRIDs dirty. */
	void markDirty(Collection removals, Collection installs);

	Collection getPendingInstalls();

	Collection getStaleAtoms();

	void resynchronize();

	void removeId(JunosEProvisioningId junoseId);

	void replicateTo(Replicator replicator);

	public static class AtomBundle {
		/**
		 * Built with singletonList for one atom, which cannot grow, hence the singleAtom guard in
		 * addAtom.
		 */
		private final List atoms;

		private final boolean singleAtom;

		/**
		 * Allows adding more atoms to this bundle.
		 *
		 * @param data
		 *            the new atom to add
		 */
		public void addAtom(Atom data) {
			// Rejected explicitly so the caller gets a clear message instead of the singleton
			// list's failure.
			if (singleAtom) {
				throw new IllegalStateException(
						"Bundle created with single atom cannot receive more");
			}
			atoms.add(data);
		}

		/**
		 * Gets an iterator over the atoms in this bundle in the order in which
		 * they are recorded.
		 */
		public Iterator iterator() {
			return atoms.iterator();
		}

		public String toString() {
			return atoms.toString();
		}

		/**
		 * Checks whether an atom in this bundle has the indicated prid.
		 * 
		 * @param prid
		 *            the prid to check for
		 * @return true if there is an atom in the bundle resulting in the prid
		 */
		public boolean containsPrid(Prid prid) {
			// Linear scan comparing each atom's identity as a prid.
			for (Iterator i = atoms.iterator(); i.hasNext();) {
				Atom atom = (Atom) i.next();
				if (atom.getJunoseId().asPrid().equals(prid)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Checks for the first candidate from the collection that has a
		 * matching atom contained within.
		 * 
		 * @param pridKeys
		 *            prids to match sequentially against the atoms
		 * @return the first prid in sequence that has a matching atom, or null
		 *         if none is found
		 */
		public Prid findFirstPrid(Collection pridKeys) {
			// The result follows the order of pridKeys, not the order of atoms in the bundle.
			for (Iterator i = pridKeys.iterator(); i.hasNext();) {
				Prid candidate = (Prid) i.next();
				if (containsPrid(candidate)) {
					return candidate;
				}
			}
			return null;
		}

		/**
		 * Constructs an atom bundle holding a single atom
		 * 
		 * @param data
		 *            the only atom of the bundle
		 */
		public AtomBundle(Atom data) {
			atoms = Collections.singletonList(data);
			singleAtom = true;
		}

		/**
		 * Constructs an empty atom bundle
		 */
		public AtomBundle() {
			// Linked list keeps atoms in the order they were added.
			atoms = new LinkedList();
			singleAtom = false;
		}
	}
}

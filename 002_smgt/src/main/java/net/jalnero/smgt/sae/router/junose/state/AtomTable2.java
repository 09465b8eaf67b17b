package net.jalnero.smgt.sae.router.junose.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.xdr.FactoryCallback;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * The table that contains all known atoms by provisioning ID. The table may
 * also be used in an unindexed mode, in which no index from objects to IDs is
 * kept.
 * 
 */
public class AtomTable2 extends AtomCallbacks implements FactoryCallback {
	/**
	 * All known atoms within the table, keyed by ID.
	 */
	private final Map atomsById;

	/**
	 * A map from provisioning objects to their IDs, used to reuse existing
	 * IDs. This will be null if the table is unindexed.
	 */
	private final Map idByObject;

	/**
	 * A map from an already used ID to the newly assigned ID that replaced it
	 * in the index. Only used in an indexed invocation.
	 */
	private final BidiMap aliases;

	/**
	 * The ID source for the table.
	 */
	private final ProvisioningIdGenerator store;

	/**
	 * The handle used when generating new IDs.
	 */
	private final Handle handle;

	protected boolean isUnindexed() {
		boolean unindexed = false;
		if (this.idByObject == null)
			unindexed = true;
		return unindexed;
	}

	/* (non-Javadoc)
	 * @see net.jalnero.smgt.sae.router.junose.state.AtomCallbacks#acquire(net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject)
	 */
	public ProvisioningPair acquire(XDRProvisioningObject xdrpo) {
		JunosEXDRProvisioningId xdrId = null;
		if (!isUnindexed()) {
			xdrId = (JunosEXDRProvisioningId) this.idByObject.get(xdrpo);
		}
		ProvisioningPair pair = null;
		// When the table is unindexed, xdrId is always null here. Every acquire then gets a fresh
		// ID, so the else branch runs only on an indexed table.
		if (xdrId == null) {
			XDRObject xdr = (XDRObject) xdrpo.getXDR();
			xdrId = this.store.newProvisioningId(xdr.getOid(), this.handle);
			// A new atom starts at refcount 1 after the increment below.
			final Atom atom = new Atom(xdrId, xdrpo, this);
			this.atomsById.put(xdrId, atom);
			atom.incrementRefCount();
			if (!isUnindexed())
				this.idByObject.put(xdrpo, xdrId);
			pair = new ProvisioningPair(new ProvisioningDescriptor(xdrId), atom);
		} else {
			Atom atom = (Atom) this.atomsById.get(xdrId);
			// check to see if:
			// 1: the atom has a refcount of 0
			// and
			// 2: the atom is marked as being dirty
			if ((atom.getRefCount() == 0) && atom.isDirty()) {
				// we need to generate a new unique ID for this atom
				// a new object is coming in, update the store
				XDRObject xdr = (XDRObject) xdrpo.getXDR();
				JunosEXDRProvisioningId newId = this.store.newProvisioningId(xdr.getOid(), this.handle);
				// a new ID will be used for this new object.
				Atom newAtom = new Atom(newId, xdrpo, this);
				newAtom.setCollider(atom);
				this.atomsById.put(newId, newAtom);
				newAtom.incrementRefCount();
				this.aliases.put(xdrId, newId);
					
				this.idByObject
						.put(xdrpo, newId);
				
				pair = new ProvisioningPair(new ProvisioningDescriptor(newId), newAtom);
			}
			else {
				atom.incrementRefCount();
				// Reuse of a live ID uses the two-argument descriptor with true; freshly generated
				// IDs use the one-argument form.
				pair = new ProvisioningPair(new ProvisioningDescriptor(xdrId, true), atom);
			}
		}
		return pair;
	}

	// Adds an atom for an existing ID during state synchronization
	public void addExisting(JunosEXDRProvisioningId id,
			XDRProvisioningObject xdrpo) {
		if (this.atomsById.containsKey(id)) {
			// Atom with same ID in table
			throw new IllegalStateException(
					"Cannot add PO with same ID during state synchronization"
							+ ":  new = " + xdrpo + ", old = "
							+ this.atomsById.get(id));
		} else {
			// Synchronized atoms are added without a reference. The counter update keeps the
			// generator from later handing out the same number.
			this.atomsById.put(id, new Atom(id, xdrpo, this));
			if (!isUnindexed()) {
				this.idByObject
						.put(xdrpo, id);
			}
			// make sure that our store is aware of this number so we don't
			// conflict
			this.store.syncCounter(id.asPrid());
		}
	}

	/**
	 * Unindexed tables drop the atom on the first call whatever its count. Indexed tables drop it
	 * only when the decrement reports zero.
	 */
	protected synchronized void onAtomAdded(final Atom atom) {
		if (isUnindexed()) {
			// Remove immediately
			atom.decrementRefCount();
			this.atomsById.remove(atom.getXdrId());
		} else {
			boolean removed = atom.decrementRefCount();
			// If the specified ID is dropped to 0, remove it
			if (removed) {
				this.atomsById.remove(atom.getXdrId());
				// If this ID was an alias key (an older ID already replaced), only the alias is
				// dropped. Otherwise the index entry goes, and if an older ID still aliases to
				// this one, the index is pointed back at that older atom.
				if (null == this.aliases.remove(atom.getXdrId())) {
					// Try to update the index to track the most recently
					// created matching copy thereafter
					this.idByObject.remove(atom.getXdrPO());
					JunosEXDRProvisioningId update = (JunosEXDRProvisioningId) this.aliases
							.removeValue(atom.getXdrId());
					if (null != update) {
						Atom updateAtom = (Atom) this.atomsById.get(update);
						this.idByObject.put(updateAtom.getXdrPO(), update);
					}
				}
			}
		}
	}

	/**
	 * Looking an atom up here also decrements its refcount, and so does getAtomByRuleId. Use
	 * lookup for a read without side effects.
	 */
	public Atom requireAtom(JunosEXDRProvisioningId id) {
		Atom atom = (Atom) this.atomsById.get(id);
		// All atoms must be accounted for
		if (atom != null) {
			atom.decrementRefCount();
		} else {
			throw new IllegalArgumentException(
					"Table must contain atom; ID = " + id);
		}
		return atom;
	}

	/* (non-Javadoc)
	 * @see net.jalnero.smgt.sae.xdr.FactoryCallback#getAtomByRuleId(net.jalnero.smgt.sae.xdr.PolicyRuleId)
	 */
	@Override
	public Atom getAtomByRuleId(final PolicyRuleId id) {
		return requireAtom(new JunosEXDRProvisioningId(id));
	}

	protected void onAtomUpdated(final Atom atom) {
		atom.incrementRefCount();
		if (!isUnindexed()) {
			// Updating an aliased older atom swaps the roles. For example, if ID 5 was aliased to
			// 9, updating atom 5 yields alias 9 to 5, and the index maps the object to 5.
			if (null != this.aliases.remove(atom.getXdrId())) {
				// Update an aliased atom from the index to now reflect the
				// updated parameter or identification values
				JunosEXDRProvisioningId id = (JunosEXDRProvisioningId) this.idByObject
						.remove(atom.getXdrPO());
				this.aliases.put(id, atom.getXdrId());
				this.idByObject.put(atom.getXdrPO(), atom.getXdrId());

			}
		}
	}

	protected void onAtomRemoved(final Atom atom) {
		throw new UnsupportedOperationException(
				"Modification not supported on XDR table");
	}

	/**
	 * @throws AssertionError
	 *             if the atom referenced is present yet has a non-0 refCount.
	 */
	protected synchronized void onAtomChanged(final Atom atom) {
		// Removal is allowed only at refcount zero. Aliased IDs lose their alias entry instead of
		// the index entry.
		if (atom.getRefCount() == 0) {
			if (!isUnindexed()) {
				if (null == this.aliases.remove(atom.getXdrId())) {
					this.idByObject.remove(atom.getXdrPO());
				}
			}
			this.atomsById.remove(atom.getXdrId());
		} else {
			throw new AssertionError(
					"Attempted to remove an atom with non-zero reference count");
		}
	}

	public Atom lookup(final JunosEXDRProvisioningId id) {
		return (Atom) this.atomsById.get(id);
	}

	/* (non-Javadoc)
	 * @see net.jalnero.smgt.sae.xdr.FactoryCallback#lookupByRuleId(net.jalnero.smgt.sae.xdr.PolicyRuleId)
	 */
	@Override
	public Atom lookupByRuleId(final PolicyRuleId id) {
		return lookup(new JunosEXDRProvisioningId(id));
	}

	public Iterator atomIterator() {
		return this.atomsById.values().iterator();
	}

	/**
	 * Resets the map of objects to IDs if the table is indexed.
	 */
	public void rebuildIndex() {
		if (isUnindexed()) {
			return;
		}
		// Aliases are left untouched. If two atoms hold equal objects, whichever HashMap iteration
		// reaches last owns the index entry.
		this.idByObject.clear();
		for (Iterator i = this.atomsById.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			this.idByObject.put(((Atom) entry.getValue()).getXdrPO(),entry.getKey());
		}
	}

	public boolean isEmpty() {
		return this.atomsById.isEmpty();
	}

	/**
	 * Creates a new instance that is empty and indexed (if specified).
	 * 
	 * @param idStore
	 *            The ID store the table draws new IDs from.
	 * @param unindexed
	 *            If true, no index from objects to IDs is kept.
	 * @param mgr
	 *            The handle used when generating new IDs.
	 */
	public AtomTable2(final ProvisioningIdGenerator idStore,
			final boolean unindexed, final Handle mgr) {
		this.store = idStore;
		this.handle = mgr;
		this.atomsById = new HashMap(11);

		if (!unindexed) {
			this.idByObject = new HashMap(11);
			this.aliases = new DualHashBidiMap();
		} else {
			this.idByObject = null;
			this.aliases = null;
		}
	}

}

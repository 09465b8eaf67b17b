/*
 * Subclasses implement these four hooks to react to Atom additions, updates, removals and changes.
 */
package net.jalnero.smgt.sae.router.junose.state;

abstract class AtomCallbacks {
    protected abstract void onAtomAdded(Atom n);

    protected abstract void onAtomUpdated(Atom n);

    protected abstract void onAtomRemoved(Atom n);

    protected abstract void onAtomChanged(Atom n);
}

package net.jalnero.smgt.sae.router.junose.state;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;
import net.jalnero.smgt.sae.router.junose.JunoseRouterDriver;
import net.jalnero.smgt.sae.router.junose.Replicator;

public abstract class StateEntryHolder extends ClientState {
    protected boolean started;
    protected boolean closing;
    /**
     * A value of -1 marks the holder closed, and closeRefCount sets it.
     */
    private int refCount;

    /** Gets an entry from the holder. */
    public abstract BaseEntry findEntry(Prid prid);

    /**
     * Removes an entry from the holder.
     * @param prid which entry
     */
    public abstract void removeEntry(Prid prid);

    public abstract void onSyncStart();

    public abstract void onSyncEnd();

    protected final boolean isRouterAware()
    {
        // The context must be a JunoseRouterDriver, or this cast fails.
        final JunoseRouterDriver driver =
            (JunoseRouterDriver) context.getOwner();
        return driver.isActiveDriver();
    }

    /**
     * Collects all entries from 'at' into 'target'.
     * @param at source atoms
     * @param target output destination
     */
    protected static void collectEntries(final AtomTable at,
        final List target)
    {
        // Entries are appended in table iteration order; target is not cleared first.
        final Iterator atoms = at.atomIterator();
        while (atoms.hasNext()) {
            final Atom nextAtom = ((Atom) atoms.next());
            target.add(nextAtom.getEntry());
        }
    }

    public abstract void onUpdate();

    public abstract void replicateTo(Replicator r);

    public final void retain()
    {
        // After closeRefCount, retain does nothing and getRefCount reports 0, so a closed holder never
        // counts as referenced.
        if (refCount == -1) {
            return;
        }
        refCount++;
    }

    public final int getRefCount()
    {
        if (refCount == -1) {
            return 0;
        }
        return refCount;
    }

    public final void closeRefCount() { refCount = -1; }

    /**
     * Constructs a state entry holder.
     * @param ci {@link ClientInfo2}
     * @param ph protocol handle
     * @param cm context manager
     */
    public StateEntryHolder(final ClientInfo2 ci, final Handle ph,
        final ContextManager cm) {
        super(ci, ph, cm);
        initState();
    }

    private final void initState()
    {
        started = true;
        closing = false;
        refCount = 0;
    }
}

package net.jalnero.smgt.sae.router.junose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;

import org.apache.commons.collections.MultiHashMap;

/**
 * Keeps track of definite and potential {@link SapLciBinding PAPs}.
 */
final class PotentialPapRegistry
{
	/**
	 * Maps service activation points to the definite PAPs bound to them.
	 */
	private MultiHashMap papsByService = new MultiHashMap(30000);
	
	/**
	 * Holds the same bindings as the values of papsByService. addPap and removePap always update
	 * both, so this set also guards against duplicates.
	 */
	private HashSet allPaps = new HashSet(30000);
	
	/**
	 * Holds {@link SapLciBinding}s that may exist on the router, mapped by LCI.
	 */
	private HashMap potentialPaps = new HashMap(30000);
	
	/**
	 * Discards the potential PAPs collected.
	 */
	public final void discardPotentialPaps()
	{
		// After this call, addPotentialPap throws IllegalStateException and restorePotentialPap
		// throws NullPointerException.
		this.potentialPaps = null;
	}
	
	/**
	 * Records that there may be a PAP for the given LCI.
	 * 
	 * @throws java.lang.IllegalStateException Potential PAPs have been {@link
	 *   #discardPotentialPaps() discarded}
	 */
	public final void addPotentialPap(SapLciBinding pap)
	{
		if (this.potentialPaps == null)
			throw new IllegalStateException("Potential PAPs already discarded");
		
		// A later binding for the same LCI replaces the earlier one.
		this.potentialPaps.put(pap.getLciId(), pap);
	}
	
	/**
	 * Flags the specified {@link SapLciBinding} as a "definite" PAP.
	 * 
	 * @return False (no effect) if the map already has the binding
	 */
	public final boolean addPap(SapLciBinding pap)
	{
		// A duplicate, by SapLciBinding equality, is rejected here before a second copy reaches
		// papsByService.
		if (!this.allPaps.add(pap))
			return false;
		
		this.papsByService.put(pap.getSap(), pap);
		
		return true;
	}
	
	public final boolean removePap(SapLciBinding pap)
	{
		if (!this.allPaps.remove(pap))
			return false;
		
		// Removes only this binding from the service's list and leaves the service's other PAPs in
		// place.
		this.papsByService.remove(pap.getSap(), pap);
		
		return true;
	}
	
	/**
	 * Moves the potential PAP for an LCI into the definite set. Returns null if there is none. The
	 * potential entry is already gone when the AssertionError is thrown.
	 */
	public final SapLciBinding restorePotentialPap(String lci)
	{
		SapLciBinding pap = (SapLciBinding)this.potentialPaps.remove(lci);
		if (pap == null)
			return null;
		
		if (!this.addPap(pap))
			throw new AssertionError("Pot PAP already present in def PAPs");
		
		return pap;
	}
	
	/**
	 * Gets the definite PAPs for the given {@link ServiceActivationPoint service}.
	 * 
	 * @return A copy of the list, or null if there is none.
	 */
	public final List getPapsFor(ServiceActivationPoint service)
	{
		ArrayList answer = (ArrayList)this.papsByService.get(service);
		if (answer == null)
			return null;
		
		// Returns a clone so callers cannot change the registry's own list.
		return (List)answer.clone();
	}
	
	/**
	 * Gets all PAPs currently in this registry (definite only).  The order is
	 * arbitrary.
	 */
	public final List getAllPaps()
	{
		return new ArrayList(this.allPaps);
	}
	
	public final boolean containsPap(SapLciBinding pap)
	{
		return this.allPaps.contains(pap);
	}
	
	/**
	 * Gets the number of definite PAPs.
	 */
	public final int getPapCount()
	{
		return this.allPaps.size();
	}
	
	public PotentialPapRegistry()
	{
	}
}

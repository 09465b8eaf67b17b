/*
 * Holds the fragment sets that were added to and removed from an aggregate service, both fixed at
 * construction and exposed read-only.
 */
package net.jalnero.smgt.sae.service;

import java.util.Set;

public class AggregateChanges
{
   
    private Set addedFragments;

    private Set removedFragments;
    
    public Set getAddedFragments()
    {
        return addedFragments;
    }

    public Set getRemovedFragments()
    {
        return removedFragments;
    }
    
    /**
     * Returns true when at least one of the two sets is non-empty; both sets must be non-null
     * because isEmpty is called on each.
     */
    public boolean hasChanges(){
	boolean result=false;
        if(addedFragments.isEmpty()&&removedFragments.isEmpty()){
            result=true;
        }
        return !result;
    }

    public AggregateChanges(Set addedFragments,
            Set removedFragments){
        this.addedFragments=addedFragments;
        this.removedFragments=removedFragments;
    }
}

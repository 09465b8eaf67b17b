package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.datalayer.Scope;

/** An implementation of the Scope interface  */
public class BasicScopeImpl implements Scope {
    
    /** Holds the scope level */
    
    private int nScopeLevel;
    
    /** Implementation for the scope interface */
    
    public void setScope(int nScopeLevel) throws RuntimeException{
        
        /* Just show some look if we get a bad value */
        
        if (nScopeLevel < OBJECT_SCOPE ||
            nScopeLevel > SUBTREE_SCOPE)
            throw new RuntimeException ("Unsupported scope level");
        
        /* Set the scope to the level passed in by the user */
        
        this.nScopeLevel = nScopeLevel;
        
    }
    
    /** get the scope level for the current scope */
    public int getScope() {
        // Returns the level exactly as passed to setScope.
        return nScopeLevel;
    }
    
    /** Constructs a Basic scope implementation */
    public BasicScopeImpl(int nScopeLevel) {
        // The constructor goes through setScope, so it follows the same rule as a later change.
        setScope(nScopeLevel);
    }
}

package net.jalnero.smgt.datalayer;

import net.jalnero.smgt.datalayer.impl.BasicScopeImpl;

/**
 * Represents the scope within which lookups for data must be
 * performed within a resource.
 *
 */
public interface Scope {
	
	/**
	 * Scope level constant used to ask for a lookup of just one object
	 */
	public static final int OBJECT_SCOPE = 0;
	
	/**
	 * Scope level constant used to ask for a lookup of all objects
	 * within one level of the object
	 */
	public static final int ONELEVEL_SCOPE = 1;
	
	/**
	 * Scope level constant used to ask for a lookup of all objects
	 * within the given subtree of the object
	 */
	public static final int SUBTREE_SCOPE = 2;

	/**
	 * Default Scope representing level search in "object_scope" mode
	 */	
	public static final Scope DEFAULT_OBJECT_SCOPE = new BasicScopeImpl(OBJECT_SCOPE);
	/**
	 * Default Scope representing level search in "oneLevel_scope" mode
	 */
	public static final Scope DEFAULT_ONELEVEL_SCOPE = new BasicScopeImpl(ONELEVEL_SCOPE);
	/**
	 * Default Scope representing level search in "subtree_scope" mode
	 */
	public static final Scope DEFAULT_SUBTREE_SCOPE = new BasicScopeImpl(SUBTREE_SCOPE);

	/**
	 * Set the scope to be associated with this instance. Any of the
	 * three scope levels are acceptable here.
	 * 
	 * @param scopeType one of the three scope levels.
	 */
	public void setScope(int scopeType) throws DataLayerException;
	
	/**
	 * Get the configured scope type for this instance.
	 * 
	 * @return ScopeType representing the scope type configured for this
	 * 	instance.
	 */
	public int getScope();	
	
}
